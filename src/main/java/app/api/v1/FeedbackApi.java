/*
 * Posts feedback data to one relative endpoint, and the reply body is left untyped as Object.
 */
package app.api.v1;

import com.dalnotix.api.FeedbackData;
import com.dalnotix.api.NodeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FeedbackApi {
    @POST("feedback/inkdoc")
    Call<NodeResponse<Object>> submitFeedback(@Body FeedbackData data);
}
