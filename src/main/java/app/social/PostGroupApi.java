/*
 * Performs remote actions on posts and groups through InterestApi, each on a new cached thread
 * pool. deletePost picks between two remote calls by whether the post is an interest, and those
 * post calls swallow every error and report nothing. The group actions report a boolean on the
 * main thread, while checkGroupInterest reports only when its request succeeds.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.InterestApi;
import app.util.JsonMapper;
import zalnovel.core.SessionManager;

import java.io.IOException;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.GroupDefault;
import zalnovel.model.Post;

/**
 * Group membership and post/group remote actions.
 */
public class PostGroupApi {

    /**
     * Given true only for a non-null 2xx response.
     */
    public interface BooleanCallback {
        void onResult(boolean success);
    }

    public interface InterestCallback {
        void onInterestChecked(boolean interested);
    }

    /**
     * Calls updateActivity with a Jackson converter for the post's remote id; the response and any
     * exception are ignored.
     */
    public static void deletePostRemote(@NonNull Context context, @NonNull Post post) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                ApiClient.createService(InterestApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
                        .updateActivity(post.getRemoteId()).execute();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Interest posts go to hidePost (deleteActivity); all others go to deletePostRemote
     * (updateActivity).
     */
    public static void deletePost(@NonNull Context context, @NonNull Post post) {
        if (post.isInterest()) {
            hidePost(context, post);
        } else {
            deletePostRemote(context, post);
        }
    }

    /**
     * Uses the default converter; failures are ignored and there is no callback, so the caller
     * cannot learn whether it worked.
     */
    public static void hidePost(@NonNull Context context, @NonNull Post post) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                ApiClient.createService(InterestApi.class, context)
                        .deleteActivity(post.getRemoteId()).execute();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Sends updateGroup for the group's id and posts the boolean result to the main thread.
     */
    public static void leaveGroup(@NonNull Context context, @NonNull GroupDefault gd,
                                  @NonNull BooleanCallback callback) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Response<ResponseBody> response = ApiClient.createService(InterestApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
                        .updateGroup(gd.getGroupId()).execute();
                if (response == null || !response.isSuccessful()) {
                    throw new IOException();
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(true));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false));
            }
        });
    }

    /**
     * Reads the boolean "interest" field of the reply; on a non-2xx status, a missing field or any
     * exception the callback is never invoked, so a caller must not wait on it.
     */
    public static void checkGroupInterest(@NonNull Context context, @NonNull GroupDefault gd,
                                          @NonNull InterestCallback callback) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Response<JsonObject> response = ApiClient.createService(InterestApi.class, context)
                        .getGroup(gd.getGroupId()).execute();
                if (response != null && response.isSuccessful()) {
                    boolean interested = response.body().get("interest").getAsBoolean();
                    new Handler(Looper.getMainLooper()).post(() -> callback.onInterestChecked(interested));
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * The current-user check runs on the calling thread; with no user the method returns at once
     * without calling the callback. Otherwise it sends deleteGroup and posts the result to the
     * main thread.
     */
    public static void joinGroup(@NonNull Context context, @NonNull GroupDefault gd,
                                 @NonNull BooleanCallback callback) {
        if (SessionManager.getCurrentUser(context) == null) {
            return;
        }
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Response<ResponseBody> response = ApiClient.createService(InterestApi.class, context)
                        .deleteGroup(gd.getGroupId()).execute();
                if (response == null || !response.isSuccessful()) {
                    throw new IOException();
                }
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(true));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false));
            }
        });
    }
}
