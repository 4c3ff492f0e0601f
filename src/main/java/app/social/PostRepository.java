/*
 * fetchFeed requests a feed page from the activity API and runs the stream through PostSync
 * together with the pending post rows. loadPost and the static loadPostByAction read a stored post
 * and fill in its likes, comment count, attachments and file links. The instance methods share one
 * cached thread pool for background work and one main-looper handler for results. For a post with
 * a parent, attachments, file links and (in loadPost) the formatted body are set on the parent,
 * not on the post itself.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import okhttp3.ResponseBody;

import app.api.ActivityApi;
import app.api.ApiClient;
import app.sync.PostSync;
import app.util.AccountLogout;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

import zalnovel.model.Comment;
import zalnovel.model.Like;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;

/**
 * Responsible for loading feed and post data from local cache and remote API.
 * Runs network and database operations off the main thread and delivers results on the main thread.
 */
public class PostRepository {

	public interface FeedCallback {
		void onFeedLoaded(int page, @NonNull List<Post> posts, @NonNull List<PendingIten> pendingItems);
		void onFeedError(int page);
	}

	public interface PostCallback {
		void onPostLoaded(@NonNull Post post, @NonNull List<PendingIten> pendingItems);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Fetches a post by action ID from the local cache.
	 */
	public static Post loadPostByAction(int actionId, boolean detail) {
		Post item = new Select().from(Post.class).where("actionId = ?", actionId)
			.orderBy("_id DESC").executeSingle();

		if (item != null) {
			if (detail) {
				item.setComments(new Select().from(Comment.class).where("post = ?", item.getId()).execute());
				item.setCommentCount(item.getComments().size());
			} else {
				item.setCommentCount(CommentManager.countComments(item.getId()));
			}

			if (item.getParent() != null) {
				item.getParent().setAttachments(AttachmentManager.getPostAttachments(item.getParent().getId()));
				item.getParent().setFileLinks(FileLinkStore.findFileLinks(item.getParent().getId()));
			} else {
				item.setAttachments(AttachmentManager.getPostAttachments(item.getId()));
				item.setFileLinks(FileLinkStore.findFileLinks(item.getId()));
			}

			// Likes are matched by itenId and by the Post class name as their type.
			item.setLikes(new Select().from(Like.class).where("itenId = ? AND type = ?", item.getId(), Post.class.getName()).execute());
		}
		return item;
	}

	/**
	 * Fetches the pending post items from the local database.
	 */
	private List<PendingIten> loadPendingItems() {
		// Only rows whose type is the Post class name are returned; other pending types are
		// ignored.
		return new Select().from(PendingIten.class).where("type=?", Post.class.getName()).execute();
	}

	/**
	 * Fetches the feed from the API and returns the posts and matching pending items via callback.
	 * Runs entirely off the main thread.
	 */
	public void fetchFeed(
		@NonNull Context context,
		int creator,
		int group,
		int batchCount,
		long position,
		int limit,
		boolean hasAttachments,
		@NonNull FeedCallback callback,
		int providerId) {

		executor.execute(() -> {
			// from and limit are always sent, user and group only when positive, and
			// type=announcement only when hasAttachments is set. Example: creator 0, group 7,
			// position 40 and limit 20 send from=40, limit=20, group=7.
			Map<String, String> params = new HashMap<>();
			params.put("from", String.valueOf(position));
			params.put("limit", String.valueOf(limit));

			if (creator > 0) {
				params.put("user", String.valueOf(creator));
			}

			if (group > 0) {
				params.put("group", String.valueOf(group));
			}

			if (hasAttachments) {
				params.put("type", "announcement");
			}

			try {
				Response<ResponseBody> feedResponse = ApiClient
					.createService(ActivityApi.class, context)
					.getActivities(params)
					.execute();

				if (feedResponse.isSuccessful()) {
					List<PendingIten> pendingItems;
					// Only batch 0 reads the pending rows; later batches pass an empty list to
					// both PostSync and the callback.
					if (batchCount == 0) {
						pendingItems = loadPendingItems();
					} else {
						pendingItems = new ArrayList<>(0);
					}

					List<Post> posts;
					// With a positive providerId, the posts come from RemoteFetcher.fetchGroup for
					// that id instead of the activities body. The activities request must still
					// succeed to reach this branch.
					if (providerId > 0) {
						posts = PostSync.syncPosts(context,
							RemoteFetcher.fetchGroup(context, providerId).byteStream(),
							pendingItems, group);
					} else {
						posts = PostSync.syncPosts(context,
							feedResponse.body().byteStream(),
							pendingItems, group);
					}

					final List<PendingIten> finalPending = pendingItems;
					mainHandler.post(() -> callback.onFeedLoaded(batchCount, posts, finalPending));

					// An account sync is requested only after the first batch of a feed with no
					// group and no user filter, and only after the result has been posted.
					if (batchCount == 0 && group <= 0 && creator <= 0) {
						AccountLogout.requestAccountSync(context);
					}
				} else {
					// batchCount is echoed back so the caller knows which batch failed.
					mainHandler.post(() -> callback.onFeedError(batchCount));
				}
			} catch (IOException error) {
				Logger.logException(error);
				mainHandler.post(() -> callback.onFeedError(batchCount));
			}
		});
	}

	/**
	 * Loads a post by ID from the local cache.
	 * Runs database work off the main thread and delivers the result on the main thread.
	 */
	public void loadPost(Context context, long postId, @NonNull PostCallback callback) {
		executor.execute(() -> {
			Post item = Model.load(Post.class, postId);
			// If no post has this id, nothing is posted and the callback is never called.
			if (item != null) {
				item.setLikes(new Select().from(Like.class).where("itenId = ? AND type = ?", item.getId(), Post.class.getName()).execute());
				item.setCommentCount(CommentManager.countComments(item.getId()));

				if (item.getParent() != null) {
					item.getParent().setSpannedBody(PostHelper.formatContent(context, item.getParent().getBody()));
					item.getParent().setAttachments(AttachmentManager.getPostAttachments(item.getParent().getId()));
					item.getParent().setFileLinks(FileLinkStore.findFileLinks(item.getParent().getId()));
				} else {
					item.setSpannedBody(PostHelper.formatContent(context, item.getBody()));
					item.setAttachments(AttachmentManager.getPostAttachments(item.getId()));
					item.setFileLinks(FileLinkStore.findFileLinks(item.getId()));
				}

				// Unlike fetchFeed, all pending post rows are returned here, whatever the batch.
				List<PendingIten> pendingItems = loadPendingItems();
				mainHandler.post(() -> callback.onPostLoaded(item, pendingItems));
			}
		});
	}
}
