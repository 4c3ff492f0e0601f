/*
 * Base for events that carry a date and a user. Subclasses supply both, and formatDate renders the
 * date with the caller's format.
 */
package zalnovel.api.dto;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import zalnovel.model.User;

public abstract class DatedUserEvent {

    public abstract Date getDate();

    public abstract User getUser();

    /**
     * Subclasses may override this to add text; ViewEvent does so, reading a string resource
     * through the context.
     */
    public String formatDate(@NonNull Context context, @NonNull SimpleDateFormat dateFormat) {
        return dateFormat.format(getDate());
    }
}
