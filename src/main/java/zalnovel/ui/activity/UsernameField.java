/*
 * Text-type input field attached to a UsernameQuestion, keeping a reference back to it.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class UsernameField extends UserField.Field {
    final UsernameQuestion question;

    UsernameField(UsernameQuestion question) {
        this.question = question;
        setType("text");
    }
}
