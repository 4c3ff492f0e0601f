/*
 * Describes the display-name question: editable, badged, required and aliased "displayname". It
 * takes the answer's title as both title and placeholder and holds a text DisplayNameField.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class DisplayNameQuestion extends UserField.Question {
    final DisplayNameAnswer answer;

    DisplayNameQuestion(DisplayNameAnswer answer) {
        this.answer = answer;
        setTitle(answer.title);
        setEditable(true);
        setBadge(true);
        setAlias("displayname");
        setRequired(true);
        setPlaceholder(answer.title);
        final UserField.Field field = new DisplayNameField(this);
        setField(field);
    }
}
