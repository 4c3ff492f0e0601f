package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.linkedin.android.spyglass.mentions.MentionSpan;

import java.io.File;
import java.text.Normalizer;

import app.social.AttachmentManager;
import app.social.PendingQueue;
import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;
import zalnovel.model.LinkPreview;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;

/**
 * Helpers shared by the social screens.
 */
public class SocialUtils {

    /**
     * Drops the accents of a text ("Ação" gives "Acao"), so that searches match with or without
     * them. Null stays null.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits "ç" into "c" plus a combining mark, and \p{M} removes the mark. Letters with
        // no decomposition, like "ø", stay as they are.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * A link preview without its own picture.
     */
    public static boolean isDefaultAvatar(LinkPreview link) {
        // A null thumbnail counts the same as an empty one.
        return TextUtils.isEmpty(link.getThumbnail());
    }

    public static CharSequence getRelativeTimeText(Context context, Post post) {
        return post.getDateText(context);
    }

    /**
     * A post is still uploading while the pending queue holds it.
     */
    public static boolean isLoadingPost(Context context, Post post) {
        // Matches on the local id, not the remote one, and runs the database query on the calling
        // thread.
        return new Select().from(PendingIten.class)
                .where("itenId = ? AND type = ?", post.getId(), PendingQueue.PendingType.POST)
                .executeSingle() != null;
    }

    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Ends the session: clears the local data, removes the account and starts the app anew at the
     * login. Runs on the calling thread.
     */
    public static void logout(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(context.getString(R.string.authenticator));
        // Only the first account of the type is used. With none, the local data is still cleared,
        // with a null account.
        Account account = accounts.length > 0 ? accounts[0] : null;
        AccountLogout.logout(context, account);
        if (account != null) {
            // removeAccountExplicitly works only for accounts of an authenticator that belongs to
            // this app.
            manager.removeAccountExplicitly(account);
        }
        // The restart comes last, after the data and the account are gone.
        AndroidUtils.restartApp(context);
    }

    /**
     * Shows the server's reason, then logs out.
     */
    public static void showLogoutMessage(Context context, CharSequence message) {
        // The toast is posted to the main looper because the caller may be on another thread.
        // Logout runs at once, possibly before the toast shows.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
        logout(context);
    }

    /**
     * The editor text with each mention written as "[@id:name]", the form PostHelper turns back
     * into profile links; other styling is kept.
     */
    public static Spanned toPlainSpannable(Spanned text) {
        // Works on a copy, so the editor's own text keeps its mention spans.
        SpannableStringBuilder plain = new SpannableStringBuilder(text);
        MentionSpan[] mentions = plain.getSpans(0, plain.length(), MentionSpan.class);
        // Start and end are read fresh for each span, so replacements that change the length shift
        // the later mentions correctly. Example: id 42 becomes "[@42:name]".
        for (MentionSpan span : mentions) {
            int start = plain.getSpanStart(span);
            int end = plain.getSpanEnd(span);
            plain.removeSpan(span);
            plain.replace(start, end, "[@" + span.getMention().getSuggestibleId() + ":" + span.getDisplayString() + "]");
        }
        return plain;
    }

    public static String toPlainText(Spanned text) {
        return toPlainSpannable(text).toString();
    }

    /**
     * Starts the download of the attachment into the downloads folder, unless it is there already,
     * and returns that file.
     */
    public static File downloadAttachment(Attachment attachment, Context context) {
        AttachmentManager manager = new AttachmentManager();
        // The local file name comes from AttachmentManager; the label is passed along with the
        // URL.
        return AndroidUtils.downloadFile(context, manager.getDownloadPath(manager.getFileName(attachment)),
                Uri.parse(attachment.getRealUrl()), attachment.getLabel());
    }
}
