package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

// Stand-in for Firebase's init provider: created at app start, it keeps the app context for the Firebase stand-ins.
public class FirebaseInitProvider extends ContentProvider {
	private static volatile Context appContext;

	/**
	 * This is null until onCreate has run, and FirebaseRemoteConfig.setDefaultsAsync throws
	 * without it.
	 */
	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public boolean onCreate() {
		appContext = getContext().getApplicationContext();
		Log.i("Firebase", "initialized for " + appContext.getPackageName());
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
