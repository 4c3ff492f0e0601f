/*
 * Stand-in for the editor of the customised Spyglass build the app was made with (not served):
 * Spyglass 3.0.1's RichEditorView, whose mention suggestions can show in a list outside the
 * editor, in a container that shows while there are suggestions.
 */
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.linkedin.android.spyglass.R;

public class SuggestionsRichEditorView extends RichEditorView {
    private View suggestionsContainer;

    public SuggestionsRichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the suggestions in the given list, inside the given container, instead of the editor's own. */
    public void a(ListView list, View container) {
        ListView ownList = findViewById(R.id.suggestions_list);
        list.setAdapter(ownList.getAdapter());
        list.setOnItemClickListener((parent, view, position, id) -> ownList.performItemClick(view, position, id));
        suggestionsContainer = container;
        suggestionsContainer.setVisibility(GONE);
    }

    @Override
    public void displaySuggestions(boolean display) {
        if (suggestionsContainer == null) {
            super.displaySuggestions(display);
        } else {
            suggestionsContainer.setVisibility(display ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean isDisplayingSuggestions() {
        return suggestionsContainer == null ? super.isDisplayingSuggestions()
                : suggestionsContainer.getVisibility() == VISIBLE;
    }
}
