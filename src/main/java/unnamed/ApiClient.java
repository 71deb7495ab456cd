/*
 * Sends every backend request as a GET to one endpoint, passing all data as query parameters.
 * getInstance lazily builds one shared Retrofit adapter over OkHttp with 30-second connect and
 * read timeouts, pointed at the base_url string resource. A request starts with newRequest, which
 * makes a RequestBuilder already holding site key, language, user id and user level. Chained add
 * calls put more entries into its map, and one send variant fires the request. The variants differ
 * only in what reaches the caller: nothing, success or failure, the raw body, or the body parsed
 * by Gson into the listener's type.
 */
package unnamed;

import android.content.Intent;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.android.registration.CurrentApplication;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class ApiClient {
	private static ApiClient instance;

	private BffApi api;

	/**
	 * Private so the adapter is built once, through getInstance; base_url must be present in
	 * resources before the first request.
	 */
	private ApiClient() {
		OkHttpClient client = new OkHttpClient();
		client.setConnectTimeout(30L, TimeUnit.SECONDS);
		client.setReadTimeout(30L, TimeUnit.SECONDS);

		RestAdapter.Builder builder = new RestAdapter.Builder();
		api = builder
				.setEndpoint(CurrentApplication.getInstance().getString(R.string.base_url))
				.setLogLevel(RestAdapter.LogLevel.BASIC)
				.setClient(new OkClient(client))
				.build()
				.create(BffApi.class);
	}

	/**
	 * The model name is stored as a key with an empty value, so newRequest("users") adds "users="
	 * to the query beside the base parameters.
	 */
	public static RequestBuilder newRequest(String model) {
		return new RequestBuilder().addKey(model);
	}

	/**
	 * Not synchronized; the first caller creates the adapter.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public BffApi getApi() {
		return api;
	}

	/**
	 * Parameters live in a HashMap, so a later put with the same key replaces the earlier value,
	 * including any of the four base entries.
	 */
	public static class RequestBuilder implements Serializable {
		Map<String, String> params;

		/**
		 * The user id and level are read from UserSession once, when the builder is made. Before a
		 * user is stored, the default UserInfo gives app_user_id "-1" and au_level "0".
		 */
		public RequestBuilder() {
			params = new HashMap<>();
			params.put("site_key", CurrentApplication.getInstance().getString(R.string.key));
			params.put("lang", CurrentApplication.getInstance().getString(R.string.language_code));
			params.put("app_user_id", String.valueOf(UserSession.getInstance().getUser().userId));
			params.put("au_level", String.valueOf(UserSession.getInstance().getUser().userLevel));
		}

		public RequestBuilder addKey(String value) {
			params.put(value, "");

			return this;
		}

		public RequestBuilder addIntParam(String key, int value) {
			params.put(key, String.valueOf(value));

			return this;
		}

		public RequestBuilder addParam(String key, String value) {
			params.put(key, value);

			return this;
		}

		/**
		 * Each element gets its own indexed key: key "ids" with ["a","b"] yields ids[0]=a and
		 * ids[1]=b. An empty list adds nothing.
		 */
		public RequestBuilder addListParam(String key, List<String> vector) {
			for (int i = 0; i < vector.size(); i++) {
				params.put(key + "[" + i + "]", vector.get(i));
			}

			return this;
		}

		public RequestBuilder addParams(Map<String, String> params) {
			this.params.putAll(params);
			return this;
		}

		public void send() {
			getInstance().getApi().fetchBff(params, new Callback<Response>() {
				@Override
				public void success(Response response, Response response2) {
					/*
					Ignore result
					*/
				}

				@Override
				public void failure(RetrofitError error) {
					/*
					Ignore error
					*/
				}
			});
		}

		/**
		 * The result type comes from the listener's first directly implemented generic interface.
		 * The listener must therefore be a class, often anonymous, that implements
		 * TypedResultListener with a concrete type argument, such as new
		 * TypedResultListener<UserListResponse>(){...}. If its first interface is not
		 * parameterized, the cast throws before any request is sent.
		 */
		public <T> void sendTyped(final TypedResultListener<T> listener) {
			Type[] types = listener.getClass().getGenericInterfaces();
			ParameterizedType genericInterfaces = (ParameterizedType) types[0];
			final Type type = genericInterfaces.getActualTypeArguments()[0];
			getInstance().getApi().fetchBff(params, new Callback<Response>() {
				@Override
				public void success(Response response, Response response2) {
					Gson serializer = new Gson();
					String s = ResponseReader.readBody(response);

					// Any parse error, including a body that does not match the type, goes to
					// onFailure with the exception message instead of onSuccess.
					try {
						T result = serializer.fromJson(s, type);
						listener.onSuccess(result);
					} catch (Exception e) {
						e.printStackTrace();
						listener.onFailure(e.getMessage());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// A transport or HTTP failure also broadcasts an app-wide error intent before
					// the listener hears of it.
					Intent intent = new Intent("org.apache.NOTIFY_ERROR");
					CurrentApplication.getInstance().sendBroadcast(intent);
					listener.onFailure(error.getMessage());
				}
			});
		}

		/**
		 * The listener may be null, which sends the request and discards the outcome.
		 */
		public void sendVoid(final VoidResultListener listener) {
			getInstance().getApi().fetchBff(params, new Callback<Response>() {
				@Override
				public void success(Response response, Response response2) {
					if (listener != null) {
						listener.onSuccess();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					if (listener != null) {
						listener.onFailure(error.getMessage());
					}
				}
			});
		}


		/**
		 * The listener is called without a null check, so it must not be null. The body reaches
		 * onSuccess as read by ResponseReader, with line breaks removed.
		 */
		public void sendString(final StringResultListener listener) {
			getInstance().getApi().fetchBff(params, new Callback<Response>() {
				@Override
				public void success(Response response, Response response2) {
					String s = ResponseReader.readBody(response);
					listener.onSuccess(s);
				}

				@Override
				public void failure(RetrofitError error) {
					listener.onFailure(error.getMessage());
				}
			});
		}
	}

	public interface VoidResultListener {
		void onSuccess();

		void onFailure(String message);
	}

	public interface StringResultListener {
		void onSuccess(String result);

		void onFailure(String message);
	}

	public interface TypedResultListener<T> extends Serializable {
		void onSuccess(T result);

		void onFailure(String message);
	}
}
