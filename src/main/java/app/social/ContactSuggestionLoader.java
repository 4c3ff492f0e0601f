/*
 * Background job that fetches a profile's messenger contacts and hands the outcome to the main
 * thread. It calls the profile API synchronously, filters the contacts with
 * ContactSuggestions.filterValidContacts, and posts a ListDeliverTask when any contacts remain.
 * Any exception ends in a posted EmptyDeliverTask, including the ones the method throws itself for
 * an unsuccessful response or an empty list.
 */
package app.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.api.ApiClient;
import app.api.ProfileFastApi;
import app.util.JsonMapper;
import app.util.Logger;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.MessengerInfo;
import zalnovel.model.UserMessenger;

class ContactSuggestionLoader implements Runnable {
    final Context context;
    final int itemId;
    final ContactSuggestions.SuggestionCallback callback;

    ContactSuggestionLoader(Context context, int itemId, ContactSuggestions.SuggestionCallback callback) {
        this.context = context;
        this.itemId = itemId;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ProfileFastApi api = ApiClient.createService(ProfileFastApi.class, context, JacksonConverterFactory.create(JsonMapper.getInstance()));
            // execute() blocks, so run must stay off the main thread;
            // ContactSuggestions.loadContacts gives it its own executor.
            Response<MessengerInfo> response = api.getFastProfile(itemId).execute();
            if (response != null && response.isSuccessful()) {
                List<UserMessenger> messengers = ContactSuggestions.filterValidContacts(response.body().getMessengers());
                if (!messengers.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new ListDeliverTask(this, messengers));
                    return;
                }
                // An empty filtered list is routed into the same catch as a failed request, so
                // both cases reach the empty delivery.
                throw new IllegalStateException();
            }
            throw new IOException();
        } catch (Exception ex) {
            Logger.logException(ex);
            ex.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new EmptyDeliverTask(this));
        }
    }
}
