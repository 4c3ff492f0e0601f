/*
 * Username entry for the user edit form, prefilled from the activity's user.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class UsernameAnswer extends UserField.Answer {
    final UserEditActivity activity;
    final String title;

    UsernameAnswer(UserEditActivity activity, String title) {
        this.activity = activity;
        this.title = title;
        setValue(activity.user.getUsername());
        // title is set first because UsernameQuestion reads answer.title in its constructor.
        final UserField.Question question = new UsernameQuestion(this);
        setQuestion(question);
    }
}
