/*
 * Lists notifications under a single header row and reports taps and mark-as-read actions to a
 * listener. Adapter position 0 is always the header, built from the active section keys. Every
 * notification sits at its list index plus one, so each lookup subtracts one. The list passed in
 * is changed in place by the replace, filter and add methods, which then refresh the whole view,
 * and getNotifications hands back that same list. Colours come from the session theme when
 * present, else from colour resources, and the date pattern comes from a string resource.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import b.g.a.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Notification;
import zalnovel.model.Theme;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Gets row taps and mark-as-read taps, each with the row's layout position, which counts the
     * header.
     */
    private final NotificationActionListener listener;
    private final SimpleDateFormat dateFormat;
    private final int themeColor;
    private final int accentColor;
    private final List<Notification> notifications;
    /**
     * Section keys for the header; an empty array makes the header show the all-notifications
     * title.
     */
    private final String[] sections;

    public NotificationAdapter(
            @NonNull Context context,
            @NonNull List<Notification> notifications,
            @NonNull String[] activeSections,
            @NonNull NotificationActionListener actionListener) {
        this.notifications = notifications;
        listener = actionListener;
        // The pattern comes from resources and is applied with the device's default locale.
        dateFormat = new SimpleDateFormat(context.getString(R.string.view_date_pattern), Locale.getDefault());

        sections = activeSections;
        Theme theme = SessionManager.getTheme(context);
        // themeColor tints the unread dot and the mark-as-read background; accentColor tints the
        // type icons.
        if (theme != null) {
            themeColor = theme.getPrimary();
            accentColor = theme.getSecondary();
        } else {
            themeColor = ResourcesCompat.getColor(context.getResources(), R.color.standard_white, null);
            accentColor = ResourcesCompat.getColor(context.getResources(), R.color.standard_gray_dark, null);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row holds the header, so an empty list still shows it; e.g. 3 notifications
        // give 4 rows.
        return notifications.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof NotificationViewHolder) {
            // Position 0 is the section header
            ((NotificationViewHolder) holder).bind(notifications.get(i-1));
        } else {
            ((SectionViewHolder) holder).bind(sections);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the view type from getItemViewType, not a position: 0 builds the header and 1
        // builds a notification row.
        if (i == 0) {
            return new SectionViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_es_section, viewGroup, false)
            );
        } else {
            return new NotificationViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.adapter_new_notification_swipe, viewGroup, false)
            );
        }
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void replaceNotifications(@NonNull List<Notification> newNotifications) {
        // Clears and refills the same list object, so anything else holding it, including the
        // caller that passed it in, sees the new contents.
        notifications.clear();
        notifications.addAll(newNotifications);
        notifyDataSetChanged();
    }

    /**
     * Keeps only the loaded notifications of this type; the others come back with the next load.
     */
    public void filterByType(@NonNull String type) {
        // Removing through the iterator avoids ConcurrentModificationException. A notification
        // with a null type is removed, because type.equals(null) is false.
        for (java.util.Iterator<Notification> it = notifications.iterator(); it.hasNext(); ) {
            if (!type.equals(it.next().getType())) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void addNotifications(@NonNull List<Notification> newNotifications) {
        notifications.addAll(newNotifications);
        notifyDataSetChanged();
    }

    /**
     * Marks only the first notification with this id and returns true; returns false when none
     * matches. No change notification is sent, so the row keeps its old look until it is rebound.
     */
    public boolean markAsRead(String remoteId) {
        int size = notifications.size();
        for (int i=0; i<size; i++) {
            if (notifications.get(i).getRemoteId().equals(remoteId)) {
                notifications.get(i).setRead(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onCreateViewHolder and onBindViewHolder: type 0 occurs only at position
        // 0.
        return position == 0 ? 0 : 1;
    }

    public interface NotificationActionListener {
        void onNotificationClick(@NonNull Notification notification, int position);
        void onMarkAsRead(@NonNull Notification notification, int position);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, a_2 {

        final View markReadAction;
        final ImageView imageView;
        final TextView titleView;
        final ImageView typeIcon;
        final TextView descriptionView;
        final ImageView unreadIndicator;

        public final View contentView;

        NotificationViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.notification_image);
            titleView = view.findViewById(R.id.notification_title);
            typeIcon = view.findViewById(R.id.notification_type_image);
            descriptionView = view.findViewById(R.id.notification_description);
            unreadIndicator = view.findViewById(R.id.unread_indicator);
            markReadAction = view.findViewById(R.id.action_mark_as_read);
            contentView = view.findViewById(R.id.content_view);

            // Tint unread indicator with theme color
            Drawable drawable = unreadIndicator.getDrawable();
            // Tints the drawable taken from the layout with the theme colour, then sets it back on
            // the view.
            Theme.tintDrawable(drawable, themeColor);
            unreadIndicator.setImageDrawable(drawable);

            // Set the action color with theme color
            markReadAction.setBackgroundColor(themeColor);

            // Handle click actions
            contentView.setOnClickListener(this);
            markReadAction.setOnClickListener(this);
        }

        @Override
        public float a() {
            // Returns the width of the mark-as-read action view in pixels, which is 0 before
            // layout.
            return markReadAction.getWidth();
        }

        @Override
        public void onClick(View v) {
            // Layout position counts the header, so the notification is one index lower; e.g. the
            // first notification is at layout position 1 and list index 0.
            if (v.getId() == R.id.action_mark_as_read) {
                notifications.get(getLayoutPosition()-1).setRead(true);
                // The row is redrawn before the listener runs, so the unread dot goes away
                // whatever the listener then does.
                notifyItemChanged(getLayoutPosition());
                listener.onMarkAsRead(notifications.get(getLayoutPosition()-1), getLayoutPosition());
            } else {
                // Any other click comes from the content view, the only other view given this
                // listener.
                listener.onNotificationClick(notifications.get(getLayoutPosition()-1), getLayoutPosition());
            }
        }

         void bind(@NonNull Notification notification) {
            ImageLoader.getInstance().displayImage(notification.getImage(), imageView);
            titleView.setText(notification.getSpannedMessage());
            // Prefixes the creation date, formatted with the adapter's pattern, with a bullet and
            // a space.
            descriptionView.setText("\u2022 " + dateFormat.format(notification.getCreatedAt()));
            unreadIndicator.setVisibility(notification.isRead() ? View.GONE : View.VISIBLE);
            // The type must be non-null, because switching on a null string throws
            // NullPointerException.
            int iconRes = iconForType(notification.getType());
            if (iconRes == -1) {
                typeIcon.setVisibility(View.GONE);
            } else {
                // Each bind loads the drawable again from resources before tinting it with the
                // accent colour.
                Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), iconRes, null);
                Theme.tintDrawable(drawable, accentColor);
                typeIcon.setImageDrawable(drawable);
                typeIcon.setVisibility(View.VISIBLE);
            }
            // Keeps the read flag as a Boolean tag on the content view, matching the unread dot
            // set above.
            contentView.setTag(notification.isRead());
        }

        @DrawableRes
        private int iconForType(@NonNull String type) {
            // Several types share one icon, and -1 means no icon, which makes bind hide the icon
            // view. For example, "group_invited" gets the same icon as "group_posted", and an
            // unlisted type gets none.
            switch (type) {
                case "announcement_post":
                    return R.drawable.icn_annoucements_selected;
                case "activity_mentioned":
                case "announcement_mentioned":
                    return R.drawable.icn_mentions_selected;
                case "activity_commented_commented":
                case "activity_commented":
                case "announcement_commented":
                    return R.drawable.icn_activities_selected;
                case "activity_liked":
                case "activity_liked_commented":
                case "announcement_liked":
                case "activity_followed_liked":
                case "activity_followed_commented":
                case "announcement_followed_liked":
                    return R.drawable.like_search_tab;
                case "group_posted":
                case "group_invited":
                case "group_compulsory_added":
                case "announcement_demoted":
                case "group_promoted":
                case "group_demoted":
                    return R.drawable.search_direction;
                case "poll_group_created":
                case "poll_user_created":
                case "poll_announcement_created":
                    return R.drawable.icn_poll;
                case "activity_report_created":
                    return R.drawable.icn_report;
                default:
                    return -1;
            }
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {

        final TextView sectionTitle;

        SectionViewHolder(View view) {
            super(view);

            sectionTitle = view.findViewById(R.id.section_name);
        }

        void bind(@NonNull String[] sections) {
            // An empty key array means no filter, so the header shows the all-notifications title.
            if (sections.length == 0) {
                sectionTitle.setText(R.string.notification_tab_all);
                return;
            }
            // Keys are checked in a fixed order and the first match wins, so an array holding both
            // "activity_mentioned" and "group_posted" shows the mention title. When no key
            // matches, the title text is left as it was.
            List<String> sectionList = Arrays.asList(sections);
            if (sectionList.contains("announcement_post")) {
                sectionTitle.setText(R.string.announcements);
            } else if (sectionList.contains("activity_mentioned")) {
                sectionTitle.setText(R.string.notification_tab_mention);
            } else if (sectionList.contains("activity_commented")) {
                sectionTitle.setText(R.string.notifiction_tab_comment_like);
            } else if (sectionList.contains("group_posted")) {
                sectionTitle.setText(R.string.group_list_bar);
            }
        }
    }
}
