/*
 * Builds one shared Retrofit lazily on the first create call, with a Gson converter and an RxJava
 * 2 call adapter, and turns service interfaces into implementations against it. The base URL is
 * read through ApiContextProvider's context.
 */
package api;

import com.privolor.keyboard.data.GeoLocationResponse;
import com.privolor.keyboard.theme.fishtankanimatedkeyboard.R;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

// Retrofit services of the app's own server (base URL: the api_base_url string resource).
public class ServiceFactory {
	private static Retrofit retrofit;

	public interface GeoService {
		@GET("geo")
		Observable<GeoLocationResponse> getLocation(@Query("key") String apiKey);
	}

	public static synchronized <S> S create(Class<S> service) {
		// The first call fixes the base URL for the process; synchronized keeps concurrent first
		// calls from building two instances.
		if (retrofit == null) {
			retrofit = new Retrofit.Builder()
					.baseUrl(ApiContextProvider.context.getString(R.string.api_base_url))
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.build();
		}
		return retrofit.create(service);
	}
}
