/*
 * Shows one tab of notifications, optionally limited to a set of type strings, and forwards badge
 * counts, messages and completion to whichever host holds the tabs. onViewCreated puts a loading
 * adapter in the list and calls the NotificationManager with mode 0 and this fragment as callback.
 * onLoaded swaps in a NotificationAdapter on the first real batch and wires the scroll and row
 * listeners. A broadcast receiver registered in onViewCreated and unregistered in onDestroy shows
 * the indicator when a matching notification arrives, and tapping the indicator scrolls to the top
 * and reloads.
 */
package app.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import b.g.a.k;

import app.feed.LoadingAdapter;
import app.feed.NotificationAdapter;
import app.profile.NotificationsFragment;
import app.social.NotificationManager;

import java.util.Arrays;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Notification;
import zalnovel.model.Theme;
import zalnovel.ui.activity.NewNotificationActivity;
import zalnovel.ui.activity.PostsActivity;

public class NotificationListFragment extends Fragment
        implements NotificationManager.BatchCallback, NotificationAdapter.NotificationActionListener, SwipeRefreshLayout.OnRefreshListener,
        NotificationManager.CountCallback, NotificationManager.MessageCallback, NotificationManager.CompletionCallback {

    /**
     * list and indicator are read directly by IndicatorScrollListener and ScrollTopClickListener;
     * the indicator's tag is kept at 0 or 1.
     */
    RecyclerView list;
    NotificationManager loader;
    /**
     * Type filter from the arguments; an empty array means every type, both for the loader and for
     * matching broadcasts.
     */
    String[] types;
    SwipeRefreshLayout refreshLayout;
    View indicator;
    private NewNotificationReceiver newNotificationReceiver;
    /**
     * These listeners hold this fragment and read its fields when they fire, so they work only
     * once onCreateView has set list and indicator.
     */
    private k.a_2 swipeCallback = new NotificationSwipeCallback(this);
    private RecyclerView.OnScrollListener scrollListener = new IndicatorScrollListener(this);
    private View.OnClickListener indicatorClickListener = new ScrollTopClickListener(this);

    private void registerNewNotificationReceiver() {
        // One receiver instance is created and reused by later register calls.
        if (newNotificationReceiver == null) {
            newNotificationReceiver = new NewNotificationReceiver();
        }
        getActivity().registerReceiver(newNotificationReceiver, new IntentFilter("zalnovel.extras.NEW_NOTIFICATION"));
    }

    private void unregisterNewNotificationReceiver() {
        if (newNotificationReceiver != null) {
            // unregisterReceiver throws when the receiver is not currently registered, for example
            // if onViewCreated never ran; that exception is swallowed.
            try {
                getActivity().unregisterReceiver(newNotificationReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onComplete() {
        // Asks the tab host to refresh: the activity itself when it is a NewNotificationActivity,
        // otherwise a NotificationsFragment found by its class-name tag inside a live
        // PostsActivity; any other host is left alone.
        if (getActivity() != null && (getActivity() instanceof NewNotificationActivity)) {
            ((NewNotificationActivity) getActivity()).refreshTabFragments();
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof PostsActivity) {
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName());
                if (fragment != null && fragment instanceof NotificationsFragment) {
                    ((NotificationsFragment) fragment).refreshTabFragments();
                }
            }
        }
    }

    public void reloadNotifications() {
        // Must run after onViewCreated, since loader and types are created there.
        loader.markIdsRead(getContext(), types, this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_notification, container, false);
        list = view.findViewById(R.id.notification_list);
        refreshLayout = view.findViewById(R.id.refresh_notifications);
        indicator = view.findViewById(R.id.new_notifications_indicator);
        Theme theme = SessionManager.getTheme(getContext());
        if (theme != null) {
            Theme.tintDrawable(indicator.getBackground(), theme.getPrimary());
            ViewCompat.setBackground(indicator, indicator.getBackground());
        }
        // Tag 0 means nothing is pending; IndicatorScrollListener changes visibility only while
        // the tag is 1.
        indicator.setTag(0);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onDestroy() {
        unregisterNewNotificationReceiver();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The pending flag is cleared before reloading so the scroll listener stops re-showing the
        // indicator; mode 0 makes onLoaded replace the list.
        indicator.setTag(0);
        indicator.setVisibility(View.GONE);
        loader.markIdsReadForCount(getContext(), 0, types, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The loading adapter stays until the first onLoaded, and both onLoaded and the receiver
        // test for it to tell whether real data is shown.
        list.setAdapter(LoadingAdapter.createNotificationLoading());
        loader = new NotificationManager();
        // newInstance omits this key for a null or empty array, so both cases become an empty
        // array here.
        types = getArguments().getStringArray("zalnovel.notification.extras.NOTIFICATION_TYPE");
        if (types == null) {
            types = new String[0];
        }
        loader.markIdsReadForCount(getContext(), 0, types, this);
        refreshLayout.setOnRefreshListener(this);
        indicator.setOnClickListener(indicatorClickListener);
        // Registered with the activity and unregistered only in onDestroy, so broadcasts still
        // arrive while the view is off screen.
        registerNewNotificationReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, hence the list check; marking read waits
        // until a NotificationAdapter is in place.
        if (isVisibleToUser && list != null && list.getAdapter() != null && list.getAdapter() instanceof NotificationAdapter) {
            loader.markAllAsRead(((NotificationAdapter) list.getAdapter()).getNotifications(), getContext(), this);
        }
    }

    @Override
    public void onNotificationClick(@NonNull Notification notification, int position) {
        NewNotificationActivity.trackNotificationClick(getContext(), notification);
        // After a successful open the host activity is finished unless it is a PostsActivity.
        if (NotificationManager.openNotification(getContext(), notification)) {
            if (!(getActivity() instanceof PostsActivity)) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onMarkAsRead(@NonNull Notification notification, int position) {
        NotificationManager.markAsRead(getContext(), notification, this);
    }

    @Override
    public void onLoaded(@NonNull List<Notification> notifications, int mode) {
        // Callbacks can arrive after the activity is finishing or gone; the guard skips all UI
        // work then.
        if (getActivity() != null && !getActivity().isFinishing()) {
            refreshLayout.setRefreshing(false);
            // A null or loading adapter means this is the first real batch, so the adapter is
            // built and listeners attached once; later batches replace the contents for mode 0 and
            // append for any non-zero mode.
            if (list.getAdapter() != null && !(list.getAdapter() instanceof LoadingAdapter)) {
                if (mode == 0) {
                    ((NotificationAdapter) list.getAdapter()).replaceNotifications(notifications);
                } else {
                    ((NotificationAdapter) list.getAdapter()).addNotifications(notifications);
                }
            } else {
                NotificationAdapter adapter = new NotificationAdapter(getContext(), notifications, types, this);
                list.setAdapter(adapter);
                list.addOnScrollListener(new PickerScrollListener(this, (LinearLayoutManager) list.getLayoutManager()));
                list.addOnScrollListener(scrollListener);
                // Attached only in the first-load branch, so the same list never gets a second
                // instance with swipeCallback.
                new k(swipeCallback).attachToRecyclerView(list);
            }
            // Only a tab visible to the user marks the batch read; a hidden tab does it later in
            // setUserVisibleHint.
            if (getUserVisibleHint()) {
                loader.markAllAsRead(notifications, getContext(), this);
            }
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The badge goes to this fragment's TAB_POSITION; unlike onComplete and onMessage, the
            // else branch looks for NotificationsFragment in any host activity, not only a
            // PostsActivity.
            if (getActivity() instanceof NewNotificationActivity) {
                ((NewNotificationActivity) getActivity()).updateTabBadge(getArguments().getInt("zalnovel.notification.extras.TAB_POSITION"), count);
            } else {
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName());
                if (fragment != null && fragment instanceof NotificationsFragment) {
                    ((NotificationsFragment) fragment).setTabBadge(getArguments().getInt("zalnovel.notification.extras.TAB_POSITION"), count);
                }
            }
        }
    }

    @Override
    public void onMessage(@NonNull String message) {
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof NewNotificationActivity) {
            ((NewNotificationActivity) getActivity()).sendTabMessage(getArguments().getInt("zalnovel.notification.extras.TAB_POSITION"), message);
        } else {
            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof PostsActivity) {
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(NotificationsFragment.class.getName());
                if (fragment != null && fragment instanceof NotificationsFragment) {
                    ((NotificationsFragment) fragment).updateTabFragments(getArguments().getInt("zalnovel.notification.extras.TAB_POSITION"), message);
                }
            }
        }
    }

    public static NotificationListFragment newInstance(int tabPosition, @Nullable String[] type) {
        Bundle bundle = new Bundle();
        // An absent key later reads as null, which onViewCreated turns into the all-types empty
        // array.
        if (type != null && type.length > 0) {
            bundle.putStringArray("zalnovel.notification.extras.NOTIFICATION_TYPE", type);
        }
        bundle.putInt("zalnovel.notification.extras.TAB_POSITION", tabPosition);

        NotificationListFragment fragment = new NotificationListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    public void filterByType(@NonNull String type) {
        // Does nothing until the first real batch has replaced the loading adapter.
        if (list.getAdapter() != null && list.getAdapter() instanceof NotificationAdapter) {
            ((NotificationAdapter) list.getAdapter()).filterByType(type);
        }
    }

    @Override
    public void onFailed(int mode) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Repeats the request with the failed mode, so a failed non-zero load is retried as
            // such rather than as a full reload.
            loader.markIdsReadForCount(getContext(), mode, types, this);
        }
    }

    class NewNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until real data is shown. With types {"comment"}, a broadcast typed "like"
            // is dropped; with an empty types array any broadcast sets tag 1 and shows the
            // indicator.
            if (list.getAdapter() != null && !(list.getAdapter() instanceof LoadingAdapter)) {
                String notificationType = intent.getStringExtra("zalnovel.extras.NOTIFICATION_TYPE");
                if (types.length == 0 || Arrays.asList(types).contains(notificationType)) {
                    indicator.setTag(1);
                    indicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
