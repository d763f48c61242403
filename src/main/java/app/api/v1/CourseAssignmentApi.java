/*
 * Declares Retrofit calls for assigned courses, authored courses, published courses, SCORM
 * registration and a notifications token, and each returns a Call that the caller must execute or
 * enqueue. Paths have no leading slash, so Retrofit resolves them against the full base URL,
 * including its path. List endpoints page with a count and a start string. Retrofit leaves out any
 * query value passed as null, so a null teamId, count or start is simply not sent.
 */
package app.api.v1;

import com.dalnotix.api.AuthoredAssignedCourse;
import com.dalnotix.api.AuthoredTeamCourseAssignee;
import com.dalnotix.api.CourseAssignment;
import com.dalnotix.api.CourseAssignmentCreate;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.api.PublishedCourse;
import com.dalnotix.api.RegistrationInfo;
import com.dalnotix.api.ScormCourseLaunchLink;
import com.dalnotix.api.ScormProgress;
import com.dalnotix.api.SignoffParams;
import com.dalnotix.api.StreamTokenPayload;
import com.dalnotix.axis.CreateCourseAssignmentParams;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for accessing course assignments
 */
public interface CourseAssignmentApi {
  @GET("assignedCourses/{assignedCourseId}")
  Call<NodeResponse<CourseAssignment>> getCourseAssignment(
          @Path("assignedCourseId") String assignedCourseId,
          @Query("teamId") String teamId
  );

  /**
   * Uses the same endpoint as fetchCourses, but count here is a boxed Integer, so it can be left
   * out, and authoredCourseId and teamId are sent as extra filters.
   */
  @GET("assignedCourses")
  Call<NodeResponse<List<CourseAssignment>>> getCourseAssignments(
          @Query("authoredCourseId") String authoredCourseId,
          @Query("state") String state,
          @Query("teamId") String teamId,
          @Query("count") Integer count,
          @Query("start") String start
  );

  /**
   * With a Void response type, Retrofit discards any reply body, so the caller can judge success
   * only from the HTTP status.
   */
  @DELETE("assignedCourses/{assignedCourseId}") Call<Void> deleteAssignedCourse(
      @Path("assignedCourseId") String assignedCourseId,
      @Query("teamId") String teamId
  );

  /**
   * Sends the whole list as one request body, so a single call carries every assignment to create.
   */
  @POST("assignedCourses")
  Call<NodeResponse<List<CourseAssignmentCreate>>> createCourseAssignments(@Body List<CreateCourseAssignmentParams> body);

  /**
   * The sign-off details go in the body, and the assigned course is named only by the path
   * segment.
   */
  @POST("assignedCourses/{assignedCourseId}/completion")
  Call<NodeResponse<CourseAssignment>> completeCourse(
          @Path("assignedCourseId") String assignedCourseId,
          @Body SignoffParams body
  );

  @GET("authoredCourses/{authoredCourseId}/assignees")
  Call<NodeResponse<List<AuthoredTeamCourseAssignee>>> getAuthoredCourseAssignees(
          @Path("authoredCourseId") String authoredCourseId,
          @Query("teamId") String teamId,
          @Query("count") Integer count,
          @Query("start") String start
  );

  @GET("authoredCourses/assigned")
  Call<NodeResponse<List<AuthoredAssignedCourse>>> getAuthoredAssignedCourses(
      @Query("teamId") String teamId,
      @Query("count") Integer count,
      @Query("start") String start
  );

  /**
   * Unlike getCourseAssignments, count is a primitive int here, so it is always sent, even when it
   * is zero, and cannot be left out.
   */
  @GET("assignedCourses")
  Call<NodeResponse<List<CourseAssignment>>> fetchCourses(
          @Query("state") String state,
          @Query("count") int count,
          @Query("start") String start);

  @GET("publishedCourses")
  Call<NodeResponse<List<PublishedCourse>>> getPublishedCourses(
          @Query("start") String start,
          @Query("count") Integer count,
          @Query("audienceId") String audienceId
  );

  /**
   * The annotation fixes the Content-Type header to JSON for this request, whatever default the
   * converter would use for the map body.
   */
  @Headers("Content-Type: application/json")
  @POST("assignedCourses/{assignedCourseId}/steps/{assignedCourseStepId}/completion")
  Call<NodeResponse<CourseAssignment>> completeCourseStep(
          @Path("assignedCourseId") String assignedCourseId,
          @Path("assignedCourseStepId") String assignedCourseStepId,
          @Body HashMap<String, String> body
  );

  /**
   * Reads SCORM progress for one user and course step, and rusticiCourseId is passed through as a
   * third query value.
   */
  @GET("scorm/registrationProgress")
  Call<NodeResponse<ScormProgress>> getScormProgress(
          @Query("userId") String userId,
          @Query("courseStepId") String courseStepId,
          @Query("rusticiCourseId") String rusticiCourseId
  );

  /**
   * Posts the registration details and gets back a launch link wrapped in NodeResponse.
   */
  @POST("scorm/registration")
  Call<NodeResponse<ScormCourseLaunchLink>> registerToScormCourse(@Body RegistrationInfo body);

    @GET("notifications/token")
    Call<NodeResponse<StreamTokenPayload>> getStreamToken();
}
