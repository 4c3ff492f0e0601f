/*
 * Tracks edits to the group name and description when focus leaves a field, sending the field's
 * current text as the value. The view id is compared with the layout ids held by
 * EditGroupFragment, so the listener only reacts when attached to those layouts; other views and
 * focus gains are ignored.
 */
package app.group;

import android.view.View;

import app.util.AnalyticsTracker;

class NameFocusListener implements View.OnFocusChangeListener {
    final EditGroupFragment host;

    NameFocusListener(EditGroupFragment host) {
        this.host = host;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        if (!focus) {

            if (view.getId() == host.nameLayout.getId()) {

                AnalyticsTracker.trackActionWithValue(
                    view.getContext(),
                    "Alterar nome grupo",
                    "Novo título",
                    host.nameLayout.getEditText().getText().toString()
                );

            } else if (view.getId() == host.descriptionLayout.getId()) {

                AnalyticsTracker.trackActionWithValue(
                    view.getContext(),
                    "Alterar descrição grupo",
                    "Nova descrição",
                    host.descriptionLayout.getEditText().getText().toString()
                );

            }

        }
    }
}
