/*
 * Wraps one Retrofit GET endpoint in four content-list queries. Each public method puts a fixed
 * list name into the path segment and passes shortcut, page and engine as query parameters.
 * Retrofit leaves a null page or engine out of the URL. The single instance builds its service
 * through ServiceFactory, so ApiContextProvider must have stored its context first.
 */
package api;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

// The content lists of the app's own server; each item is a JSON object as a Map.
public class ApiClient {
	private static ApiClient instance;
	/**
	 * Created together with the instance, which reads ApiContextProvider.context through
	 * ServiceFactory.
	 */
	private final ListService service = ServiceFactory.create(ListService.class);

	interface ListService {
		@GET("{list}")
		Observable<List<Map<String, Object>>> get(@Path("list") String list, @Query("shortcut") String shortcut,
				@Query("page") Integer page, @Query("engine") String engine);
	}

	/**
	 * Synchronized so that two first callers cannot each build an instance.
	 */
	public static synchronized ApiClient get() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public Observable<List<Map<String, Object>>> getKeyboards(String shortcut, int page) {
		return service.get("keyboards", shortcut, page, null);
	}

	public Observable<List<Map<String, Object>>> getMoreThemes(String shortcut, int page) {
		return service.get("more_themes", shortcut, page, null);
	}

	public Observable<List<Map<String, Object>>> getWallpapers(String shortcut, int page, String engine) {
		return service.get("wallpapers", shortcut, page, engine);
	}

	public Observable<List<Map<String, Object>>> getLiveWallpapers(String shortcut, String engine) {
		// Live wallpapers are not paged, so page is null and no page parameter is sent.
		return service.get("live_wallpapers", shortcut, null, engine);
	}
}
