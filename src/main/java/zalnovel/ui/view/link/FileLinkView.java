/*
 * Shows one attached file link as a card with a type icon, a type label and a title, plus a remove
 * control. Child views are inflated only inside setFileLink, so setFileLink must run before
 * setOnFileLinkRemovedListener, which uses removeView. Any origin containing "microsoft" gets a
 * fixed OneDrive label. Otherwise the Google Drive MIME type picks the icon and label, with a
 * generic fallback. A click on the remove control reaches the listener through
 * FileLinkClickListener, which reads the fileLink field.
 */
package zalnovel.ui.view.link;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import zalnovel.barbosasm.R;
import zalnovel.model.FileLink;

public class FileLinkView extends FrameLayout {
    /**
     * Package-private so FileLinkClickListener can read the current link on click; null until
     * setFileLink is called.
     */
    FileLink fileLink;

    private TextView titleView;
    private TextView typeName;
    private ImageView typeImage;
    private View removeView;

    public FileLink getFileLink() {
        return fileLink;
    }

    /**
     * Replaces the children with a fresh inflation on every call; the remove button is hidden
     * again until a listener is set afterwards.
     */
    public void setFileLink(@NonNull FileLink fileLink) {
        this.fileLink = fileLink;
        // Inflating with attachToRoot adds children, so clearing first keeps repeated calls from
        // stacking several layouts inside this frame.
        removeAllViews();
        initViews();

        // A null origin falls through to the MIME switch; a matching origin uses the OneDrive
        // label whatever the MIME type is, with a literal string rather than a resource.
        if (fileLink.getOrigin() != null && fileLink.getOrigin().contains("microsoft")) {
            typeImage.setImageResource(R.drawable.drive_docs);
            typeName.setText("OneDrive");
            titleView.setText(fileLink.getTitle());
        } else {
            // The MIME type must be non-null here, since a String switch throws
            // NullPointerException on null; unlisted types such as "application/pdf" take the
            // default branch.
            switch (fileLink.getMimeType()) {
                case "application/vnd.google-apps.document":
                    typeImage.setImageResource(R.drawable.drive_docs);
                    typeName.setText(R.string.drive_label_docs);
                    break;
                case "application/vnd.google-apps.drawing":
                    typeImage.setImageResource(R.drawable.drive_drawing);
                    typeName.setText(R.string.drive_label_drawing);
                    break;
                case "application/vnd.google-apps.form":
                    typeImage.setImageResource(R.drawable.drive_forms);
                    typeName.setText(R.string.drive_label_forms);
                    break;
                case "application/vnd.google-apps.spreadsheet":
                    typeImage.setImageResource(R.drawable.drive_sheets);
                    typeName.setText(R.string.drive_label_sheet);
                    break;
                case "application/vnd.google-apps.presentation":
                    typeImage.setImageResource(R.drawable.drive_slides);
                    typeName.setText(R.string.drive_label_slides);
                    break;
                default:
                    typeImage.setImageResource(R.drawable.icn_drive);
                    typeName.setText(R.string.drive_label_generic);
                    break;
            }
            titleView.setText(fileLink.getTitle());
        }
    }

    /**
     * Valid only after setFileLink has assigned removeView; each call replaces the previous click
     * listener.
     */
    public void setOnFileLinkRemovedListener(@NonNull OnFileLinkRemovedListener listener) {
        removeView.setVisibility(View.VISIBLE);
        removeView.setOnClickListener(new FileLinkClickListener(this, listener));
    }

    /**
     * Inflates nothing, so the view stays empty until the first setFileLink.
     */
    public FileLinkView(@NonNull Context context) {
        super(context);
    }

    private void initViews() {
        // attachToRoot true makes the layout children of this frame, so the findViewById calls
        // below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.file_link_view, this, true);

        titleView = findViewById(R.id.file_title);
        typeImage = findViewById(R.id.file_type_image);
        typeName = findViewById(R.id.file_type_name);
        removeView = findViewById(R.id.file_link_remove);
    }

    public interface OnFileLinkRemovedListener {
        void onFileLinkRemoved(@NonNull FileLink fileLink);
    }
}
