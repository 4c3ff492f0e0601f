/*
 * Sorts the given fields by field order, sorts each field's answers in place by answer order, and
 * then appends the fields to the list; null or empty varargs leave the list unchanged.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import zalnovel.model.UserField;

public final class UserFieldSorter {

    public static void addSortedFields(@NonNull List<UserField> list, UserField... fields) {
        if (fields == null || fields.length == 0) {
            return;
        }

        Arrays.sort(fields, new UserFieldComparator());
        Comparator<UserField.Answer> answerComparator = new AnswerComparator();

        for (UserField field : fields) {
            Arrays.sort(field.getAnswers(), answerComparator);
        }

        list.addAll(Arrays.asList(fields));
    }
}
