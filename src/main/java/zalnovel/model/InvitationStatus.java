/*
 * Turns an invitation status code into the string resource to show, and checks whether a code is
 * one of three recognised values. Both methods accept the same three codes, so a code that passes
 * isKnownStatus always gets a specific message.
 */
package zalnovel.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.Logger;
import zalnovel.barbosasm.R;

public final class InvitationStatus {
    public static int getStatusMessageRes(@NonNull final String statusCodeJoinPayment) {
        switch (statusCodeJoinPayment) {
            case "STATUS_ACTIVE":
                return R.string.group_request_enter;
            case "STATUS_USER_PENDING":
                return R.string.group_request_invite_accept;
            case "STATUS_RESOURCE_PENDING":
                return R.string.group_request_invite_success;
            // Any other code is logged as an exception and answered with the generic error text
            // instead of throwing.
            default:
                Logger.logException(new IllegalArgumentException("Status de convite nao encontrado " + statusCodeJoinPayment));
                return R.string.error_default;
        }
    }

    public static boolean isKnownStatus(@Nullable final String statusCodeJoinPayment) {
        // Null and empty codes count as unknown before any comparison is made.
        if (TextUtils.isEmpty(statusCodeJoinPayment)) {
            return false;
        }
        return "STATUS_RESOURCE_PENDING".equals(statusCodeJoinPayment) ||
                "STATUS_ACTIVE".equals(statusCodeJoinPayment) ||
                "STATUS_USER_PENDING".equals(statusCodeJoinPayment);

    }
}
