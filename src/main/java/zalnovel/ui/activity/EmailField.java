/*
 * Text-type input field attached to an EmailQuestion, keeping a reference back to it.
 */
package zalnovel.ui.activity;

import zalnovel.model.UserField;

class EmailField extends UserField.Field {
    final EmailQuestion question;

    EmailField(EmailQuestion question) {
        this.question = question;
        setType("text");
    }
}
