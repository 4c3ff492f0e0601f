/*
 * Groups the given answers into one UserField with a newly constructed Category. The array is kept
 * and also set as the answers.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class UserFieldList extends UserField {
    final UserEditActivity activity;
    final UserField.Answer[] answers;

    UserFieldList(UserEditActivity activity, UserField.Answer[] answers) {
        this.activity = activity;
        this.answers = answers;
        setAnswers(answers);
        final UserField.Category category = new UserField.Category();
        setCategory(category);
    }
}
