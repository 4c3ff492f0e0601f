/*
 * Text-type input field attached to a DisplayNameQuestion, keeping a reference back to it.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class DisplayNameField extends UserField.Field {
    final DisplayNameQuestion question;

    DisplayNameField(DisplayNameQuestion question) {
        this.question = question;
        setType("text");
    }
}
