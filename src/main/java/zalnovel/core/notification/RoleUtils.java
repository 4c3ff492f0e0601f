/*
 * Treats a role as administrator only when it equals one of two fixed names ignoring case; null or
 * empty gives false.
 */
package zalnovel.core.notification;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class RoleUtils {

    public static boolean isAdministrator(@Nullable String roleString) {
        if (TextUtils.isEmpty(roleString))
            return false;

        return roleString.equalsIgnoreCase("Super Administrador") || roleString.equalsIgnoreCase("Administrador");
    }
}
