/*
 * Persists outgoing work as PendingIten rows and drives their retries. enqueue saves a row holding
 * the model's class name and id, then starts SenderService with that row's id. processItem
 * dispatches a row by its type: it deletes the row when the handler returns true, and otherwise
 * increments the retry count and saves it. For attachments, comments and drafts, a target that no
 * longer exists counts as done, while a missing post row stays queued.
 */
package app.social;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zalnovel.model.Attachment;
import zalnovel.model.Comment;
import zalnovel.model.Draft;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.service.SenderService;

public class PendingQueue {

	private Context context;

	public PendingQueue(Context context) {
		this.context = context;
	}

	/**
	 * The tags are fully qualified class names, which is exactly what enqueue stores from
	 * item.getClass().getName(). An instance of a subclass would store its own name and end in the
	 * unknown-type branch.
	 */
	public interface PendingType {
		String POST = Post.class.getName();
		String ATTACHMENT = Attachment.class.getName();
		String COMMENT = Comment.class.getName();
		String DRAFT = Draft.class.getName();
	}

	/**
	 * Uploads the single attachment through AttachmentManager. The returned boolean decides
	 * whether the row is deleted or retried.
	 */
	private boolean processAttachment(PendingIten iten) {
		Attachment attachment = Model.load(Attachment.class, iten.getItemId());
		if (attachment == null) {
			return true;
		}

		ArrayList<Attachment> attachments = new ArrayList<>();
		attachments.add(attachment);

		AttachmentManager manager = new AttachmentManager();
		return manager.uploadAttachments(attachments, context);
	}

	private boolean processComment(PendingIten iten) {
		Comment comment = Model.load(Comment.class, iten.getItemId());
		if (comment == null) {
			return true;
		}

		return new CommentManager().removeComment(comment, context);
	}

	private boolean processDraft(@NonNull PendingIten iten) {
		Draft draft = Model.load(Draft.class, iten.getItemId());
		if (draft == null) {
			return true;
		}

		return DraftManager.syncDraft(context, draft);
	}

	private boolean processPost(PendingIten iten) {
		Uri uri = ContentProvider.createUri(Post.class, null);
		// Reads the post through the content provider by its local _id rather than through
		// Model.load.
		Cursor cursor = context.getContentResolver().query(uri, null, "_id = ?",
			new String[]{String.valueOf(iten.getItemId())}, null);

		// A missing row returns false, so the entry keeps being retried.
		if (cursor != null && cursor.moveToFirst()) {
			Post item = new Post();
			item.loadFromCursor(cursor);
			cursor.close();

			// A remote id below 1 (for example 0) leads to canEdit when the post has no parent and
			// to canDelete when it does. A remote id of 1 or more leads to canSave.
			if (item.getRemoteId() < 1) {
				if (item.getParent() == null) {
					return new PostHelper().canEdit(item, context);
				} else {
					return new PostHelper().canDelete(item, context);
				}
			} else {
				return new PostHelper().canSave(item, context);
			}
		}
		if (cursor != null) cursor.close();
		return false;
	}

	public Date getRetryTime() {
		long time = Long.MAX_VALUE - System.currentTimeMillis();
		return new Date(time);
	}

	/**
	 * Any exception thrown by a handler is logged and counts as a failure, so the row is kept and
	 * its retry count rises.
	 */
	public boolean processItem(PendingIten item) {
		boolean success = false;

		String targetType = item.getType();
		try {
			if (PendingType.POST.equals(targetType)) {
				success = processPost(item);
			} else if (PendingType.ATTACHMENT.equals(targetType)) {
				success = processAttachment(item);
			} else if (PendingType.COMMENT.equals(targetType)) {
				success = processComment(item);
			} else if (PendingType.DRAFT.equals(targetType)) {
				success = processDraft(item);
			} else {
				// An unknown type leaves success false, so such rows are retried rather than
				// deleted.
				Logger.logException(new Exception("Unknown type " + targetType));
			}
		} catch (Exception exception) {
			Logger.logException(exception);
		}

		if (success) {
			item.delete();
		} else {
			item.incrementRetryCount();
			item.save();
		}

		return success;
	}

	/**
	 * Collects the local ids of every pending row, of all types, and sends them to SenderService
	 * in one intent. When there are no rows, the service is not started.
	 */
	public void processAllPending() {
		List<PendingIten> itens = new Select()
			.from(PendingIten.class)
			.execute();

		if (itens == null || itens.size() == 0) {
			return;
		}

		// Extract all pending item IDs for the sender service
		long[] itemIds = new long[itens.size()];
		for (int i = 0; i < itemIds.length; i++) {
			itemIds[i] = itens.get(i).getId();
		}

		// Start the sender service to process pending items
		if (itemIds.length > 0) {
			startSender(itemIds);
		}
	}

	/**
	 * Only a POST row whose itenId matches is reset to 0 retries. Afterwards every pending row,
	 * not just this one, is handed to the service.
	 */
	public void resetItem(long postId) {
		PendingIten iten = new Select()
			.from(PendingIten.class)
			.where("itenId = ? AND type = ?", postId, PendingType.POST)
			.executeSingle();

		if (iten != null) {
			// Reset attempts for immediate retry
			iten.setRetryCount(0);
			iten.save();

			// Use processAllPending to start the service
			processAllPending();
		}
	}

	/**
	 * The row is saved before startSender so that getId returns its assigned id.
	 */
	public PendingIten enqueue(Model item) {
		PendingIten iten = new PendingIten();
		iten.setType(item.getClass().getName());
		iten.setItemId(item.getId());
		iten.save();

		// Start the sender service to process this pending item
		startSender(new long[] { iten.getId() });
		return iten;
	}

	/**
	 * The ids travel as a long array under the extra key "itens".
	 */
	public void startSender(long... items) {
		Intent intent = new Intent(context, SenderService.class);
		intent.putExtra("itens", items);
		context.startService(intent);
	}
}
