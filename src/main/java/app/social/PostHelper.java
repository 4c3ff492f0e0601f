/*
 * Converts post text between editor HTML and a stored link format, loads rich text back into a
 * mention editor, and keeps local Post rows and their attachments in step with publishing, sharing
 * and view counts. formatContent runs a fixed chain of regex rewrites, removing non-mention spans
 * and turning hashtags, [@id:name] tokens and mention spans into links, before SpanUtils
 * normalises and serialises the text. sharePost and publishPost save the post and its attachments
 * through ActiveAndroid before handing it to a PendingQueue and broadcasting it. The canX methods
 * wrap a PostRepository2 call with a PostResult and return true when that result's isSent is
 * false.
 */
package app.social;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.social.ui.editor.mention.Mention;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.linkedin.android.spyglass.ui.RichEditorView;

import app.util.MentionTagHandler;
import app.util.SpanUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zalnovel.callback.PostResult;
import zalnovel.core.SessionManager;
import zalnovel.model.Attachment;
import zalnovel.model.Draft;
import zalnovel.model.FileLink;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;

/**
 * Helper para trabalhar com atividades
 */
public class PostHelper {

    public static String formatContent(Context context, String text) {
        if (TextUtils.isEmpty(text)) return "";
        text = stripMentionSpans(text);
        text = linkifyHashtags(text);
        text = linkifyMentions(text);
        text = mentionsToLinks(text);
        return removeNewlines(SpanUtils.serialize(SpanUtils.normalize(text))).trim();
    }

