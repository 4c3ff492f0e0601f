/*
 * Builds the overflow menu for a feed post and acts on the chosen entry. onClick reads the row
 * position from the tapped view's tag and collects the options the current user may use, based on
 * ownership, group role, admin level and permission checks. It then opens a ShareOptionsSheet
 * titled with the post date. The sheet's callback logs each pick and routes it by option id to an
 * editor, history, report or TV screen, a confirmation dialog, or one of the owner adapter's
 * listeners.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.composer.ChooserBottomSheet;
import app.composer.ShareOptionsSheet;
import app.social.PermissionLoader;
import app.social.PostGroupApi;
import app.util.AnalyticsTracker;
import app.util.SocialUtils;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.notification.RoleUtils;
import zalnovel.model.Post;
import zalnovel.ui.activity.CorporateTvActivity;
import zalnovel.ui.activity.PostComposerActivity;
import zalnovel.ui.activity.PostHistoryActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.ReportPostActivity;

class PostMenuClickListener implements View.OnClickListener {
    final PostAdapter owner;

    PostMenuClickListener(PostAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold the row position as text, as in PostClickListener.
        int clickedPosition = Integer.parseInt(view.getTag().toString());
        Post post = this.owner.getItem(clickedPosition);
        if (post == null) {
            return;
        }

        ArrayList<ShareOptionsSheet.OptionItem> options = new ArrayList<>();
        // Own posts cannot be edited while SocialUtils reports them as still loading.
        boolean canEdit = this.owner.isOwnPost(post)
                && !SocialUtils.isLoadingPost(this.owner.context(), post);
        boolean editPermission = PermissionLoader.hasPermission("activity.edit");
        // Edit is offered either for an editable own post with the edit permission, or for any
        // post in a visible announcement group feed, whatever the permissions.
        if ((canEdit && editPermission) ||
                (this.owner.isAnnouncement(post.getGroup()) && this.owner.isGroupFeedVisible(post))) {
            options.add(new ShareOptionsSheet.OptionItem(
                    R.id.post_action_edit, view.getResources().getText(R.string.edit)));
        }

        // Being hosted by PostsActivity marks the main feed; any other context counts as a group
        // screen.
        boolean isFeed = this.owner.context() instanceof PostsActivity;
        boolean canPinFeed = PermissionLoader.hasPermission("pinboard");
        boolean isGroupAdmin = post.getGroup() != null && post.getGroup().isGroupAdmin();
        boolean isAdmin = RoleUtils.isAdministrator(this.owner.currentUser.getLevel());
        boolean hasPermissionPin = PermissionLoader.hasPermission("activity.group.pin");
        boolean canPin = (isFeed && canPinFeed && isAdmin) || (!isFeed && isGroupAdmin && hasPermissionPin);
        boolean canUnPin = (isFeed && isGroupAdmin && canPinFeed && isAdmin) || (!isFeed && isGroupAdmin && hasPermissionPin);
        // A post of type pinnned gets Unpin when canPin holds; otherwise Pin is offered when
        // canUnPin holds. On a group screen both flags require group admin plus the group pin
        // permission. On the feed, Unpin needs admin level and the pinboard permission, while Pin
        // also needs the user to be admin of the post's group.
        if (post.getType().equals("pinnned") && canPin) {
            options.add(new ShareOptionsSheet.OptionItem(R.id.post_action_unpinned,
                    view.getResources().getText(
                            R.string.unpin_publish)));
        } else if (canUnPin) {
            options.add(new ShareOptionsSheet.OptionItem(R.id.post_action_pinned,
                    view.getResources().getText(
                            R.string.pin_publish)));
        }

        boolean interesstPermission = PermissionLoader.hasPermission("interest.activity");
        // With the interest permission exactly one follow entry is added; a set interest flag
        // gives the unfollow label and an unset one the follow label.
        if (interesstPermission) {
            if (post.isInterest()) {
                options.add(new ShareOptionsSheet.OptionItem(R.id.post_action_follow,
                        view.getResources().getText(
                                R.string.unfollow_post)));
            } else {
                options.add(new ShareOptionsSheet.OptionItem(R.id.post_action_unfollow,
                        view.getResources().getText(
                                R.string.follow)));
            }
        }
        boolean canSendToTv = PermissionLoader.hasPermission("slideshow");
        if (canSendToTv) {
            options.add(new ShareOptionsSheet.OptionItem(R.id.post_tv_corporate,
                    view.getResources().getText(R.string.send_to_tv)));
        }

        // History is offered only for posts that have been modified.
        if (post.getLastModifiedAt() != null) {
            options.add(new ShareOptionsSheet.OptionItem(R.id.post_action_history,
                    view.getResources().getText(
                            R.string.post_history_title)));
        }

        // Reported posts get reject and delete entries, which go to the owner's listener, instead
        // of the report entry.
        if (post.isReport()) {
            options.add(new ShareOptionsSheet.OptionItem(R.id.post_report_reject,
                    view.getResources().getText(R.string.activity_report_reject)));

            options.add(new ShareOptionsSheet.OptionItem(R.id.post_report_accet,
                    view.getResources().getText(R.string.delete)));
        } else {
            options.add(new ShareOptionsSheet.OptionItem(R.id.post_action_report,
                    view.getResources().getText(R.string.card_action_report)));
        }

        // Remove is offered only on unreported posts, to the owner or for visible announcement
        // groups; reported posts use the delete entry above.
        if (!post.isReport() && (this.owner.isOwnPost(post) ||
                (this.owner.isAnnouncement(post.getGroup()) && this.owner.isGroupFeedVisible(post)))) {
            options.add(new ShareOptionsSheet.OptionItem(R.id.post_action_remove,
                    this.owner.fragment.getString(R.string.delete)));
        }

        // The sheet title is the post date in the owner's format, and the post's remote id is
        // passed along with the options.
        ShareOptionsSheet.newInstance(options, this.owner.dateFormat.format(post.getDate()),
                (optionId, position, sheet) -> {
                    // Every pick is logged once here before the switch; some cases then log a
                    // second, more specific action.
                    AnalyticsTracker.trackAction(this.owner.context(),
                                 "Clique menu post");

                    switch (optionId) {
                        case R.id.post_action_edit:
                            PostComposerActivity.startEdit(this.owner.context(), post);
                            break;
                        case R.id.post_action_follow:
                        case R.id.post_action_unfollow:
                            // The label is chosen before the flag is flipped below, so it names
                            // the action being taken.
                            AnalyticsTracker.trackAction(this.owner.context(),
                                    post.isInterest() ?
                                            "Deixou de Seguir Postagem" :
                                            "Seguindo Postagem");
                            PostGroupApi.deletePost(this.owner.context(), post);

                            // The interest flag is flipped locally and all rows are redrawn, so
                            // the menu label changes next time.
                            post.setInterest(!post.isInterest());
                            this.owner.notifyDataSetChanged();
                            break;
                        case R.id.post_action_history:
                            PostHistoryActivity.startPostHistory(this.owner.context(), post);
                            break;

                        case R.id.post_action_pinned:
                            AnalyticsTracker.trackAction(this.owner.context(),
                                    "Grupo - Destacar - Clicou em destacar - 30");
                            this.owner.postToggleListener.onToggle(post, true);
                            break;
                        case R.id.post_action_remove:
                            // Removal waits for confirmation; position here is the sheet
                            // callback's argument, not the clicked row position.
                            new AlertDialog.Builder(this.owner.context())
                                    .setMessage(R.string.card_post_remove_message)
                                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                                        this.owner.logDeletePost(
                                                this.owner.context(), post);
                                        this.owner.postActionListener
                                                .onAction(post, position);
                                    })
                                    .setNegativeButton(R.string.cancel,
                                            null).show();
                            break;
                        case R.id.post_action_report:
                            ReportPostActivity.start(this.owner.fragment, post);
                            break;
                        case R.id.post_action_unpinned:
                            AnalyticsTracker.trackAction(this.owner.context(),
                                    "Grupo - Destacar - Clicou em remover - 20");
                            // The message view exists only after show, so its text size is set
                            // afterwards, and is skipped if the dialog has no such view.
                            TextView textView = new AlertDialog.Builder(this.owner.context())
                                    .setTitle(R.string.unpin_publish)
                                    .setMessage(R.string.unpin_publish_message)
                                    .setPositiveButton(R.string.confirm,
                                            (dialog, which) -> {
                                                this.owner.postToggleListener.onToggle(post,
                                                        false);
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            null).show().findViewById(android.R.id.message);
                            if (textView != null) {
                                textView.setTextSize(14);
                            }
                            break;
                        case R.id.post_bottom_sheet_dismiss:
                            AnalyticsTracker.trackAction(this.owner.context(),
                                    "Clicou no botão cancelar menu");
                            break;
                        // Accepting a report removes the post through the owner's listener;
                        // rejecting it passes the post on as updated.
                        case R.id.post_report_accet:
                            this.owner.listener.onPostRemoved(post);
                            break;

                        case R.id.post_report_reject:
                            this.owner.listener.onPostUpdated(post);
                            break;
                        case R.id.post_tv_corporate:
                            CorporateTvActivity.start(this.owner.context(), post);
                            break;
                        default:
                            break;
                    }
                }, post.getRemoteId()).show(this.owner.fragment.getChildFragmentManager(),
                ChooserBottomSheet.class.getName());
    }
}
