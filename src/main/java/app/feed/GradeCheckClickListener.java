/*
 * Toggles one item's checked flag when its checkbox is tapped and redraws the row through
 * GradeAdapter.bindChecked, so the item, not the view, holds the state.
 */
package app.feed;

import android.view.View;

import zalnovel.model.SelectableItem;

class GradeCheckClickListener implements View.OnClickListener {

    GradeCheckClickListener(GradeAdapter adapter, SelectableItem grade, GradeAdapter.GradeViewHolder holder) {
        this.adapter = adapter;
        this.grade = grade;
        this.holder = holder;
    }

    final GradeAdapter adapter;
    final SelectableItem grade;
    final GradeAdapter.GradeViewHolder holder;

    @Override
    public void onClick(View view) {
        grade.setChecked(!grade.isChecked());
        adapter.bindChecked(holder, grade.isChecked());
    }
}
