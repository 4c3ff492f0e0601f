/*
 * A smaller AttachmentView that inflates a compact layout and colors a tile behind the extension
 * label instead of the whole view.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import zalnovel.barbosasm.R;

public class CompactAttachmentView  extends AttachmentView {

    private View tileBackground;

    public CompactAttachmentView(Context context) {
        super(context);
    }

    public CompactAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompactAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the tile's background drawable with the extension color using SRC_IN. Only an exactly
     * white color changes the extension text to a fixed color, and no other color sets it back.
     */
    @Override
    protected void applyBackground(String extension) {
        int colorId = resolveColor(getContext(), extension);
        int color = ResourcesCompat.getColor(getResources(), colorId, null);
        tileBackground.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        if (color == Color.WHITE) {
            extensionView.setTextColor(Color.parseColor("#9b9b9b"));
        }
    }

    /**
     * Binds no image or player view, so those inherited fields stay null. This runs from the
     * AttachmentView constructor, before this class's field initializers, and tileBackground has
     * no initializer, so the value assigned here is kept.
     */
    @Override
    protected void setUp(Context context) {
        LayoutInflater.from(context).inflate(R.layout.attachment_view_compact, this, true);
        this.tileBackground = findViewById(R.id.file_tile_bg);
        this.titleView = (TextView) findViewById(R.id.lFileTitle);
        this.extensionView = (TextView) findViewById(R.id.lFileExtension);
        this.removeButton = (ImageButton) findViewById(R.id.attachment_remove_button);
    }
}
