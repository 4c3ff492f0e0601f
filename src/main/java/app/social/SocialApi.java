/*
 * Runs FileApi calls for files and tags in the background and reports each outcome with a
 * main-thread callback. Each method starts a new single-thread executor, builds a FileApi with the
 * shared Jackson mapper, and runs the call synchronously. It then posts one callback to the main
 * looper: onError for a null response, a non-2xx reply or an exception, and the success method
 * otherwise.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.FileApi;
import zalnovel.api.dto.PagedResponse;
import app.util.AndroidUtils;
import app.util.ImageUtils;
import app.util.JsonMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.ItemList;
import zalnovel.model.MediaFile;
import zalnovel.model.Post;
import zalnovel.model.Tag;

public class SocialApi {

    /**
     * The "/file:" prefix is stripped as in FileUploader. Only paths whose MIME type starts with
     * "image" are compressed, and a failed compression uploads the original file. onSuccess
     * carries no data from the reply.
     */
    public static void uploadFile(@NonNull Context context, File file, int folderId, @NonNull UploadCallback uploadCallback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                FileApi api = ApiClient.createService(FileApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                String path = file.getAbsolutePath();
                if (path.startsWith("/file:")) {
                    path = path.substring(6);
                }
                boolean isImage = false;
                String mimetype = AndroidUtils.getMimeType(path);
                if (mimetype != null && mimetype.startsWith("image")) {
                    isImage = true;
                }
                if (isImage) {
                    try {
                        path = ImageUtils.compressImage(path, context);
                    } catch (Exception ignored) {
                    }
                }
                File file2 = new File(path);
                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file2.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file2));
                Response<ResponseBody> response = api.uploadFile(folderId, part).execute();
                if (response == null || !response.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(uploadCallback::onError);
                } else {
                    new Handler(Looper.getMainLooper()).post(uploadCallback::onSuccess);
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(uploadCallback::onError);
            }
        });
    }

    /**
     * Loads the subtags of tagId and hands the ItemList body to onLoaded unchanged.
     */
    public static void fetchFile(@NonNull Context context, int tagId, @NonNull ResponseCallback responseCallback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                FileApi api = ApiClient.createService(FileApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                Response<ItemList<Tag>> response = api.getSubtags(tagId).execute();
                if (response == null || !response.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(responseCallback::onError);
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> responseCallback.onLoaded(response.body()));
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(responseCallback::onError);
            }
        });
    }

    /**
     * Passes id, type and query to getFiles, and gives onLoaded only the items of the paged reply.
     * getItems is called inside the posted lambda, so it runs on the main thread.
     */
    public static void fetchList(@NonNull Context context, int id, int type, @NonNull String query, @NonNull ListCallback listCallback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                FileApi api = ApiClient.createService(FileApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                Response<PagedResponse<MediaFile>> response = api.getFiles(id, type, query).execute();
                if (response == null || !response.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(listCallback::onError);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(() -> listCallback.onLoaded(response.body().getItems()));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(listCallback::onError);
            }
        });
    }

    /**
     * The body is {"parent": parentId, "label": folderName}; for example, parent 5 and "Photos"
     * give {"parent":5,"label":"Photos"}. The Tag parsed from the reply goes to onLoaded.
     */
    public static void createFolder(@NonNull Context context, int parentId, @NonNull String folderName, @NonNull ObjectCallback objectCallback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                FileApi api = ApiClient.createService(FileApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                JSONObject json = new JSONObject();
                json.put("parent", parentId);
                json.put("label", folderName);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json.toString());
                Response<Tag> response = api.createFileTag(requestBody).execute();
                if (response == null || !response.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(objectCallback::onError);
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> objectCallback.onLoaded(response.body()));
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(objectCallback::onError);
            }
        });
    }

    /**
     * itemId is passed to deleteFileTag, and a 2xx reply calls onSuccess.
     */
    public static void deleteFile(@NonNull Context context, int itemId, @NonNull SuccessCallback successCallback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                FileApi api = ApiClient.createService(FileApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                Response<ResponseBody> response = api.deleteFileTag(itemId).execute();
                if (response == null || !response.isSuccessful()) {
                    new Handler(Looper.getMainLooper()).post(successCallback::onError);
                } else {
                    new Handler(Looper.getMainLooper()).post(successCallback::onSuccess);
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(successCallback::onError);
            }
        });
    }

    /**
     * Calls getFile(id) and reads the reply as a raw JSON tree rather than through a typed
     * converter.
     */
    public static void fetchActivity(@NonNull Context context, int id, @NonNull PostFetchCallback postFetchCallback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            Response<ResponseBody> response;
            try {
                FileApi api = ApiClient.createService(FileApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
                response = api.getFile(id).execute();
                if (response == null || !response.isSuccessful()) {
                    // Throwing here sends a bad reply into the catch block, so it gets the same
                    // onError as a network failure.
                    throw new IOException();
                }
                JsonNode root = JsonMapper.getInstance().readTree(response.body().byteStream());
                // When an "activities" field exists, its first element is converted to a Post;
                // otherwise onPostLoaded receives null.
                if (root.has("activities")) {
                    Post post = JsonMapper.getInstance().convertValue(root.get("activities").get(0), Post.class);
                    new Handler(Looper.getMainLooper()).post(() -> postFetchCallback.onPostLoaded(post));
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> postFetchCallback.onPostLoaded(null));
                }
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(postFetchCallback::onError);
            }
        });
    }

    public interface UploadCallback {
        void onError();

        void onSuccess();
    }

    public interface ResponseCallback {
        void onError();

        void onLoaded(ItemList<Tag> items);
    }

    public interface ListCallback {
        void onError();

        void onLoaded(List<MediaFile> list);
    }

    public interface PostFetchCallback {
        void onError();

        void onPostLoaded(@Nullable Post post);
    }

    public interface ObjectCallback {
        void onError();

        void onLoaded(Tag object);
    }

    public interface SuccessCallback {
        void onError();

        void onSuccess();
    }
}
