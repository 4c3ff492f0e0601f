package app.social;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ApiClient;
import app.api.UserApi;
import zalnovel.api.dto.PagedResponse;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.core.SessionManager;

/**
 * Loads the set of permission tags granted to the current session and
 * stores it in {@link SessionManager}. Loading blocks and must be called
 * off the main thread.
 */
public class PermissionLoader {

    /**
     * Downloads the permissions associated with the current session and
     * stores them in the global permission registry.
     *
     * @param context Application/Activity context (must not be null).
     */
    public static void loadPermissions(@NonNull Context context) {
        // Blocking call; any failure leaves the stored permissions unchanged.
        try {
            JacksonConverterFactory converterFactory = JacksonConverterFactory
                    .create(JsonMapper.getInstance());
            UserApi service = ApiClient
                    .createService(UserApi.class, context,
                            converterFactory);

            Call<PagedResponse<String>> call = service.permissions();
            Response<PagedResponse<String>> response = call.execute();
            if (response != null && response.isSuccessful()) {
                SessionManager.setPermissions(response.body().getItems());
            } else {
                throw new IOException();
            }
        } catch (Exception e) {
            // Ignore failure: previously loaded permissions (if any) remain in effect.
        }
    }

    /**
     * Convenience helper that checks whether the loaded permission set
     * contains the supplied key.
     */
    public static boolean hasPermission(@NonNull String authority) {
        java.util.Set<String> permissions = SessionManager.getPermissions();
        // Checks whatever SessionManager holds, so it reflects the last successful load.
        return permissions.contains(authority);
    }

}
