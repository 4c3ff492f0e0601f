/*
 * Side menu that shows the signed-in user's avatar and name above a list of permission-dependent
 * entries, and handles sign-out. onViewCreated shows the session's cached user. With none, it
 * loads one in the background, and the result returns through onUser or onError, which reuse
 * showUser or offer a retry. The menu list is built once per view, and the click handler maps each
 * position back to that same list. The exit entry removes the device account, then hands off to
 * AccountRemovalTask, which logs out and restarts the app.
 */
package app.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;

import app.social.UserRepository;
import app.social.PermissionLoader;
import app.feed.MenuAdapter;
import app.util.AppDataReset;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.MenuEntry;
import zalnovel.model.User;
import zalnovel.ui.activity.AppsActivity;
import zalnovel.ui.activity.MemberListActivity;
import zalnovel.ui.activity.PageListActivity;
import zalnovel.ui.activity.PollListActivity;
import zalnovel.ui.activity.UserProfileActivity;

public class UserMenuFragment extends Fragment implements UserRepository.UserLoadCallback, View.OnClickListener {

    /**
     * Package-visible so AvatarLoadListener can set the loaded image.
     */
    ImageView avatarView;
    private TextView displayNameView;
    private LinearLayout fieldsContainer;
    /**
     * Null until a user is shown; the profile button and loadProfile both check it.
     */
    private User user;

    private void loadAvatar(@Nullable String avatarUrl) {
        if (getActivity() != null && !getActivity().isFinishing()) {

            // An empty or null URL leaves the avatar view as the layout set it.
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The listener holds this fragment and sets avatarView once the image loads.
                ImageLoader.getInstance().loadImage(avatarUrl, new AvatarLoadListener(UserMenuFragment.this));
            }
        }
    }

    /**
     * Polls and members come first and exit last. The permission-gated entries fall between in
     * this order, so positions shift with permissions.
     */
    private List<MenuEntry> buildMenuItems() {
        List<MenuEntry> entries = new ArrayList<>();
        entries.add(new MenuEntry(R.id.polls, getString(R.string.poll_menu_item_title), R.drawable.polls));
        entries.add(new MenuEntry(R.id.members, getString(R.string.members_button), R.drawable.members));

        if (PermissionLoader.hasPermission("menu.pages"))
            entries.add(new MenuEntry(R.id.pages, getString(R.string.pages_button), R.drawable.pages_icon));

        if (PermissionLoader.hasPermission("application.view"))
            entries.add(new MenuEntry(R.id.apps, getString(R.string.apps), R.drawable.baseline_apps_black_24dp));

        if (PermissionLoader.hasPermission("hr_bot.tab")) {
            // This entry's title comes from AppDataReset for the current context rather than from
            // a string resource.
            String title = AppDataReset.getResetLabel(getContext());
            entries.add(new MenuEntry(R.id.hrbot, title, R.drawable.ic_hr_bot));
        }
        entries.add(new MenuEntry(R.id.exit, getString(R.string.exit), R.drawable.exit_button));
        return entries;
    }

    private void loadProfile(){
        // Skips the fetch once a user is held. The result comes back through onUser or onError.
        if (user == null)
            UserRepository.loadUserSilently(getContext(), true, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.adapter_new_menu_user_profile, container, false);
        fieldsContainer = v.findViewById(R.id.user_fields);
        avatarView = v.findViewById(R.id.user_avatar);
        ListView menuList = v.findViewById(R.id.new_menu_item_list);
        displayNameView = v.findViewById(R.id.user_display_name);
        RelativeLayout myAccount = v.findViewById(R.id.button_my_profile);
        // Uses the held user, so a tap before any user is known does nothing.
        myAccount.setOnClickListener(view -> {
            int id = view.getId();
            if (id == R.id.button_my_profile && user != null)
                UserProfileActivity.startById(getContext(), user.getRemoteId());
        });
        List<MenuEntry> menuItems = buildMenuItems();
        menuList.setAdapter(new MenuAdapter(getContext(), menuItems));
        menuList.setOnItemClickListener((parent, view, position, id) -> {
            // menuItems is the list given to the adapter, so position and id stay in step
            // whichever entries were included.
            MenuEntry menuItem = menuItems.get(position);
            switch (menuItem.getId()) {
                case R.id.polls:
                    PollListActivity.start(getContext());
                    break;
                case R.id.members:
                    MemberListActivity.start(getContext());
                    break;
                case R.id.pages:
                    PageListActivity.start(getContext());
                    break;
                case R.id.rocketchat:
                    openMessenger("https://go.rocket.chat/auth?host=https://chat.example");
                    break;
                case R.id.exit:
                    removeAccount();
                    break;
                case R.id.hrbot:
                    AppDataReset.reset(getContext());
                    break;
                case R.id.apps:
                    AppsActivity.start(getContext());
                    break;
                default:
                    //nothing to do at that moment
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null session user makes showUser start the background load instead.
        showUser(SessionManager.getCurrentUser(getContext()));
    }


    public void showUser(@Nullable User user) {

        if (user == null) {
            loadProfile();
            return;
        }

        this.user = user;
        // Asks the activity to rebuild its options menu now that a user is held.
        getActivity().supportInvalidateOptionsMenu();
        loadAvatar(user.getPhoto());
        displayNameView.setText(user.getDisplayName());
    }

    @Override
    public void onUser(@NonNull User user) {
        // The load may finish after the screen is gone; the user is then dropped.
        if (getActivity() == null || getActivity().isFinishing()) return;
        showUser(user);
    }

    @Override
    public void onError(int what, @Nullable String message) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        // The indefinite snackbar stays until retry is tapped. Retry reruns loadProfile, and since
        // user is still null, a new fetch starts.
        Snackbar.make(getView(), R.string.error_title, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> loadProfile()).show();
    }

    private void removeAccount() {
        AccountManager accountManager = AccountManager.get(getContext());
        // Only the first account of this type is removed; with none, nothing happens.
        Account[] accounts = accountManager.getAccountsByType("zalnovel.barbosasm");

        if (accounts.length > 0) {
            final Account account = accounts[0];
            if (account != null) {
                // API 22 and up use the overload taking an Activity and returning a Bundle; older
                // versions use the Boolean one. Either way the callback goes on to deleteAccount
                // without reading the future, and a null handler runs it on the main thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccount(account, getActivity(), new AccountManagerCallback<Bundle>() {
                        @Override
                        public void run(AccountManagerFuture<Bundle> future) {
                            deleteAccount(account);
                        }
                    }, null);
                } else {
                    accountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(AccountManagerFuture<Boolean> future) {
                            deleteAccount(account);
                        }
                    }, null);

                }

            }

        }
    }
    private void deleteAccount(Account account) {
        // Push subscription is switched off before the logout task starts.
        OneSignal.setSubscription(false);
        // Executes on a fresh cached thread pool, not AsyncTask's shared serial executor.
        new AccountRemovalTask(this, account).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void openMessenger(String url){
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Checks that an app can handle the link; without one, it only logs.
        if (myIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(myIntent);
        } else {
            Logger.logDebug("****************** Message that not installed messenger client ****************** ");
        }
    }
    @Override
    public void onClick(View view) {

    }

}
