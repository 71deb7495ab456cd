/*
 * Declares the single backend call: an asynchronous GET whose query string is built from the whole
 * map and whose raw response goes to the callback.
 */
package unnamed;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface BffApi {
	@GET("/api/bff.php")
	void fetchBff(@QueryMap Map<String, String> map, Callback<Response> cb);
}
