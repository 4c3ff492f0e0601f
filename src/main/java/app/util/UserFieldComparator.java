/*
 * Orders user fields ascending by the order of their underlying field definition from getField().
 */
package app.util;

import java.util.Comparator;

import zalnovel.model.UserField;

class UserFieldComparator implements Comparator<UserField> {
    @Override
    public int compare(UserField lhs, UserField rhs) {
        return lhs.getField().getOrder() - rhs.getField().getOrder();
    }
}
