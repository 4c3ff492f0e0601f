/*
 * Lists users with a section letter, avatar, name, optional email and a follow toggle, optionally
 * led by a suggestions card in row 0. Whenever suggestions exist, each user row sits one position
 * below its list index, so lookups and change notifications add or subtract one. Tapping the
 * follow button flips its icon at once, logs an analytics event and sends the request;
 * FollowCallback then stores the result in the user and rebinds the row. Users arrive through
 * replaceUsers and appendUsers, which track the last page number so repeated pages are dropped.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.social.UserRequests;
import app.util.AnalyticsTracker;
import app.util.AndroidUtils;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.callback.ProfileSyncHelper;
import zalnovel.core.SessionManager;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.ui.activity.UserProfileFullActivity;
import zalnovel.ui.view.AvatarView;
import zalnovel.ui.view.RecyclerViewScroller;
import com.facebook.shimmer.ShimmerFrameLayout;
import zalnovel.ui.view.SuggestionView;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerViewScroller.SectionProvider {

    /**
     * Receives taps on the suggestions card: onSelect from a suggestion's body, onRemove from its
     * remove control.
     */
    public interface UserActionListener {
        void onSelect(@NonNull User user);
        void onRemove(@NonNull User user);
    }

    /**
     * Last page appended; replaceUsers resets it to 0, and appendUsers ignores a page equal to it.
     */
    private int currentPage;
    /**
     * The caller's list is kept, not copied, so replaceUsers and appendUsers change it in place.
     */
    private final List<User> users;

    /**
     * When set, follow buttons get the follow icon and click listener at bind.
     */
    private boolean followable;
    /**
     * Read by getItemViewType when placing the loading row.
     */
    private boolean followEnabled = true;
    private List<User> suggestions;
    private UserActionListener actionListener;
    /**
     * Remote id of the signed-in user, or -1 when none is stored; it hides the follow button on
     * the user's own row.
     */
    private final int currentUserId;

    public UserListAdapter(@NonNull Context context,
                           @NonNull List<User> users, boolean followable) {
        this.users = users;
        User currentUser = SessionManager.getCurrentUser(context);
        if (currentUser != null)
            currentUserId = currentUser.getRemoteId();
        else currentUserId = -1;
        this.followable = followable;
    }

    @Override
    public int getItemCount() {
        // The count is the users plus one row for a non-empty suggestions card; e.g. 10 users and
        // 3 suggestions gives 11.
        int count = hasSuggestions() ? 1 : 0;
        count += !followEnabled ? users.size() : users.size();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasSuggestions() && position == 0)
            return 2;
        // A loading row (type 1) would sit just past the last user row, after any suggestions row.
        if (followEnabled && position == users.size() + (hasSuggestions() ? 1 : 0))
            return 1;
        // Type 0 is an ordinary user row.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserHolder) {
            // Converts the adapter position to a list index; the same index goes to bind and ends
            // up on the follow button.
            if (hasSuggestions())
                position = position - 1;
            ((UserHolder) holder).bind(users.get(position), position);
        } else if (holder instanceof LoadingHolder)
            ((LoadingHolder) holder).bind();
        else if (holder instanceof SuggestionsHolder)
            ((SuggestionsHolder) holder).bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is the suggestions card, type 1 the shimmer loading row, and any other type a
        // user row.
        if(viewType==2)
            return new SuggestionsHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_view_suggestions, parent, false));
        else if(viewType == 1)
            return new LoadingHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.adapter_member_loading, parent, false));

        return new UserHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.adapter_new_member_list, parent, false));
    }

    private boolean hasSuggestions() {
        return suggestions != null && !suggestions.isEmpty();
    }

   /**
    * indexOf finds the entry through User.equals; the new object replaces it and only that row is
    * rebound. A user not in the list is ignored.
    */
   public void updateUser(@NonNull User user) {
       int index = users.indexOf(user);
       if (index > -1) {
           users.set(index, user);
           notifyItemChanged(hasSuggestions() ? index + 1 : index);
       }
   }

    /**
     * A non-empty list adds row 0 and shifts every user row down by one, hence the full refresh.
     */
    public void setSuggestions(@NonNull List<User> suggestions, @NonNull UserActionListener listener) {
        this.actionListener = listener;
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    /**
     * Removes from suggestions only; a user not among them is ignored.
     */
    public void removeUser(@NonNull User user) {
        int index = suggestions.indexOf(user);
        if (index != -1) {
            suggestions.remove(index);
            // The suggestions card is always row 0, and rebinding it rebuilds all of its child
            // views; with the last suggestion gone, the row itself goes.
            if (suggestions.isEmpty()) notifyItemRemoved(0);
            else notifyItemChanged(0);
        }
    }

    public int getUserCount() {
        return users.size();
    }

    /**
     * Only sets the flag and sends no notification, so the change shows at the next layout.
     */
    public void setFollowEnabled(boolean enabled) {
        followEnabled = enabled;
    }

    /**
     * indexOf finds an entry only if User.equals treats it as equal to this probe, which carries
     * just the remote id; with no match nothing changes.
     */
    public void setFollowing(int userId, boolean following) {
        User user = new User();
        user.setRemoteId(userId);
        int index = users.indexOf(user);
        if (index > -1) {
            users.get(index).setIsFollowing(following);
            notifyItemChanged(hasSuggestions() ? index + 1 : index);
        }
    }

    /**
     * Freezing the layout while the list is cleared and refilled stops the RecyclerView from
     * laying out a half-changed list. Clearing the recycled pool drops holders built for the old
     * rows. The page counter restarts at 0.
     */
    public void replaceUsers(@NonNull List<User> users, @NonNull RecyclerView v) {
        this.currentPage = 0;
        v.setLayoutFrozen(true);
        this.users.clear();
        v.getRecycledViewPool().clear();
        this.users.addAll(users);
        notifyDataSetChanged();
        v.setLayoutFrozen(false);
    }

    /**
     * A repeated page number is dropped, e.g. page 2 delivered twice; after replaceUsers, page 0
     * is dropped too. The counter changes only after the append.
     */
    public void appendUsers(@NonNull List<User> users, @NonNull RecyclerView v, int page) {
        if (currentPage == page)
            return;
        v.setLayoutFrozen(true);
        this.users.addAll(users);
        notifyDataSetChanged();
        v.setLayoutFrozen(false);
        currentPage = page;
    }

    @Override
    public String getSectionTitle(int position) {
        // The position equal to the list size, the slot just after the last user, gets no letter;
        // other positions index users directly.
        if (position == users.size()) return "";
        String name = users.get(position).getDisplayName();
        if (TextUtils.isEmpty(name))
            return "";

        // Upper-cased first character, e.g. "zoe" gives "Z".
        String letter = name.substring(0, 1).toUpperCase();
        return letter;
    }

    /**
     * Card listing each suggested user as a SuggestionView, rebuilt on every bind.
     */
    private class SuggestionsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final LinearLayout container;

        SuggestionsHolder(View view) {
            super(view);
            container = view.findViewById(R.id.suggestions_wrapper);
        }

        public void bind() {
            container.removeAllViews();
            int size = suggestions.size();
            for (int i = 0; i < size; i++) {
                User user = suggestions.get(i);
                SuggestionView view = new SuggestionView(itemView.getContext());
                view.bindUser(user);
                // The body and the remove control both get the list index, which onClick uses to
                // find the user again.
                view.setTag(i);
                view.setOnClickListener(this);
                view.setSuggestionRemoveClickListener(this);
                view.setSuggestionRemoveTag(i);
                container.addView(view);
            }
        }

        @Override
        public void onClick(View view) {
            // Indexes at or past the current size, left on a card not rebound since the
            // suggestions shrank, are ignored.
            int position = (int) view.getTag();
            if (position >= suggestions.size())
                return;
            // The body carries the clickable_area id; any other view counts as the remove control.
            if (view.getId() == R.id.clickable_area) {
                actionListener.onSelect(suggestions.get(position));
            } else {
                actionListener.onRemove(suggestions.get(position));
            }
        }
    }
    /**
     * Shimmer placeholder row with its member_space view made visible.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder  {
        final ShimmerFrameLayout shimmer;

        LoadingHolder (View view) {
            super(view);
            shimmer = view.findViewById(R.id.shimmer_container);
            view.findViewById(R.id.member_space).setVisibility(View.VISIBLE);
        }

        /**
         * Nothing to bind.
         */
        void bind(){

        }
    }

    /**
     * Row for one user; tapping the row opens the profile, and the follow button works through
     * followClickListener.
     */
    class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView sectionLetter;
        final AvatarView avatar;
        final TextView displayName;
        final TextView secondaryInfo;
        final ImageView followButton;
        int textColor;
        int backgroundColor;

        UserHolder(View view) {
            super(view);
            sectionLetter = view.findViewById(R.id.section_letter);
            avatar = view.findViewById(R.id.user_image_member);
            displayName = view.findViewById(R.id.user_display_name);
            secondaryInfo = view.findViewById(R.id.user_secondary_information);
            followButton = view.findViewById(R.id.member_follow_button);
            Theme.applyTextColor(sectionLetter, "secondary");

            // Letter-avatar colors: grey on light grey, or white on the theme's primary color when
            // a session theme exists.
            textColor = Color.parseColor("#666666");
            backgroundColor = Color.parseColor("#eeeeee");
            Theme theme = SessionManager.getTheme(view.getContext());
            if (theme != null) {
                textColor = Color.WHITE;
                backgroundColor = theme.getPrimary();
            }
            // Set once, since the holder handles whichever user it is bound to.
            view.setOnClickListener(this);

        }

        void bind(@NonNull User user, int position) {
            bindSectionLetter(position);
            // A URL ending in the default profile picture path counts as no photo, so a letter
            // avatar is drawn from the display name.
            if (user.getPhoto() != null && !user.getPhoto().endsWith("/media/profile_picture.png")) {
                avatar.setImageUrl(user.getPhoto());
            } else {
                avatar.setImageDrawable(AndroidUtils.createLetterIcon(user.getDisplayName(), textColor, backgroundColor));
            }
            avatar.setUser(user);
            displayName.setText(user.getDisplayName());
            // A null or empty email hides the second line entirely.
            if (TextUtils.isEmpty(user.getEmail())) {
                secondaryInfo.setText("");
                secondaryInfo.setVisibility(View.GONE);
            } else {
                secondaryInfo.setText(user.getEmail());
                secondaryInfo.setVisibility(View.VISIBLE);
            }
            // The tag is the list index, which followClickListener reads back on a tap.
            followButton.setTag(position);
            // The button is hidden for the signed-in user's own row and for external users. When
            // followable is false, the button is shown and enabled, but its icon and listener are
            // left as they were.
            if (user.getRemoteId() != currentUserId && !user.isExternal()) {

                if (!followable) {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setEnabled(true);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setEnabled(true);
                    followButton.setImageDrawable(getFollowIcon(itemView.getContext(), user.isFollowing()));
                    followButton.setOnClickListener(followClickListener);
                }
            } else {
                followButton.setVisibility(View.GONE);
                followButton.setEnabled(false);
                followButton.setOnClickListener(null);
            }

        }

        @Override
        public void onClick(View view) {
            // Opens the profile of the user at the current layout position, minus one when
            // suggestions are shown; any exception from the lookup or launch is swallowed.
            try {
                UserProfileFullActivity.launch(view.getContext(), suggestions == null || suggestions.isEmpty() ?
                        users.get(getLayoutPosition()).getRemoteId() : users.get(getLayoutPosition() - 1).getRemoteId());
            } catch (Exception ex) {}
        }


        /**
         * Row 0 shows its letter; later rows hide it, keeping the space, when the row above has
         * the same letter.
         */
        void bindSectionLetter(int position) {
            String letter = getSectionTitle(position);
            sectionLetter.setText(letter);
            if (position == 0)
                sectionLetter.setVisibility(View.VISIBLE);
            else if (getSectionTitle(position - 1).equals(letter))
                sectionLetter.setVisibility(View.INVISIBLE);
            else
                sectionLetter.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Handles the follow request for one row and keeps the list index captured at tap time.
     */
    class FollowCallback implements UserRequests.Callback {
        private final int position;
        private final Context context;

        public FollowCallback(@NonNull Context context, int position) {
            this.position = position;
            this.context = context;
        }

        @Override
        public void onSuccess(User user) {
            // Broadcasts the new follow state for this user id, then stores it and rebinds the
            // row, which also re-enables the button.
            ProfileSyncHelper.sendFollowChanged(context, user.getRemoteId(), true);
            setFollowingAt(true, position);
        }

        @Override
        public void onRemoved(User user) {
            ProfileSyncHelper.sendFollowChanged(context, user.getRemoteId(), false);
            setFollowingAt(false, position);
        }

        @Override
        public void onError(int errorId) {
            // Writes the stored state back unchanged; the rebind restores the icon that
            // toggleFollow flipped ahead of the result and re-enables the button.
            setFollowingAt(users.get(position).isFollowing(), position);
        }
    }

    /**
     * Disables the button so it can't be tapped again during the request, and at once shows the
     * icon for the target state: a user not yet followed gets the unfollow icon. The target state,
     * the opposite of isFollowing, goes to analytics and to the request.
     */
    private void toggleFollow(@NonNull View v, int position) {
        v.setEnabled(false);
        User user = users.get(position);
        ((ImageView) v).setImageDrawable(getFollowIcon(v.getContext(), !user.isFollowing()));
        trackFollowEvent(v.getContext(), user, !user.isFollowing());
        UserRequests.fetchUserAsync(v.getContext(), user, new UserListAdapter.FollowCallback(v.getContext(), position), !user.isFollowing());
    }

    /**
     * Logs a follow or an unfollow action with the user's remote id as its value.
     */
    private static void trackFollowEvent(Context context, User user, boolean follow) {
        if (follow)
            AnalyticsTracker.trackActionWithValue(context,"Seguir usuário", "Usuário seguido", user.getRemoteId());
        else
            AnalyticsTracker.trackActionWithValue(context,"Deixar de seguir", "Usuário", user.getRemoteId());
    }

    /**
     * false gives the follow icon tinted with the theme's secondary color; true gives the untinted
     * unfollow icon.
     */
    private Drawable getFollowIcon(@NonNull Context context, boolean follow) {
        if (!follow) {
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.person_follow, null);
            Theme.applyDrawableTint(context, drawable, "secondary");

            return drawable;
        }
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.person_unfollow, null);
    }

    /**
     * Stores the state and rebinds the row, adding one for the suggestions card.
     */
    private void setFollowingAt(boolean follow, int index) {
        users.get(index).setIsFollowing(follow);
        notifyItemChanged(hasSuggestions() ? index + 1 : index);
    }

    /**
     * Reads the list index that bind stored on the button.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFollow(v, (Integer) v.getTag());
        }
    };
}
