/*
 * Builds a Stream CloudClient for the current user and caches it in a field. getStreamClientAsync
 * hands back the cached client or calls fetchStreamClient. fetchStreamClient derives the user id
 * from the stored API context and requests a token asynchronously through Retrofit. On success it
 * builds, stores and delivers the client, and every failure path reports a message through
 * callback.onError instead.
 */
package app.library.util;

import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.Endpoint;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.api.StreamTokenPayload;

import app.api.v1.ApiClient;

import io.getstream.cloud.CloudClient;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Caches the Stream client and fetches it on demand
 */
public final class StreamClientManager {
    public CloudClient streamClient;

    public void fetchStreamClient(final ApiClient apiService, final ResultCallback<CloudClient> callback) {
        ApiContextStore apiContextStore = apiService.getApiContextStore();
        ApiContext apiContext = apiContextStore.getApiContext();
        // Without an API context there is no user id, and the callback gets an error with no
        // network call made.
        String streamUserId = null;
        if (apiContext != null) {
            streamUserId = getStreamUserId(apiContext);
        }
        if (streamUserId != null) {
            final String userId = streamUserId;

            apiService.getCoursesService().getStreamToken().enqueue(new Callback<NodeResponse<StreamTokenPayload>>() {
                @Override
                public void onResponse(Call<NodeResponse<StreamTokenPayload>> call, Response<NodeResponse<StreamTokenPayload>> response) {
                    if (response.isSuccessful()) {
                        // A 204 No Content answer passes isSuccessful yet carries no token, so it
                        // is reported as an error, with a fixed text when the response has no
                        // message.
                        if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                            String message = response.message();
                            if (message == null) {
                                message = "Notifications not enabled";
                            }
                            callback.onError(message);
                        } else {
                            StreamTokenPayload uiResult = response.body().result;
                            // A successful body whose result is null is also reported through
                            // onError, not onSuccess.
                            if (uiResult != null) {
                                try {
                                    CloudClient.Builder builder = CloudClient.builder(uiResult.getApiKey(), uiResult.getUserToken(), userId);
                                    // A "local:" endpoint (one server for every service) serves the feeds too.
                                    Endpoint endpoint = apiContext.getEndpoint();
                                    if (endpoint.getTag().startsWith(Endpoint.LOCAL_TAG_PREFIX)) {
                                        URI api = endpoint.getApiEndpoint();
                                        builder.scheme(api.getScheme()).host(api.getHost()).port(api.getPort());
                                    }
                                    // The client is stored before the callback runs, so later
                                    // getStreamClientAsync calls return it without a new request.
                                    streamClient = builder.build();
                                    callback.onSuccess(streamClient);
                                } catch (MalformedURLException e) {
                                    // A MalformedURLException raised while building the client is
                                    // reported with a fixed message, and the cached field keeps
                                    // its old value.
                                    callback.onError("Client initialization exception");
                                }
                            } else {
                                String message = response.message();
                                if (message == null) {
                                    message = "unknown err";
                                }
                                callback.onError(message);
                            }
                        }
                    } else {
                        String message = response.message();
                        if (message == null) {
                            message = "unknown err";
                        }
                        callback.onError(message);
                    }
                }

                // Reached when no HTTP response arrives at all; the throwable's message is passed
                // on, or a fixed text when it has none.
                @Override
                public void onFailure(Call<NodeResponse<StreamTokenPayload>> call, Throwable t) {
                    String errorStr = t.getMessage();
                    if (errorStr == null) {
                        errorStr = "Error fetching notification token";
                    }
                    callback.onError(errorStr);
                }
            });
        } else {
            callback.onError("Cannot get stream user Id");
        }
    }

    public void getStreamClientAsync(ApiClient apiService,
                                     ResultCallback<CloudClient> callback) {
        // Until a fetch succeeds and sets the field, each call starts its own token request.
        if (streamClient != null) {
            callback.onSuccess(streamClient);
        } else {
            fetchStreamClient(apiService, callback);
        }
    }

    public CloudClient getStreamClient() {
        return streamClient;
    }

    public String getStreamUserId(ApiContext apiContext) {
        // Example: organization id 42 and account s9id 7 give "42-7".
        return apiContext.getSite().organizationId + "-" + apiContext.getAccount().s9id;
    }

    public void setStreamClient(CloudClient client) {
        streamClient = client;
    }
}
