/*
 * Retrofit service for media files and their tags: fetching a file with its activities, listing
 * subtags one level deep, paging files within a tag, uploading into a tag, and creating or
 * deleting tags.
 */
package app.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import zalnovel.api.dto.PagedResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import zalnovel.model.ItemList;
import zalnovel.model.MediaFile;
import zalnovel.model.Tag;

public interface FileApi {

  @GET("files/{fileId}?expand=activities")
  Call<ResponseBody> getFile(@Path("fileId") int fileId);

  @GET("file-tags/{tagId}/subtags?recursive=false")
  Call<ItemList<Tag>> getSubtags(@Path("tagId") int tag);

  /**
   * Asks for pages of 20 files, highest id first; a null search term is left out of the query.
   */
  @GET("files?limit=20&sort=-id")
  Call<PagedResponse<MediaFile>> getFiles(@Query("tags") int tag, @Query("offset") int offset,
                                         @Query("search") String term);

  /**
   * Multipart upload: the tag id goes in the query string and the file travels as one part.
   */
  @Multipart
  @POST("files")
  Call<ResponseBody> uploadFile(@Query("tags") int tag, @Part MultipartBody.Part file);

  @POST("file-tags")
  Call<Tag> createFileTag(@Body RequestBody body);

  @DELETE("file-tags/{tagId}")
  Call<ResponseBody> deleteFileTag(@Path("tagId") int tag);
}
