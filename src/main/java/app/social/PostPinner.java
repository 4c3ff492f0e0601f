/*
 * Each public method creates its own single-thread executor, runs one blocking pinboard API call
 * on it, and posts the outcome through mainHandler. Fetched posts are parsed with PostSync and
 * tagged with the type string pinnned before delivery. Pin changes map HTTP results to PinResult
 * values.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.PinboardApi;
import app.sync.PostSync;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Post;
import zalnovel.model.PostReference;

/**
 * Responsible for loading, pinning, and unpinning posts via the API.
 * Runs network operations off the main thread and delivers results on the main thread.
 */
public class PostPinner {

	public interface PostsCallback {
		void onPostsLoaded(@NonNull List<Post> posts);
		void onPostsError();
	}

	public interface PinnedCallback {
		void onPinnedLoaded(@NonNull List<PostReference> posts);
		void onPinnedError();
	}

	public interface PinCallback {
		void onResult(@NonNull PinResult result);
	}

	/**
	 * EXCEED_LIMIT comes only from updateActivity on a 412 response; setPinned yields only SUCCESS
	 * or ERROR.
	 */
	public enum PinResult {
		SUCCESS,
		ERROR,
		EXCEED_LIMIT
	}

	/**
	 * Built with the main looper explicitly, so a PostPinner can be constructed on any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Loads the pinned posts for the given id from the API.
	 */
	public void fetchPosts(@NonNull Context context, int pinboardId, @NonNull PostsCallback callback) {
		Executors.newSingleThreadExecutor().execute(() -> {
			try {
				Response<ResponseBody> response = ApiClient
					.createService(PinboardApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
					.getPinnedActivities(pinboardId)
					.execute();

				// A null or non-2xx response is turned into an IOException, so it falls to the
				// outer catch and ends in onPostsError.
				if (response == null || !response.isSuccessful()) {
					throw new IOException("response == null or statuscode != 200");
				}

				try {
					// PostSync parses and stores the activities from the body stream, with no
					// pending items and group 0.
					List<Post> posts = PostSync.syncPosts(context, response.body().byteStream(), null ,0);
					if(!posts.isEmpty()){
						for (Post post : posts) {
							post.setSpannedBody(PostHelper .formatContent(context, post.getBody()));
							post.setType("pinnned");
						}
					}
					mainHandler.post(() -> callback.onPostsLoaded(posts));
				} catch (IOException e) {
					e.printStackTrace();
					mainHandler.post(callback::onPostsError);
				}
			} catch (IOException exception) {
				mainHandler.post(callback::onPostsError);
			}
		});
	}

	/**
	 * Loads the pinboard items from the API.
	 */
	public void fetchPinnedItems(@NonNull Context context, @NonNull PinnedCallback callback) {
		Executors.newSingleThreadExecutor().execute(() -> {
			try {
				Response<ResponseBody> response = ApiClient
					.createService(PinboardApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()))
					.getPinboardItems()
					.execute();

				if (response == null || !response.isSuccessful()) {
					throw new IOException("response == null or statuscode != 200");
				}

				List<PostReference> pinnedItems = new ArrayList<>();
				int itemCount = 0;

				try {
					// A read failure here is only printed. The references collected so far,
					// possibly none, are still delivered through onPinnedLoaded rather than
					// onPinnedError.
					JsonNode node = JsonMapper.getInstance().readTree(response.body().byteStream());
					// Iteration is bounded by the server's "count" field and by the size of items.
					itemCount = node.has("count") ? node.get("count").intValue() : 0;
					if (itemCount > 0) {
						JsonNode items = node.get("items");
						// With count 5 and three items, the loop stops after index 2. With count
						// absent or 0, no item is read.
						for (int index = 0; index < itemCount && index < items.size(); index++) {
							JsonNode nodeItem = items.get(index);
							JsonNode nodeActivity = items.get(index).get("activity");
							// Each item yields a PostReference from the whole node and a Post from
							// its activity field. bindPost fills that Post from the activity node
							// before it is attached to the reference.
							PostReference reference = JsonMapper.getInstance().convertValue(nodeItem, PostReference.class);
							Post activity = JsonMapper.getInstance().convertValue(nodeActivity, Post.class);
							PostSync.bindPost(context, activity, nodeActivity, true);
							reference.setActivity(activity);
							reference.getActivity().setType("pinnned");
							pinnedItems.add(reference);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				mainHandler.post(() -> callback.onPinnedLoaded(pinnedItems));
			} catch (IOException exception) {
				mainHandler.post(() -> callback.onPinnedError());
			}
		});
	}

	/**
	 * Pins or unpins a post via the API and reports back whether it succeeded.
	 */
	public void setPinned(@NonNull Context context, @NonNull int postId, @NonNull boolean pinned, @NonNull PinCallback callback) {
		Executors.newSingleThreadExecutor().execute(() -> {
			try {
				JsonObject content = new JsonObject();
				// The request body carries only the pinned flag for activity postId.
				content.addProperty("pinned", pinned);

				Response response = ApiClient
					.createService(PinboardApi.class, context)
					.updateActivity(postId, content)
					.execute();

				// Checked on the main thread; any non-2xx status, including 412, maps to ERROR
				// here.
				mainHandler.post(() -> {
					if (response.isSuccessful()) {
						callback.onResult(PinResult.SUCCESS);
					} else {
						callback.onResult(PinResult.ERROR);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				mainHandler.post(() -> callback.onResult(PinResult.ERROR));
			}
		});
	}

	/**
	 * Pins or unpins a specific pinboard item via the API and reports back whether it
	 * succeeded, or hit the pin limit.
	 */
	public void updateActivity(@NonNull Context context, @NonNull int postId, @NonNull int itenId, @NonNull boolean pinned, @NonNull PinCallback callback) {
		Executors.newSingleThreadExecutor().execute(() -> {
			try {
				Response response;
				// Pinning adds a pinboard item that references postId as its activity. Unpinning
				// deletes by the pinboard item id itenId, so the two branches use different ids.
				if (pinned) {
					JsonObject content = new JsonObject();
					content.addProperty("activity", postId);

					response = ApiClient
						.createService(PinboardApi.class, context)
						.addPinboardItem(content)
						.execute();
				} else {
					response = ApiClient
						.createService(PinboardApi.class, context)
						.deletePinboardItem(itenId)
						.execute();
				}

				mainHandler.post(() -> {
					if (response.isSuccessful()) {
						callback.onResult(PinResult.SUCCESS);
					} else if (response.code() == 412) {
						callback.onResult(PinResult.EXCEED_LIMIT);
					} else {
						callback.onResult(PinResult.ERROR);
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				mainHandler.post(() -> callback.onResult(PinResult.ERROR));
			}
		});
	}
}
