/*
 * Describes the username question: badged but neither editable nor required, and aliased
 * "username". It takes its title and placeholder from the answer and holds a text UsernameField.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class UsernameQuestion extends UserField.Question {
    final UsernameAnswer answer;

    UsernameQuestion(UsernameAnswer answer) {
        this.answer = answer;
        setTitle(answer.title);
        setEditable(false);
        setBadge(true);
        setAlias("username");
        setRequired(false);
        setPlaceholder(answer.title);
        final UserField.Field field = new UsernameField(this);
        setField(field);
    }
}
