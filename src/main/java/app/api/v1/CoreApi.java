package app.api.v1;

import com.dalnotix.api.MultiGetQuery;
import com.dalnotix.api.MultiGetResponse;
import com.dalnotix.api.Response;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.PasswordResetEmailRequest;
import com.dalnotix.axis.SetPasswordWithTokenRequest;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundleHistoryLock;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.EncodedVideo;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.FreePurchaseRequest;
import com.dalnotix.s9object.Notation;
import com.dalnotix.s9object.Title;
import com.dalnotix.s9object.User;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit service interface for API methods
 */
public interface CoreApi {

    /**
     * Every path in this interface starts with a slash, so Retrofit resolves it from the host root
     * and drops any path on the base URL. show=true is fixed in the path and sent on every call.
     */
    @POST("/csos?show=true")
    Call<Response<Cso>> saveCso(@Body Cso.CreateOrUpdateParam cso);

    /**
     * Fetch the store entry for the bundleHistoryId present in the path
     *
     * @return marketing name field of the store entry
     */
    @GET("/storeentries/bh-{id}?field=marketingName")
    Call<Response<JsonObject>> getStoreEntryMarketingName(@Path("id") String storeEntryId);

    /**
     * The id goes after the fixed "bh-" prefix, so pass it without that prefix: "42" requests
     * /storeentries/bh-42. Only the allowFeedback field is asked for.
     */
    @GET("/storeentries/bh-{id}?field=allowFeedback")
    Call<Response<JsonObject>> getStoreEntryAllowFeedback(@Path("id") String storeEntryId);

    /**
     * Null query values are left out of the URL, so a null pageStart sends no pageStart parameter
     * at all.
     */
    @GET("/notations")
    Call<Response<List<Notation>>> getNotations(@Query("bundleHistoryId") String bundleHistoryId,
                                               @Query("pageStart") String pageStart);

    @POST("/notations?show=true")
    Call<Response<Notation>> createNotation(@Body Notation.CreateParams createParams);

    @PUT("/notations/{id}?show=true")
    Call<Response<Notation>> updateNotation(@Path("id") String notationId,
                                                   @Body Notation.UpdateParams updateParams);

    @DELETE("/notations/{id}")
    Call<Response<Notation>> deleteNotation(@Path("id") String notationId);

    @GET("/accounts/{id}")
    Call<Response<Account>> getAccount(@Path("id") String accountId);

    @PUT("/accounts/{id}")
    Call<Response> changePassword(@Path("id") String accountId,
                                         @Body Map<String, String> fields);

    @POST("/accounts")
    Call<Response> createAccount(@Body Account.CreateParam accountCreateParam);

    @GET("/profiles/{userId}")
    Call<Response<User>> getUser(@Path("userId") String userId, @Query("showFull") String showFull);

    /**
     * The multiget methods post to the same endpoint and differ only in the declared response
     * type, so the queries sent to multiGet must ask for users, or the reply will not parse as User.
     */
    @POST("/multiget")
    Call<MultiGetResponse<User>> multiGet(@Body Map<String, MultiGetQuery.Query> queries);

    @POST("/multiget")
    Call<MultiGetResponse<Bundle>> multiGetBundles(@Body Map<String, MultiGetQuery.Query> queries);

    @POST("/multiget")
    Call<Map<String, Object>> batchGetUsers(@Body Map<String, MultiGetQuery.Query> queries);

    /**
     * Deletes the given access token
     */
    @DELETE("/accesstokens/{accessToken}")
    Call<Response> deleteAccessToken(@Path("accessToken") String accessToken);

    @POST("/multipost")
    Call<Response<Map<String, List<Map<String, Object>>>>> postUserAttributes(
            @Body Map<String, Map<String, List<Map<String, String>>>> request);

    /**
     * sortBy, reverse and maxS9Version are fixed in the path and cannot be changed per call. count
     * is a primitive int, so it is always sent, even as 0.
     */
    @GET("/titles?sortBy=date&reverse=0&maxS9Version=3.6.0")
    Call<Response<List<Title>>> getTitles(@Query("pageStart") String pageStart, @Query("count") int count);

