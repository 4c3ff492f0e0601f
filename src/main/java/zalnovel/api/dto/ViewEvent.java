/*
 * Holds a view event read from JSON with its date, user and origin. When formatted, it combines
 * the date with the origin through a string resource.
 */
package zalnovel.api.dto;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

import zalnovel.barbosasm.R;
import zalnovel.model.User;

public class ViewEvent extends DatedUserEvent {
    @JsonProperty("origin")
    private String origin;
    @JsonProperty("view_date")
    private Date viewDate;
    @JsonProperty("user")
    private User user;

    @Override
    public Date getDate() {
        return viewDate;
    }

    @Override
    public User getUser() {
        return user;
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Replaces the plain date text: the formatted date and the origin are passed as the first and
     * second format arguments of view_date_formatted, read from the context's resources.
     */
    @Override
    public String formatDate(@NonNull Context context, @NonNull SimpleDateFormat dateFormat) {
        return context.getResources().getString(R.string.view_date_formatted, dateFormat.format(getDate()), getOrigin());
    }
}
