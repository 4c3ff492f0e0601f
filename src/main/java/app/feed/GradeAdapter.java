/*
 * Binds a list of selectable items to rows, each with a label and a checkbox, for a
 * BaseAdapter-backed list, reusing rows through a view holder kept as a tag. Each bind attaches a
 * GradeCheckClickListener that flips the item's checked flag and redraws the row, dimming
 * unchecked rows.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.SelectableItem;

public class GradeAdapter extends BaseAdapter {
    public GradeAdapter(Context context, List<SelectableItem> grades) {
        inflater = LayoutInflater.from(context);
        this.grades = grades;
    }
    LayoutInflater inflater;
    List<SelectableItem> grades;

    @Override
    public int getCount() {
        return grades.size();
    }

    @Override
    public Object getItem(int i) {
        return grades.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GradeViewHolder holder;

        if (view == null) {
            // A recycled view already carries its holder as a tag, so only a new view is inflated
            // and looked up.
            view = inflater.inflate(R.layout.grade_tv_checkbox, null);
            holder = new GradeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GradeViewHolder) view.getTag();
        }

        final SelectableItem grade = (SelectableItem) getItem(position);

        holder.label.setText(grade.getTitle());
        holder.checkBox.setOnClickListener(new GradeCheckClickListener(this, grade, holder));

        bindChecked(holder, grade.isChecked());
        return view;
    }

    final void bindChecked(GradeViewHolder holder, boolean checked) {
        // Checked rows are fully opaque and unchecked ones are drawn at 0.8 alpha.
        holder.row.setAlpha(checked ? 1.0f : 0.8f);
        holder.checkBox.setChecked(checked);
    }
    static class GradeViewHolder {

        TextView label;
        View row;
        CheckBox checkBox;

        GradeViewHolder(View view) {
            this.row = view;
            label = view.findViewById(androidx.media.R.id.text);
            checkBox = view.findViewById(androidx.appcompat.R.id.checkbox);
        }

    }

}
