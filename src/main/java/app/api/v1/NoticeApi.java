/*
 * Lists active per-user notices page by page and marks a single notice as read; the fixed perUser
 * and state filters sit in the path, so callers pass only the page size and start value.
 */
package app.api.v1;

import com.dalnotix.api.NodeResponse;
import com.dalnotix.api.Notice;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NoticeApi {
    @GET("notices?perUser=true&state=active")
    Call<NodeResponse<List<Notice>>> getNotices(
            @Query("count") int limit,
            @Query("start") String start
    );

    @PUT("notices/{noticeId}/readStatus")
    Call<Void> markRead(
            @Path("noticeId") String noticeId,
            @Body String data
    );
}
