/*
 * Fetches search index details, library search results and library suggestions. Every path here
 * starts with a slash, so Retrofit resolves it against the host root and drops any path that the
 * base URL carries. All parameters are strings, and any passed as null are left out of the query.
 */
package app.api.v1;

import com.dalnotix.api.Response;
import com.dalnotix.s9object.LibrarySearchResult;
import com.dalnotix.s9object.LibrarySuggestionResult;
import com.dalnotix.s9object.SearchIndexInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApi {
  /**
   * The third argument is sent under the name maxMajorIndexVersion, even though the Java parameter
   * is called majorIndexVersion.
   */
  @GET("/searchindex")
  Call<Response<SearchIndexInfo>> getSearchIndex(@Query("bundleHistoryId") String bundleHistoryId,
                                                         @Query("publishRevision") String publishRevision,
                                                         @Query("maxMajorIndexVersion") String majorIndexVersion);

  /**
   * Whole-phrase matching is fixed off in the path. The highlight tags are passed through exactly
   * as given, and count is a string, so the caller must format the number itself.
   */
  @GET("/librarysearchresults?matchWholePhrase=false")
  Call<Response<List<LibrarySearchResult>>> searchLibrary(@Query("query") String query,
                                                                  @Query("collectionId") String collectionId,
                                                                  @Query("pageStart") String pageStart,
                                                                  @Query("documentType") String documentType,
                                                                  @Query("count") String count,
                                                                  @Query("highlightPreTag") String highlightPreTag,
                                                                  @Query("highlightPostTag") String highlightPostTag);

  /**
   * Takes the same query, collection and highlight tag values as searchLibrary, but has no paging
   * or count parameters.
   */
  @GET("/librarysearchsuggestions")
  Call<Response<List<LibrarySuggestionResult>>> getLibrarySuggestions(@Query("query") String query,
                                                                              @Query("collectionId") String collectionId,
                                                                              @Query("highlightPreTag") String highlightPreTag,
                                                                              @Query("highlightPostTag") String highlightPostTag);
}
