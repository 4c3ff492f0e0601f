/*
 * Entry point for loading a profile's messenger contact suggestions and formatting their message
 * templates. loadContacts starts a ContactSuggestionLoader on a new single-thread executor. That
 * loader applies filterValidContacts to the API result and posts its outcome to the main looper.
 */
package app.social;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.model.UserMessenger;

public class ContactSuggestions {

    // Drops entries without a messenger value or without a message template.
    static List<UserMessenger> filterValidContacts(@Nullable List<UserMessenger> contacts) {
        // A null input yields an immutable empty list. Otherwise entries are removed in place from
        // the caller's list, and that same list is returned.
        if (contacts == null) return Collections.emptyList();
        Iterator<UserMessenger> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            UserMessenger item = iterator.next();
            if (item.getUserMessengerValue() == null
                    || item.getUserMessengerValue().equals("")
                    || item.getUserMessengerValue().getMessenger().getTemplate() == null
                    || item.getUserMessengerValue().getMessenger().getTemplate().equals("")) {
                iterator.remove();
            }
        }
        return contacts;
    }

    @Nullable
    public static String getTemplateText(@NonNull UserMessenger contact) {
        String template = contact.getUserMessengerValue().getMessenger().getTemplate();
        template = template.replace("{contact}", contact.getValue());
        return template;
    }

    public static void loadContacts(@NonNull Context context, int profileId, @NonNull SuggestionCallback callback) {
        ContactSuggestionLoader loader = new ContactSuggestionLoader(context, profileId, callback);
        // Each call creates its own executor, so concurrent loads run in parallel rather than
        // queueing behind each other.
        Executors.newSingleThreadExecutor().execute(loader);
    }

    public interface SuggestionCallback {
        void onSuccess(@NonNull List<UserMessenger> contacts);
        void onFailure();
    }
}
