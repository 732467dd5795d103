/*
 * The system creates a ContentProvider before the application's other components run, so onCreate
 * can store the context that ServiceFactory reads when it first builds Retrofit. Every data method
 * answers null or zero.
 */
package api;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

// Started with the app, it keeps the application context for ServiceFactory; it serves no data.
public class ApiContextProvider extends ContentProvider {
	/**
	 * Null until onCreate runs; ServiceFactory.create dereferences it, so no service can be built
	 * before then.
	 */
	static Context context;

	@Override
	public boolean onCreate() {
		context = getContext();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
