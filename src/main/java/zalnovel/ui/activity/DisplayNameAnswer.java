/*
 * Display-name entry for the user edit form, prefilled from the activity's user.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class DisplayNameAnswer extends UserField.Answer {
    final UserEditActivity activity;
    final String title;

    DisplayNameAnswer(UserEditActivity activity, String title) {
        this.activity = activity;
        this.title = title;
        setValue(activity.user.getDisplayName());
        // title is assigned first because DisplayNameQuestion reads answer.title in its
        // constructor.
        final UserField.Question question = new DisplayNameQuestion(this);
        setQuestion(question);
    }
}
