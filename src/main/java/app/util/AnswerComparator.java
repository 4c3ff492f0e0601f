/*
 * Orders user field answers ascending by getOrder(), so an answer with order 1 sorts before one
 * with order 3.
 */
package app.util;

import java.util.Comparator;

import zalnovel.model.UserField;

class AnswerComparator implements Comparator<UserField.Answer> {
    @Override
    public int compare(UserField.Answer lhs, UserField.Answer rhs) {
        return lhs.getOrder() - rhs.getOrder();
    }
}
