/*
 * Logs the user out by stopping sync for the account, clearing stored preferences, app data, the
 * notification count, WebView cookies, the listed model tables, and finally the session theme and
 * cache, in that order. The other static helpers request an expedited manual sync for the first
 * account of the app's type, register the username tag for push notifications, and find a
 * network's list index by URL.
 */
package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.onesignal.OneSignal;

import app.social.NotificationManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zalnovel.core.SessionManager;
import zalnovel.model.Attachment;
import zalnovel.model.BaseModel;
import zalnovel.model.Comment;
import zalnovel.model.Draft;
import zalnovel.model.GroupDefault;
import zalnovel.model.Like;
import zalnovel.model.Network;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.model.UserNetwork;
import zalnovel.model.ViewCount;

public class AccountLogout {

    // Encontra o índice de uma network na lista a partir de sua URL
    @Deprecated
    public static int indexOfNetwork(List<Network> list, String url) {
        // Linear scan comparing each network's URL with equals; the first match wins, and an empty
        // list or no match gives -1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUrl().equals(url)) {
                return i;
            }
        }

        return -1;
    }

    public static void requestAccountSync(Context ctx) {
        AccountManager am = AccountManager.get(ctx);
        Account[] accounts = am.getAccountsByType("zalnovel.barbosasm");

        // Only the first account of the type is synced; with no such account nothing happens.
        if (accounts.length > 0) {
            requestSync(accounts[0]);
        }
    }

    private static void requestSync(Account newAccount) {
        Bundle bundle = new Bundle();
        // The manual and expedited extras ask the sync framework to run this sync now rather than
        // on its own schedule.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(newAccount, "zalnovel.barbosasm", bundle);
    }

    public static void sendUsernameTag(User user) {
        OneSignal.setSubscription(true);

        try {
            JSONObject tags = new JSONObject();
            // TextUtils.isEmpty covers both a null and an empty username; either case sends the
            // email as the tag value instead.
            tags.put("username", TextUtils.isEmpty(user.getUsername()) ? user.getEmail() : user.getUsername());
            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void logout(Context context, Account account) {
        if (account != null) {
            ContentResolver.cancelSync(account, "zalnovel.barbosasm");

            try {
                // Pauses 200 ms after cancelling the sync, before any local data is wiped; an
                // interrupt only ends the pause early.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }

        BackgroundExecutor.startInitTask();

        SharedPreferences preferences = context.getSharedPreferences("prefs_controls", Context.MODE_PRIVATE);
        preferences.edit().clear().commit();

        // Reseta dados
        AppDataReset.reset(context);

        NotificationManager.clearCount(context);

        // Reseta a sessao
        WebLoginController.clearCookies(context);

        try {
            // All truncations share one transaction: if any of them throws,
            // setTransactionSuccessful is skipped and endTransaction in finally closes the
            // transaction without marking it successful.
            ActiveAndroid.beginTransaction();
            BaseModel.truncate(Attachment.class);
            BaseModel.truncate(Comment.class);
            BaseModel.truncate(GroupDefault.class);
            BaseModel.truncate(Like.class);
            BaseModel.truncate(Network.class);
            BaseModel.truncate(Post.class);
            BaseModel.truncate(Theme.class);
            BaseModel.truncate(User.class);
            BaseModel.truncate(UserNetwork.class);
            BaseModel.truncate(ViewCount.class);
            BaseModel.truncate(Draft.class);

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            ActiveAndroid.endTransaction();
        }

        SessionManager.storeTheme(null, true);
        SessionManager.clearCache(context);
    }
}
