/*
 * Shows one suggestion card, either a user or a group, with a photo loaded through ImageLoader and
 * a name. Both bind methods write to the same two views, so the last bind wins. A separate
 * clickable area holds the remove listener and a tag set by the caller, so the handler can tell
 * which suggestion to remove.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nostra13.universalimageloader.core.ImageLoader;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;
import zalnovel.model.User;

public class SuggestionView extends FrameLayout {

    private ImageView imageView;
    private TextView nameView;
    /**
     * The area that receives remove clicks also stores the tag that identifies the suggestion.
     */
    private View clickableArea;

    public SuggestionView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_suggestions, this, true);
        imageView = findViewById(R.id.suggestion_image);
        nameView = findViewById(R.id.suggestion_name);
        clickableArea = findViewById(R.id.clickable_area);
    }

    /**
     * Reads the tag from the clickable area, not from this frame, so it matches whatever
     * setSuggestionRemoveTag stored.
     */
    public Object getSuggestionRemoveTag(){
        return this.clickableArea.getTag();
    }

    public void setSuggestionRemoveClickListener(@NonNull OnClickListener onClickListener) {
        this.clickableArea.setOnClickListener(onClickListener);
    }

    public void setSuggestionRemoveTag(@NonNull Object object){
        this.clickableArea.setTag(object);
    }

    public void bindUser(@NonNull User user){
        // ImageLoader loads the photo into the shared image view without blocking, replacing any
        // image from an earlier bind.
        ImageLoader.getInstance().displayImage(user.getPhoto(), imageView);
        nameView.setText(user.getDisplayName());
    }

    public void bindGroup(@NonNull GroupDefault group){
        ImageLoader.getInstance().displayImage(group.getPhoto(), imageView);
        nameView.setText(group.getTitle());
    }
}
