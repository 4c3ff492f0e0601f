/*
 * Loads one activity by id from the server on a worker thread, parses the raw JSON with
 * PostSync.parsePost and reports through PostRepository2 either the parsed Post or a status code.
 */
package app.social;

import android.content.Context;

import okhttp3.ResponseBody;

import app.api.ActivityApi;
import app.api.ApiClient;
import app.sync.PostSync;

import retrofit2.Response;

import zalnovel.model.Post;

import java.io.IOException;

class PostFetchRunnable implements Runnable {
    final Context context;
    final int id;
    final PostRepository2.PostFetchListener callback;

    PostFetchRunnable(Context context, int id, PostRepository2.PostFetchListener callback) {
        this.context = context;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ActivityApi api = ApiClient.createService(ActivityApi.class, context);
            Response<ResponseBody> response =
                    api.getActivity(id).execute();
            if (response.isSuccessful()) {
                ResponseBody json = response.body();
                Post post = PostSync.parsePost(context, json.byteStream(), true);
                if(post == null) {
                    // A null parse result is reported as status -1.
                    PostRepository2.notifyStatus(-1, callback);
                } else {
                    PostRepository2.notifyPostFetched(post, callback);
                }
            } else {
                // Non-2xx responses report the HTTP status, e.g. 404, which keeps them apart from
                // the -1 used for parse and I/O failures.
                PostRepository2.notifyStatus(response.code(), callback);
            }
        } catch (IOException ex) {
            // Network or stream read errors also map to -1; other exception types are not caught
            // here.
            PostRepository2.notifyStatus(-1, callback);
        }
    }
}
