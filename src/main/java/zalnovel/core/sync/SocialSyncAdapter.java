/*
 * Runs a background sync pass for the signed-in user. It first downloads and stores the current
 * user, and only when that succeeds does it run the other steps in a fixed order: permissions, the
 * group download, user tags and analytics identity, the default tag, the notification count, the
 * theme and the network list. Each step is a thin call into a repository or loader that receives
 * the adapter's context. SocialSyncService creates a single instance and gives its binder to the
 * sync framework, which calls onPerformSync.
 */
package zalnovel.core.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import androidx.annotation.NonNull;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.NetworkApi;
import app.api.UserApi;
import app.sync.ThemeNetworkSync;
import app.sync.UserSync;
import app.social.GroupRepository;
import app.social.NotificationManager;
import app.social.PermissionLoader;
import app.social.ThemeLoader;
import app.social.UserRepository;
import app.util.AccountLogout;
import app.util.AnalyticsTracker;
import app.util.JsonMapper;
import app.util.Logger;

import zalnovel.core.SessionManager;
import zalnovel.model.Network;
import zalnovel.model.User;

import retrofit2.Response;

import java.io.IOException;

public class SocialSyncAdapter extends AbstractThreadedSyncAdapter {

    public SocialSyncAdapter(Context context) {
        // The framework initializes the adapter on its own and runs one sync pass at a time rather
        // than parallel passes per account.
        super(context, true, false);
    }

    /**
     * Returns the saved user, or null in every failure case: a missing or unsuccessful response,
     * an exception from the call, or an exception while saving. The IOException thrown for a
     * non-success status is caught at once, so it also ends in null.
     */
    private User fetchCurrentUser(){
        try {
            Response<ResponseBody> response = ApiClient.createService(UserApi.class, getContext()).getCurrentUser().execute();
            if(response != null && response.isSuccessful()) {
                // The response body is handed as a stream to the saver, which stores and returns the
                // user.
                return UserSync.saveUser(response.body().byteStream(), getContext(), JsonMapper.getInstance());
            } else {
                throw new IOException("User/me fail");
            }
        } catch(Exception ignore) {}
        return null;
    }

    private void syncNetworks(){
        try {
            // The network list is requested from its own fixed host and decoded with a Jackson
            // converter built on the shared JsonMapper.
            Response<ResponseBody> response = ApiClient
                .createService(NetworkApi.class, getContext(), retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()), "https://p-app.example/")
                .getNetworks()
                .execute();

            if(response != null && response.isSuccessful()) {
                ThemeNetworkSync.syncNetworks(
                        response.body().byteStream(),
                        getContext().getContentResolver(),
                        JsonMapper.getInstance()
                );
            } else {
                throw new IOException("Networks sync fail");
            }
        } catch(Exception e){
            Logger.logException(e);
        }
    }

    private void syncActivities(@NonNull User user){
        GroupRepository.downloadAsync(getContext(), user.getRemoteId(), -1, null);
    }

    private void syncLikes(){
        UserRepository.syncDefaultTag(getContext());
    }

    private void syncFiles() {
        ThemeLoader.loadThemeForCurrentNetwork(getContext());
    }

    private void syncSchedules(){
        PermissionLoader.loadPermissions(getContext());
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        Logger.logDebug("[SBSyncAdapter] Starting sync");

        // A null user skips every other step, and the two debug lines still bracket the pass.
        User currentUser = fetchCurrentUser();
        if(currentUser != null) {
            syncSchedules();
            syncActivities(currentUser);
            syncUserData(currentUser);
            syncLikes();
            syncGroups();
            syncFiles();
            syncNetworks();
        }

        Logger.logDebug("[SBSyncAdapter] Finish sync");
    }

    private void syncGroups(){
        NotificationManager.refreshCount(getContext());
    }

    /**
     * Definir o username do usuário no firebase crashlytics
     */
    public static void setCrashlyticsUser(@NonNull User user) {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setUserId(user.getUsername());
    }

    private void syncUserData(@NonNull User user) {
        //Atualizar as tags de filtro
        AccountLogout.sendUsernameTag(user);

        //Análises do Google
        Network currentNetwork = SessionManager.getNetwork(getContext());
        // Analytics tracking needs a current network from the session. Without one, only the
        // username tag and the Crashlytics id are set.
        if(currentNetwork != null) {
            AnalyticsTracker.trackUser(getContext(), user, currentNetwork);
        }

        //Definir o usuário do crashlytics
        setCrashlyticsUser(user);
    }
}
