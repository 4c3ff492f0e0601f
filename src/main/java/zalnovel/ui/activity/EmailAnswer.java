/*
 * Email entry for the user edit form, prefilled from the activity's user's email.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class EmailAnswer extends UserField.Answer {
    final UserEditActivity activity;
    final String title;

    EmailAnswer(UserEditActivity activity, String title) {
        this.activity = activity;
        this.title = title;
        setValue(activity.user.getEmail());
        // title is assigned above because EmailQuestion reads answer.title when it is constructed.
        final UserField.Question question = new EmailQuestion(this);
        setQuestion(question);
    }
}
