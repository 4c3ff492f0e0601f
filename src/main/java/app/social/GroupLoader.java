package app.social;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ApiClient;
import app.api.ApplicationApi;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Application;
import zalnovel.model.ApplicationList;
import zalnovel.model.ItemList;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;

/**
 * Loads application groups (categories) from the remote API
 * and toggles favorite state for individual applications.
 *
 * The result list is prepared already grouped (one Text outcome per category
 * followed by its Value outcomes) so the UI layer can render it directly.
 */
public class GroupLoader {

    /**
     * Interface used to deliver toggle result.
     */
    public interface ToggleCallback {
        void onToggled(Application application);

    }

    /**
     * Fetches all application categories and prepares a flat list of
     * {@link Outcome} items ready to be rendered.
     *
     * @param context The current {@link Context}.
     * @return A list of {@link Outcome} entries.
     */
    public static List<Outcome> loadGroups(@NonNull Context context) {
        try {
            JacksonConverterFactory converterFactory = JacksonConverterFactory
                    .create(JsonMapper.getInstance());
            ApplicationApi service = ApiClient.createService(ApplicationApi.class, context, converterFactory);
            Call<ItemList<ApplicationList>> call = service.getCategories();
            Response<ItemList<ApplicationList>> response = call.execute();
            // A non-success status throws to reach the catch and return an empty list.
            if (response != null && response.isSuccessful()) {
                if (response.isSuccessful()) {
                    List<Outcome> outcomes = new ArrayList<>();
                    ItemList<ApplicationList> data = response.body();
                    // Copies the item array into a list; a null items array would throw
                    // NullPointerException, which is not caught.
                    ArrayList<ApplicationList> applications = new ArrayList<>(
                            Arrays.asList(data.getItems()));
                    // For each category one text row is added, then one value row per application.
                    // Example: two categories with 3 and 2 apps give 7 rows.
                    for (ApplicationList list : applications) {
                        TextOutcome category = new TextOutcome(list.getName());
                        outcomes.add(category);
                        for (Application app : list.getApplications()) {
                            ValueOutcome value = new ValueOutcome(app, 1);
                            outcomes.add(value);
                        }
                    }
                    return outcomes;
                }
            } else {
                throw new IOException();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return new ArrayList<>(0);
    }

    /**
     * Toggles the favorite state of an application and synchronizes the
     * change with the server. Updates are performed optimistically; if the
     * server rejects the request the local state is rolled back.
     *
     * @param context The current {@link Context}.
     * @param item The application whose favorite state should be toggled.
     * @param callback Callback to receive toggle result.
     */
    public static void toggleGroup(@NonNull Context context, @NonNull Application item,
                                   @NonNull final ToggleCallback callback) {
        // Flipped on the caller's thread before the request, so the UI sees the new state at once.
        item.setFavorite(!item.isFavorite());
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                Response<?> response;
                // The request follows the already flipped flag: becoming favorite adds it,
                // otherwise removes it.
                if (item.isFavorite()) {
                    ApplicationApi service = ApiClient.createService(ApplicationApi.class, context);
                    response = service.addFavorite( item.getId()).execute();
                } else {
                    ApplicationApi service = ApiClient.createService(ApplicationApi.class, context);
                    response = service.removeFavorite( item.getId()).execute();
                }
                // On rejection the flag is flipped back to its original value.
                if (!response.isSuccessful()) {
                    item.setFavorite(!item.isFavorite());
                }
            } catch (Exception e) {
                Logger.logException(e);
                item.setFavorite(!item.isFavorite());
            }
            // Runs on the worker thread; after an exception the flag is also flipped back.
            callback.onToggled(item);
        });
    }

}
