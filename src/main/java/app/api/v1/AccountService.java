package app.api.v1;

import com.dalnotix.api.Response;
import com.dalnotix.axis.ForgotPasswordPostSecurityQuestions;
import com.dalnotix.axis.PasswordResetEmailRequest;
import com.dalnotix.axis.UpdatePasswordRequest;
import com.dalnotix.s9object.AccessToken;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service for the accounts service (site logins, password reset, security questions).
 * Paths are relative to accountsEndpoint; replies use the core envelope {@link Response}.
 */
public interface AccountService {

    /**
     * Site login: the plain password goes with the site and organization ids.
     */
    @POST("accesstokens")
    Call<Response<AccessToken>> createAccessToken(@Body AccessToken.CreateParam params);

    @DELETE("accesstokens/{accessToken}")
    Call<Response> logout(@Path("accessToken") String accessToken);

    /**
     * result.resetType is "questionReset" or "emailReset".
     */
    @GET("resettype")
    Call<Response<Map<String, String>>> getResetType(@Query("organizationId") String organizationId,
                                                     @Query("username") String username);

    /**
     * The user's own security questions, each as {"question": text}, for a password reset.
     */
    @GET("securityquestions")
    Call<Response<ArrayList<Map<String, String>>>> getSecurityQuestions(@Query("organizationId") String organizationId,
                                                                       @Query("username") String username);

    /**
     * The questions a user picks from when setting up security questions: one list per page,
     * each question as {"value": text}, in the given language.
     */
    @GET("securityquestionoptions")
    Call<Response<ArrayList<ArrayList<Map<String, String>>>>> getSecurityQuestionOptions(@Query("language") String language,
                                                                                         @Query("country") String country);

    @POST("passwordresetemail")
    Call<Response> sendPasswordResetEmail(@Body PasswordResetEmailRequest body);

    /**
     * Checks the answers; result holds userId and passwordResetToken for updatePassword.
     */
    @POST("securityquestions/answers")
    Call<Response<Map<String, String>>> postSecurityQuestions(@Body ForgotPasswordPostSecurityQuestions body);

    /**
     * A null resetToken (signed-in user) is left out; then the bearer token authorizes the call.
     */
    @PUT("accounts/{userId}/password")
    Call<Response> updatePassword(@Path("userId") String userId, @Query("resetToken") String resetToken,
                                  @Body UpdatePasswordRequest body);

    /**
     * Sets the signed-in user's security questions: {"securityQuestionAnswers":[{question, answer}]}.
     */
    @POST("securityquestionanswers")
    Call<Response> postSecurityQuestionAnswers(@Body Map<String, ArrayList<Map<String, String>>> body);
}
