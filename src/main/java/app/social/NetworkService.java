/*
 * Fetches and stores networks and the network origin from the server, and looks up stored networks
 * by remote id. syncNetworks and loadNetworks both fetch the raw network list and pass its byte
 * stream to ThemeNetworkSync.syncNetworks, which returns the parsed networks; syncNetworks then
 * makes the first one the current network, while loadNetworks hands the list to a callback on the
 * main thread. saveNetworkOrigin stores the fetched NetworkOrigin, the data NetworkResolver reads
 * later.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.query.Select;

import okhttp3.ResponseBody;

import app.api.ApiClient;
import app.api.NetworkApi2;
import app.sync.ThemeNetworkSync;
import app.util.GsonProvider;
import app.util.JsonMapper;
import app.util.Logger;
import zalnovel.core.SessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import retrofit2.Response;

import zalnovel.model.Network;
import zalnovel.model.NetworkOrigin;

public class NetworkService {

    public interface NetworkListCallback {
        void onLoaded(@NonNull ArrayList<Network> networks);

        void onFailure(int code);
    }

    public interface SuccessCallback {
        void onResult(boolean success);
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * A null id returns null without a query; otherwise executeSingle gives the first stored row
     * with that remote id, or null when none exists.
     */
    public static Network findNetworkByRemoteId(String networkId) {
        if (networkId != null) {
            return new Select().from(Network.class)
                    .where("remoteId = ?", networkId)
                    .executeSingle();
        }
        return null;
    }

    /**
     * Gson-converted service used by the calls that read the raw ResponseBody.
     */
    private static NetworkApi2 networkApi(Context context) {
        return ApiClient.createService(NetworkApi2.class, context,
                retrofit2.converter.gson.GsonConverterFactory.create(GsonProvider.getGson()),
                "https://api.platform.example/");
    }

    /**
     * The callback runs in finally, so it fires once whether the request succeeded, returned
     * non-2xx or threw, and it runs on the worker thread rather than the main thread.
     */
    public static void syncNetworks(@NonNull Context context, @Nullable DoneCallback callback) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                Response<ResponseBody> response = networkApi(context).getNetworks().execute();
                if (response.isSuccessful()) {
                    ArrayList<Network> networks = ThemeNetworkSync.syncNetworks(
                            response.body().byteStream(),
                            context.getContentResolver(),
                            JsonMapper.getInstance());
                    // Only the first returned network becomes current; an empty list leaves the
                    // current URL unchanged.
                    if (networks.size() > 0) {
                        SessionManager.setCurrentNetworkUrl(context, networks.get(0).getUrl());
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * Reports on the main thread; a null response, non-2xx status or null body (which fails in
     * save) all give false.
     */
    public static void saveNetworkOrigin(@NonNull Context context, @NonNull SuccessCallback callback) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Response<NetworkOrigin> response = ApiClient.createService(NetworkApi2.class, context,
                                retrofit2.converter.jackson.JacksonConverterFactory.create(JsonMapper.getInstance()),
                                "https://api.platform.example/")
                        .getNetworkOrigin().execute();
                if (response == null || !response.isSuccessful()) {
                    throw new IOException();
                }
                response.body().save();
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(true));
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false));
            }
        });
    }

    /**
     * Unlike syncNetworks, this does not change the current network URL.
     */
    public static void loadNetworks(@NonNull Context context, @NonNull NetworkListCallback callback) {
        Executors.newCachedThreadPool().execute(() -> {
            try {
                Response<ResponseBody> response = networkApi(context).getNetworks().execute();
                if (response != null && response.isSuccessful()) {
                    ArrayList<Network> networks = ThemeNetworkSync.syncNetworks(
                            response.body().byteStream(),
                            context.getContentResolver(),
                            JsonMapper.getInstance());
                    notifyNetworks(networks, callback);
                } else {
                    // A non-2xx reply reports its HTTP status; a null response fails inside this
                    // branch and ends in the catch, reported as -1.
                    notifyNetworksError(response.code(), callback);
                }
            } catch (Exception e) {
                Logger.logException(e);
                notifyNetworksError(-1, callback);
            }
        });
    }

    private static void notifyNetworks(@NonNull ArrayList<Network> networks,
                                       @NonNull NetworkListCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(networks));
    }

    private static void notifyNetworksError(int code, @NonNull NetworkListCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(code));
    }
}
