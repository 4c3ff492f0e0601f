/*
 * Describes the email question: editable, badged, required and aliased "email". It uses the
 * answer's title as title and placeholder and holds a text EmailField.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class EmailQuestion extends UserField.Question {
    final EmailAnswer answer;

    EmailQuestion(EmailAnswer answer) {
        this.answer = answer;
        setTitle(answer.title);
        setEditable(true);
        setBadge(true);
        setAlias("email");
        setRequired(true);
        setPlaceholder(answer.title);
        final UserField.Field field = new EmailField(this);
        setField(field);
    }
}
