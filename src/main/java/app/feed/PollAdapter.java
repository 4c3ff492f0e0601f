/*
 * Shows a list of polls in a RecyclerView, one card per poll, and hands result and vote taps to a
 * PollListener. The adapter holds the poll list it was given and the signed-in user, read once
 * from the session. Each PollViewHolder reads the theme, date pattern and poll permissions when it
 * is created, then in bind decides which group details, expiration text and buttons to show. After
 * a vote, updatePollVote patches the matching poll in place and refreshes only that row.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.social.PermissionLoader;

import com.facebook.rebound.ui.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.Poll;
import zalnovel.model.PollOption;
import zalnovel.model.Theme;
import zalnovel.model.User;

public class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as the caller's list, not a copy, so addItems and replaceItems change that list too.
     */
    private final List<Poll> items;
    private final PollListener listener;
    /**
     * Read once at construction; if null, the results button stays hidden on every card.
     */
    private final User user;
    private Context context;

    public PollAdapter(@NonNull Context context,
                       @NonNull List<Poll> items,
                       @NonNull PollListener pollListener) {
        this.items = items;
        this.listener = pollListener;
        this.user = SessionManager.getCurrentUser(context);
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PollViewHolder pollHolder = (PollViewHolder) holder;
        pollHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_poll, parent, false);
        return new PollViewHolder(view);
    }

    /**
     * Appends and redraws every row; replaceItems relies on this for its refresh after clearing.
     */
    public void addItems(@NonNull List<Poll> list) {
        this.items.addAll(list);
        this.notifyDataSetChanged();
    }

    public void replaceItems(@NonNull List<Poll> list) {
        this.items.clear();
        this.addItems(list);
    }

    /**
     * Finds the poll with the same remote id, puts the given option in place of the equal one,
     * moves the vote count by one and sets the voted flag. It then refreshes that row and returns
     * its index, or returns -1 with no refresh when no poll matches. For example, voted=true on a
     * poll at index 2 with 10 votes leaves it at 11 votes and voted, and returns 2.
     */
    public int updatePollVote(@NonNull Poll poll, boolean voted,
                              @NonNull PollOption pollOption) {
        int index = -1;
        for (int i = 0, len = this.items.size(); i < len; i++) {
            final Poll savedPoll = this.items.get(i);
            if (poll.getRemoteId() != savedPoll.getRemoteId()) {
                continue;
            }

            index = i;
            // The option must already be in the poll's list by equals, since indexOf would return
            // -1 and set would throw.
            this.items.get(i).getPollOptions()
                    .set(this.items.get(i).getPollOptions().indexOf(pollOption), pollOption);
            if (voted) {
                this.items.get(i).setVoteCount(this.items.get(i).getVoteCount() + 1);
            } else {
                this.items.get(i).setVoteCount(this.items.get(i).getVoteCount() - 1);
            }

            this.items.get(i).setVoted(voted);
            // Only the first poll with a matching id is updated.
            break;
        }

        if (index > -1) {
            this.notifyItemChanged(index);
        }

        return index;
    }

    public Poll getItem(int position) {
        return this.items.get(position);
    }

    class PollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Built per holder from the app's view date pattern in the device locale, and used for the
         * expiration line.
         */
        private final SimpleDateFormat dateFormat;
        final TextView titleView, subTitleView, expirationView, groupNameView, groupVisibilityName, groupMembershipName;
        final Button resultsButton, voteButton;
        final ImageView  groupVisibilityIcon, groupMembershipIcon, groupImage;

        final View groupResourceView;
        /**
         * Permission checks are taken once when the holder is created, so a permission change
         * shows only on newly created holders.
         */
        final boolean canVote, canViewResults;

        PollViewHolder(View view) {
            super(view);

            this.dateFormat =
                    new SimpleDateFormat(context.getString(R.string.view_date_pattern), Locale.getDefault());
            this.titleView = view.findViewById(R.id.poll_title);
            this.subTitleView = view.findViewById(R.id.poll_subTitle);
            this.expirationView = view.findViewById(R.id.poll_expiration);
            this.resultsButton = view.findViewById(R.id.see_results);
            this.voteButton = view.findViewById(R.id.vote);
            this.groupNameView = view.findViewById(R.id.group_name);
            this.groupResourceView = view.findViewById(R.id.group_resource);
            this.groupVisibilityIcon = view.findViewById(R.id.group_visibility_icon);
            this.groupVisibilityName = view.findViewById(R.id.group_visibility_name);
            this.groupMembershipIcon = view.findViewById(R.id.group_membership_icon);
            this.groupMembershipName = view.findViewById(R.id.group_membership_name);
            this.groupImage = view.findViewById(R.id.group_image);
            this.resultsButton.setOnClickListener(this);
            this.voteButton.setOnClickListener(this);

            // Without a theme the results button keeps its layout background and text color; with
            // one it gets a 1dp outline with 3dp corners in the secondary color.
            final Theme theme = SessionManager.getTheme(view.getContext());
            if (theme != null) {
                GradientDrawable buttonBorder = new GradientDrawable();
                buttonBorder.setStroke(Util.dpToPx(1.0F, view.getResources()),
                        theme.getSecondary());
                buttonBorder.setCornerRadius(Util.dpToPx(3.0F, view.getResources()));
                ViewCompat.setBackground(this.resultsButton, buttonBorder);

                this.resultsButton.setTextColor(theme.getSecondary());
            }

            this.canVote = PermissionLoader.hasPermission("poll.vote");
            this.canViewResults = PermissionLoader.hasPermission("poll.result");
        }

        /**
         * Every view is set on both branches of each choice because holders are reused for other
         * polls and would otherwise keep the previous poll's state.
         */
        void bind(@NonNull Poll poll) {
            GroupDefault group = poll.getGroup();
            if (group != null) {
                this.groupResourceView.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(poll.getGroup().getPhoto(), this.groupImage);
                this.groupNameView.setText(poll.getGroup().getTitle());

                // Announcement groups hide the membership views and show the announcement label
                // instead of the private or public one.
                boolean announcement = poll.getGroup().getType() != null && "ANNOUNCEMENT".equalsIgnoreCase(poll.getGroup().getType());
                if (announcement) {
                    this.groupMembershipIcon.setVisibility(View.GONE);
                    this.groupMembershipName.setVisibility(View.GONE);

                    this.groupVisibilityIcon.setImageResource(R.drawable.create_group_announcment);
                    this.groupVisibilityName.setText(R.string.es_result_group_annoucment);
                } else {
                    this.groupMembershipIcon.setVisibility(View.VISIBLE);
                    this.groupMembershipName.setVisibility(View.VISIBLE);
                    if (poll.getGroup().isPrivacy()) {
                        this.groupVisibilityIcon.setImageResource(R.drawable.private_group);
                        this.groupVisibilityName.setText(R.string.group_private);
                    } else {
                        this.groupVisibilityIcon.setImageResource(R.drawable.public_group);
                        this.groupVisibilityName.setText(R.string.group_public);
                    }
                }

                // Membership icon and text are filled even when hidden above, so they are ready if
                // the holder is later bound to a non-announcement group.
                if (poll.getGroup().isGroupAdmin()) {
                    this.groupMembershipIcon.setImageResource(R.drawable.group_member_admin);
                    this.groupMembershipName.setText(R.string.group_picker_group_admin);
                } else {
                    this.groupMembershipIcon.setImageResource(R.drawable.check_group_picker);
                    this.groupMembershipName.setText(R.string.group_picker_group_member);
                }
            } else {
                this.groupResourceView.setVisibility(View.GONE);
            }

            this.titleView.setText(poll.getTitle());
            this.subTitleView.setText(poll.getDescription());

            // The text is cleared as well as hidden, so no stale date survives reuse.
            if (poll.getExpirationDate() == null) {
                this.expirationView.setText("");
                this.expirationView.setVisibility(View.GONE);
            } else {
                this.expirationView.setText(itemView.getContext().getString(R.string.poll_card_expiration,
                                this.dateFormat.format(poll.getExpirationDate())));
                this.expirationView.setVisibility(View.VISIBLE);
            }

            // Results show only with the result permission and a known author and user, and then
            // only if the user wrote the poll, has voted, or the poll has expired. For example, an
            // unexpired poll by someone else that the user has not voted on hides the button.
            if (this.canViewResults && poll.getUser() != null && user != null &&
                    (poll.getUser().getRemoteId() == user.getRemoteId() ||
                            poll.isVoted() || poll.isExpired())) {
                this.resultsButton.setVisibility(View.VISIBLE);
            } else {
                this.resultsButton.setVisibility(View.GONE);
            }

            // Voting needs an open poll the user has not voted on, plus the vote permission.
            this.voteButton.setVisibility(!poll.isVoted() && !poll.isExpired() && this.canVote ?
                    View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // Uses the layout position at tap time, so the poll looked up follows the row as
            // currently drawn.
            Poll poll = items.get(getLayoutPosition());
            // Any click other than the results button is treated as a vote.
            if (view.getId() == R.id.see_results) {
                listener.onResultsClick(poll);
            } else {
                listener.onVoteClick(poll);
            }
        }
    }

    /**
     * Receives the poll of the tapped card; the adapter itself does no voting or result loading.
     */
    public interface PollListener {
        void onResultsClick(@NonNull Poll poll);

        void onVoteClick(@NonNull Poll poll);
    }
}
