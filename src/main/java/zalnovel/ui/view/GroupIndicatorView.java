/*
 * Compound view that inflates its layout once on construction and then shows a SummaryItem through
 * bind. bind sets the title and loads the item's photo into the background image with the
 * universal image loader. It also tints the shape background with the given accent color and shows
 * the count in a badge capped at 99+.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import zalnovel.api.dto.SummaryItem;
import zalnovel.barbosasm.R;
import zalnovel.model.Theme;

public class GroupIndicatorView extends FrameLayout {

    private TextView nameView;
    private ImageView backgroundView;
    private View shapeView;
    private TextView countView;

    public GroupIndicatorView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The layout is attached to this view, so the lookups below search the inflated children
        // and expect these ids to exist.
        LayoutInflater.from(getContext()).inflate(R.layout.group_indicator_view, this, true);
        nameView = findViewById(R.id.group_indicator_name);
        backgroundView = findViewById(R.id.group_indicator_background);
        shapeView = findViewById(R.id.shape_bg);
        countView = findViewById(R.id.count_indicator);

    }

    public void bind(@NonNull SummaryItem item, int accentColor) {
        nameView.setText(item.getTitle());

        View actionBg = shapeView;

        // Takes the shape's current background, tints it with the accent color via
        // Theme.tintDrawable, and sets it back as the background.
        Drawable normalDrawable = actionBg.getBackground();
        Theme.tintDrawable(normalDrawable, accentColor);

        ViewCompat.setBackground(actionBg, normalDrawable);

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                item.getPhoto(),
                backgroundView
        );

        // Counts above 99 show as 99+ to keep the badge short; for example, 150 shows 99+ and 99
        // shows 99.
        if (item.getCount() > 99) {
            countView.setText("99+");
        } else {
            countView.setText(String.valueOf(item.getCount()));
        }
    }

}