    /**
     * The isbn argument fills the id path segment.
     */
    @GET("/titles/{id}?maxS9Version=3.6.0")
    Call<Response<Title>> getTitle(@Path("id") String isbn);

    /**
     * The siteId argument is sent as organizationId. count is an int and is always sent.
     */
    @GET("/collections")
    Call<Response<List<CollectionResult>>> getCollections(@Query("organizationId") String siteId,
                                                                  @Query("pageStart") String pageStart,
                                                                  @Query("count") int count);

    @GET("/sites")
    Call<Response<Site[]>> getSites(@Query("slug") String slug);

    @GET("/profiles")
    Call<Response<List<User>>> searchUsersByName(@Query("username") String username,
                                                   @Query("showFull") String showFull);

    /**
     * Fetches CSOs, including inactive ones, filtered by the optional query parameters.
     *
     * @param csoType OPTIONAL: CSO type to filter by
     * @param count OPTIONAL: page size
     * @param pageStart OPTIONAL: paging position to start the query at
     * @param rootId OPTIONAL: root id to filter by
     * @return list of {@link Cso}
     */
    @GET("/csos?onlyActive=false")
    Call<Response<List<Cso>>> listCsos(@Query("csoType") String csoType, @Query("count") String count,
                                                       @Query("pageStart") String pageStart, @Query("rootId") String rootId);

    /**
     * Deletes the {@link Cso} with the specified id
     * @param id The CSO id
     * @return The deleted {@link Cso}
     */
    @DELETE("/csos/{id}")
    Call<Response<Cso>> deleteCso(@Path("id") String id);

    @POST("/events")
    Call<Response<Object>> createEvent(@Body Event.CreateParam eventCreateParam);

    @GET("/orgfeatures/{id}")
    Call<Response<OrgFeatures>> getOrgFeatures(@Path("id") String orgId);

    /**
     * Lock and unlock post to the same endpoint. Only the body type separates the two operations.
     */
    @POST("/bundlehistorylocks")
    Call<Response<Object>> createLock(@Body BundleHistoryLock.CreateParam.Lock bundleHistoryLockCreateParam);

    @POST("/bundlehistorylocks")
    Call<Response<Object>> deleteLock(@Body BundleHistoryLock.CreateParam.Unlock bundleHistoryLockCreateParam);

    /**
     * grant_type=password is fixed in the path. All four credentials go as query parameters, and
     * any null one is left out.
     */
    @GET("/oauth/access_token?grant_type=password")
    Call<Response<AccessToken>> loginWithPassword(@Query("username") String username,
                                                         @Query("password") String password,
                                                         @Query("device_id") String deviceId,
                                                         @Query("device_type") String deviceType);

    /**
     * PUT sets the password with a token. POST on the same path asks for the reset email, so the
     * verb alone picks the operation.
     */
    @PUT("/forgottenpassword")
    Call<Response> setPasswordWithToken(@Body SetPasswordWithTokenRequest body);

    @POST("/forgottenpassword")
    Call<Response> requestPasswordReset(@Body PasswordResetEmailRequest body);

    @POST("/accounts/{userId}/deregisteralldevices")
    Call<Response> deregisterAllDevices(@Path("userId") String userId);

    /**
     * includeUrl=true is always sent. A null fromRevision is left out. Each element of fields
     * becomes its own field= parameter, so ("a", "b") sends field=a&field=b, and no fields sends
     * none.
     */
    @GET("/bundleparts/{id}?includeUrl=true")
    Call<Response<BundlePart>> getBundlePart(@Path("id") String bundlePartId, @Query("fromRevision") Integer fromRevision, @Query("field") String... fields);

    /**
     * Fetches an encoded video from the given full url
     */
    @GET
    Call<Response<EncodedVideo>> getEncodedVideo(@Url String url);

    /**
     * Creates a free purchase.
     */
    @POST("/purchases")
    Call<Response> addFreePurchase(@Body FreePurchaseRequest freePurchaseRequest);
}
