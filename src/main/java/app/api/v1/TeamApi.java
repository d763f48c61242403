/*
 * Creates, reads and updates teams and their memberships, lists a user's teams and checks team
 * permissions, all on relative paths with replies wrapped in NodeResponse. Team and membership
 * changes use PUT with a body object, while team creation and the permission check use POST.
 */
package app.api.v1;

import com.dalnotix.api.CreateTeamParam;
import com.dalnotix.api.CreateTeamUpdateParam;
import com.dalnotix.api.Membership;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.api.Team;
import com.dalnotix.api.TeamMember;
import com.dalnotix.axis.PermissionsToCheck;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TeamApi {
  @PUT("teams/{teamId}")
  Call<NodeResponse<Team>> updateTeam(@Path("teamId") String teamId, @Body CreateTeamUpdateParam body);

  /**
   * Retrofit repeats the role parameter once for each list entry, and a null role list, start or
   * count is left out of the request.
   */
  @GET("teams/user/{userId}")
  Call<NodeResponse<List<Team>>> getUserTeams(
      @Path("userId") String userId,
      @Query("role") List<String> role,
      @Query("start") String start,
      @Query("count") Integer count
  );

  @POST("teamPermissions")
  Call<NodeResponse<List<String>>> checkTeamPermissions(@Body PermissionsToCheck body);

  @GET("teams/{teamId}/memberships")
  Call<NodeResponse<List<TeamMember>>> getTeamMemberships(@Path("teamId") String teamId);

  @POST("teams")
  Call<NodeResponse<Team>> createTeam(@Body CreateTeamParam body);

  @PUT("teams/{teamId}/memberships")
  Call<NodeResponse<List<TeamMember>>> updateTeamMemberships(
      @Path("teamId") String teamId, @Body Membership body);

  /**
   * orgContext is optional, because Retrofit leaves a null value out of the URL.
   */
  @GET("teams/{teamId}")
  Call<NodeResponse<Team>> getTeam(@Path("teamId") String teamId, @Query("orgContext") String orgContext);
}