    public static Spanned toSpanned(String text) {
        // API 24 and above use compact mode; both paths pass a MentionTagHandler for tags that
        // Html does not handle itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, null, new MentionTagHandler());
        } else {
            return Html.fromHtml(text, null, new MentionTagHandler());
        }
    }

    private static String stripMentionSpans(String text) {
        // Example: 'a <span class="x">b</span>' becomes 'a b'; spans whose tag contains
        // class="mention" are left in place for mentionsToLinks.
        Pattern pattern = Pattern.compile("<span [^<>]*>(.*?)<\\/span>");
        Matcher matcher = pattern.matcher(text);
        StringBuilder buffer = new StringBuilder();
        int lastIndex = 0;
        while (matcher.find()) {
            // Skipped mention spans do not move lastIndex, so they are copied unchanged along with
            // the text before the next stripped span.
            if (!matcher.group().contains("class=\"mention\"")) {
                buffer.append(text.substring(lastIndex, matcher.start()));
                buffer.append(matcher.group(1));
                lastIndex = matcher.end();
            }
        }
        // No non-mention span was found, so the input is returned as is.
        if (lastIndex == 0) return text;
        buffer.append(text.substring(lastIndex));
        return buffer.toString();
    }

    private static String removeNewlines(String text) {
        return text.replaceAll("\n", "");
    }

    private static String linkifyHashtags(String text) {
        StringBuilder buffer = new StringBuilder();
        // Matches '#' followed by characters other than whitespace, '|' or '<'; the empty '(|^)'
        // group matches anywhere, so the start-of-word test is done below.
        Matcher matcher = Pattern.compile("(|^)#[^\\s|<]+").matcher(text);
        Pattern special = Pattern.compile("\\s|>");
        int lastIndex = 0;
        while (matcher.find()) {
            // A hashtag counts only at the start of the text or after whitespace or '>'; in 'a#b'
            // the '#' follows 'a' and stays plain text.
            if (matcher.start() > 0) {
                char before = text.charAt(matcher.start() - 1);
                if (!special.matcher(String.valueOf(before)).matches()) {
                    continue;
                }
            }
            String match = text.substring(matcher.start(), matcher.end());
            buffer.append(text.substring(lastIndex, matcher.start()));
            // The href keeps the leading '#': '#tag' becomes <a href="#tag">#tag</a>.
            buffer.append("<a href=\"" + match + "\">");
            buffer.append(match);
            buffer.append("</a>");
            lastIndex = matcher.end();
        }
        if (lastIndex == 0) return text;
        buffer.append(text.substring(lastIndex, text.length()));
        return buffer.toString();
    }

    private static String linkifyMentions(String text) {
        StringBuilder buffer = new StringBuilder();
        // Matches tokens such as [@12:Ana]; the digit part may be empty.
        Matcher matcher = Pattern.compile("\\[\\@[0-9]*:[^\\]]*\\]").matcher(text);
        int lastIndex = 0;
        while (matcher.find()) {
            // Each replaceFirst changes only the first occurrence inside the token, so '[@12:Ana]'
            // becomes <a href="profiles/12">Ana</a>, and any later ':' in the name is kept.
            String section = text.substring(matcher.start(), matcher.end())
                    .replaceFirst("\\[@", "<a href=\"profiles/")
                    .replaceFirst(":", "\">")
                    .replaceFirst("\\]", "</a>");
            buffer.append(text.substring(lastIndex, matcher.start()));
            buffer.append(section);
            lastIndex = matcher.end();
        }
        if (lastIndex == 0) return text;
        buffer.append(text.substring(lastIndex, text.length()));
        return buffer.toString();
    }

    private static String mentionsToLinks(String text) {
        StringBuilder buffer = new StringBuilder();
        // Only spans with exactly this attribute order and quoting match; group 1 is data-id and
        // group 2 is the shown text.
        Matcher matcher = Pattern.compile("<span class=\"mention\" contenteditable=\"false\" data-id=\"(.*?)\"[^<>]*>(.*?)<\\/span>").matcher(text);
        int lastIndex = 0;
        while (matcher.find()) {
            // For example, data-id="7" with the text 'Ana' becomes <a href="profiles/7">Ana</a>.
            String url = "<a href=\"profiles/" + matcher.group(1) + "\">" + matcher.group(2) + "</a>";
            buffer.append(text.substring(lastIndex, matcher.start()));
            buffer.append(url);
            lastIndex = matcher.end();
        }
        if (lastIndex == 0) return text;
        buffer.append(text.substring(lastIndex, text.length()));
        return buffer.toString();
    }

    public static String extractPlainText(Context context, String text) {
        // Later steps work on the formatted HTML, not on the raw input.
        text = formatContent(context, text);
        // Everything from the first remaining '[@' onward is dropped.
        Matcher linkPattern = Pattern.compile("\\[\\@").matcher(text);
        if (linkPattern.find()) {
            text = text.substring(0, linkPattern.start());
        }
        // Then everything up to and including the first ']' is dropped.
        int firstMark = text.indexOf(']');
        if (firstMark != -1) {
            text = text.substring(firstMark + 1);
        }
        int lastMark = text.lastIndexOf('[');
        // A trailing '[' is removed together with the character before it: 'abc[' gives 'ab', and
        // '[' alone gives ''.
        if (lastMark != -1 && lastMark == text.length() - 1) {
            text = text.substring(0, Math.max(lastMark - 1, 0));
        }
        return text;
    }

    /**
     * The second setText replaces the rendered text with its trimmed form. Anchors are then turned
     * into mention spans, and the cursor ends after the last character.
     */
    public static void setRichText(String text, RichEditorView editor) {
        editor.setText(toSpanned(text));
        editor.setText(editor.getText().trim());
        // Group 1 is the href, group 2 is an optional title, and group 3 is the link text up to
        // the first closing </a>.
        Pattern pattern = Pattern.compile("<a\\s*(?:href=[\\'\"]([^\\'\"]+)[\\'\"])?\\s*(?:title=[\\'\"]([^\\'\"]+)[\\'\"])?.*?>((?:(?!<\\/a>).)*)<\\/a>");
        replaceLinksWithMentions(pattern, editor);
        editor.setSelection(editor.getText().length());
    }

    /**
     * Handles one link per call, then calls itself on the updated text, so recursion depth grows
     * with the number of links.
     */
    private static void replaceLinksWithMentions(Pattern pattern, RichEditorView editor) {
        Matcher matcher = pattern.matcher(editor.getText());
        if (matcher.find()) {
            String link = matcher.group(1);
            int id = 0;
            try {
                // The id is the part after the last '/', e.g. 'profiles/42' gives 42; a missing
                // href or a non-numeric tail leaves 0.
                id = Integer.parseInt(link.substring(link.lastIndexOf('/') + 1));
            } catch (Exception ignored) {}
            String name = matcher.group(3);
            Mention mention = new Mention(name, null, id);
            try {
                com.linkedin.android.spyglass.ui.MentionsEditText mentionText = editor.findViewById(com.linkedin.android.spyglass.R.id.text_editor);
                // The matched markup is removed and the mention is inserted at the same offset.
                // Because later offsets shift, the next call matches the pattern again from the
                // start.
                mentionText.getEditableText().delete(matcher.start(), matcher.end());
                mentionText.setSelection(matcher.start());
                mentionText.insertMentionWithoutToken(mention);
            } catch (Exception ignored) {}
            replaceLinksWithMentions(pattern, editor);
        }
    }

    /**
     * Runs PostRepository2.sharePost with a fresh PostResult and returns true when that result's
     * isSent is false.
     */
    public boolean canDelete(Post post, Context context) {
        PostResult result = new PostResult(post, context);
        PostRepository2.sharePost(context, post, result);
        return !result.isSent();
    }

    public boolean canEdit(Post post, Context context) {
        // An existing draft for this post is deleted first; if the delete fails, the method
        // returns false before anything is published.
        Draft draft = DraftManager.findDraftByActivity(post.getId());
        if (draft != null) {
            if (!DraftManager.deleteDraft(context, draft)) {
                return false;
            }
        }
        // Fresh attachments are uploaded before publishing; an upload failure returns false
        // without publishing.
        boolean hasAttachmentsPending = post.getFreshAttachments() != null && post.getFreshAttachments().size() > 0;
        if (hasAttachmentsPending) {
            AttachmentManager api2 = new AttachmentManager();
            if (!api2.uploadAttachments(post.getFreshAttachments(), context)) {
                return false;
            }
        }
        PostResult result = new PostResult(post, context);
        // As in canDelete, the return value is the negation of result.isSent().
        PostRepository2.publishPost(context, post, result);
        return !result.isSent();
    }

    public boolean canSave(Post post, Context context) {
        // The draft is cleaned up as in canEdit, but no attachments are uploaded before
        // PostRepository2.editPost.
        Draft draft = DraftManager.findDraftByActivity(post.getId());
        if (draft != null) {
            if (!DraftManager.deleteDraft(context, draft)) {
                return false;
            }
        }
        PostResult result = new PostResult(post, context);
        PostRepository2.editPost(context, post, result);
        return !result.isSent();
    }

    public static void sharePost(@NonNull Post post, @Nullable GroupDefault gd, @NonNull Context context) {
        /* aumenta o contador de compartilhamento da atividade original e insere uma nova atividade
         * do tipo 'compartilhada' */
        if (post.getParent() != null) {
            post.getParent().setShareCount(post.getParent().getShareCount() + 1);
            saveAttachments(post.getParent(), true);
        } else {
            post.setShareCount(post.getShareCount() + 1);
            saveAttachments(post, true);
        }

        PendingQueue queue = new PendingQueue(context);

        post.setUser(SessionManager.getCurrentUser(context));
        // A post with no parent becomes its own parent, so the shared entry points at the
        // original.
        post.setParent(post.getParent() == null ? post : post.getParent());
        post.setType("shared");

        // A null group leaves any existing group and target text untouched.
        if(gd != null) {
            post.setGroup(gd);
            post.setTargetText(gd.getTitle());
        }

        // Until the server answers, the post is dated with the queue's retry time and keeps no
        // remote id. The post is saved before it is enqueued.
        post.setDate(queue.getRetryTime());
        post.setShowInFeed(1);
        post.save();
        queue.enqueue(post);
        // Broadcasting comes last, so listeners receive a post that is already saved and queued.
        PostResult.broadcastPost(post, context);
    }

    /**
     * Cria e persiste uma nova atividade do tipo status, fora do feed.
     *
     * @param context Contexto da aplica&ccedil;&atilde;o
     * @return Objeto atividade.
     */
    public static Post createDraftPost(@NonNull Context context) {
        Post post = new Post();
        post.setDate(new Date());
        post.setType("status");
        post.setUser(SessionManager.getCurrentUser(context));
        post.setShowInFeed(0);
        post.setAttachments(new ArrayList<>());
        post.save();
        return post;
    }

    /**
     * Remove uma atividade do banco de dados.
     */
    public static void deletePost(@NonNull Post post) {
        // Every row whose actionId equals this post's remote id is deleted, not only this object's
        // row.
        deleteByActionId(post.getRemoteId());
    }

    /**
     * Deletes all matching rows in one statement.
     */
    public static void deleteByActionId(int actionId) {
        new Delete()
                .from(Post.class)
                .where("actionId = ?", actionId)
                .execute();
    }

    public static void publishPost(Post post, GroupDefault gd, Context context) {
        PendingQueue queue = new PendingQueue(context);

        // The group is set even when gd is null, which clears any earlier group.
        post.setGroup(gd);
        if(gd != null) {
            post.setTargetText(gd.getTitle());
            // A group type of 'ANNOUNCEMENT' in any letter case turns the post into an
            // announcement.
            if("ANNOUNCEMENT".equalsIgnoreCase(gd.getType()))
                post.setType("announcement");
        }

        // Only a post without a remote id is dated with the retry time; a sent post keeps its date.
        if(post.getRemoteId() < 1) post.setDate(queue.getRetryTime());

        post.setShowInFeed(1);
        // The parent is saved first with its attachments, but without file links because saveFiles
        // is false.
        if (post.getParent() != null) saveAttachments(post.getParent(), false);
        saveAttachments(post, false);
        queue.enqueue(post);
        PostResult.broadcastPost(post, context);
    }


    /**
     * loadPost calls onResult(false) on the caller's thread when the post is null; otherwise the
     * callback is handed to GroupLoadRunnable.
     */
    public interface BooleanCallback {
        @AnyThread
        void onResult(boolean result);
    }

    /**
     * Saves the post first so that its attachments can refer to it, then links each attachment to
     * it. When an attachment's remote id already exists in the 'id' column, that stored row is
     * re-pointed instead of saving a second row. File links follow the same rule, matched on
     * drive_id, but only when saveFiles is true.
     */
    private static void saveAttachments(Post parent, boolean saveFiles) {
        parent.save();
        for (Attachment attachment : parent.getAttachments()) {
            Attachment existing = new Select().from(Attachment.class).where("id = ?", attachment.getRemoteId()).executeSingle();
            if (existing != null) {
                existing.setPost(parent);
                existing.save();
            } else {
                attachment.setPost(parent);
                attachment.save();
            }
        }
        if(saveFiles) {
            for (FileLink file : parent.getFileLinks()) {
                FileLink existing = new Select().from(FileLink.class).where("drive_id = ?", file.getDriveId()).executeSingle();
                if(existing != null) {
                    existing.setPost(parent);
                    existing.save();
                } else {
                    file.setPost(parent);
                    file.save();
                }
            }
        }
    }

    private static void loadPostAsync(@NonNull Post post, long id, @NonNull Context context, @Nullable BooleanCallback callback) {
        // Each call gets its own single-thread executor, so separate loads do not queue behind
        // each other.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new GroupLoadRunnable(id, post, context, callback));
    }

    public static void loadPost(@Nullable Post post, long groupId, @NonNull Context context, @Nullable BooleanCallback callback) {
        if(post == null)  {
            if(callback != null) callback.onResult(false);
        } else {
            loadPostAsync(post, groupId, context, callback);
        }
    }

    public static void incrementActionCounts(List<Integer> postIds) {
        // All view-count updates run in one transaction: if any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls every change back.
        ActiveAndroid.beginTransaction();
        try {
            // Ids with no stored post are skipped; an id listed twice is incremented twice, so [5,
            // 5] adds 2 to the post with actionId 5.
            for(Integer id : postIds) {
                Post post = new Select().from(Post.class).where("actionId = ?", id).executeSingle();
                if(post != null) {
                    post.setViewCount(post.getViewCount() + 1);
                    post.save();
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
