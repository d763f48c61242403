package app.api.v1;

import com.dalnotix.api.FeedbackData;
import com.dalnotix.api.NodeResponse;

import n.Call;
import n.z.Body;
import n.z.POST;

public interface FeedbackApi {
    /**
     * Relative path, resolved under the base URL's path. The reply is parsed with no model type.
     */
    @POST("feedback/inkdoc")
    Call<NodeResponse<Object>> submitFeedback(@Body FeedbackData data);
}
