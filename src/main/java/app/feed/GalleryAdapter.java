/*
 * Displays a mixed list of section headers, folders and files held as Outcome wrappers, and picks
 * each row's layout from its wrapper. Text outcomes become headers, and value outcomes use their
 * code as the view type. Tapping a folder opens FilesActivity for that tag with the selection
 * flag. Tapping a file opens NewGalleryActivity with a single attachment built from it. The list
 * passed to the constructor is kept and extended in place by addItems, and containsFolder scans
 * that same list for a tag id.
 */
package app.feed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;
import zalnovel.model.MediaFile;
import zalnovel.model.Tag;
import zalnovel.model.result.Outcome;
import zalnovel.model.result.TextOutcome;
import zalnovel.model.result.ValueOutcome;
import zalnovel.ui.activity.FilesActivity;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.ui.view.AttachmentView;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * The very list the caller passed in. addItems appends to it directly, so the caller's list
     * grows too.
     */
    private final List<Outcome> items;
    /**
     * Built once from the localized pattern string and reused for every file row's date.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Not used for rendering; it is only forwarded to FilesActivity when a folder is tapped.
     */
    private final boolean allowSelection;

    public GalleryAdapter(Context context, List<Outcome> items, boolean allowSelection) {
        this.context = context;
        this.items = items;
        this.allowSelection = allowSelection;
        this.dateFormat = new SimpleDateFormat(context.getString(R.string.format_date_pattern), Locale.getDefault());
    }

    @NonNull
    private Outcome getItem(int position) { return items.get(position); }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a TextOutcome is cast to ValueOutcome, so the list may hold only
        // those two kinds. The value's code then serves as the view type: 1 for folders and 2 for
        // files in onCreateViewHolder.
        Outcome item = getItem(position);

        if (item instanceof TextOutcome)
            return 0;

        return ((ValueOutcome)item).getCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, which getItemViewType chose from the code. So a code-1
        // item must carry a Tag and a code-2 item a MediaFile, or the casts fail.
        Object item = items.get(position);

        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder)holder).bind((TextOutcome) item);
        } else if (holder instanceof FolderViewHolder) {
            ((FolderViewHolder)holder).bind((Tag) ((ValueOutcome)item).getValue());
        } else if (holder instanceof FileViewHolder) {
            ((FileViewHolder)holder).bind((MediaFile) ((ValueOutcome)item).getValue());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes 0, 1 and 2 are the only view types given a layout, and they must agree with
        // getItemViewType and the casts in onBindViewHolder.
        switch (viewType) {
            case 0: return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_es_section, parent, false));
            case 1: return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_folder, parent, false));
            case 2: return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_file, parent, false));
        }
        return null;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView sectionNameView;

        SectionViewHolder(View itemView) {
            super(itemView);
            sectionNameView = itemView.findViewById(R.id.section_name);
        }

        void bind(@NonNull TextOutcome item) {
            sectionNameView.setText(item.getText());
        }
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView extensionView, nameView, descriptionView;

        FileViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // The position is looked up at click time rather than captured at bind time, so
                // the tap resolves to the item now under this holder. NO_POSITION shows up while
                // the adapter is updating, and the click is then ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                MediaFile mediaFile = ((ValueOutcome<MediaFile>) getItem(position)).getValue();

                // Only the remote id and URL are copied into the attachment, and the gallery opens
                // on this one-element list at index 0.
                Attachment attachment = new Attachment();
                attachment.setRemoteId(mediaFile.getId());
                attachment.setUrl(mediaFile.getUrl());

                NewGalleryActivity.start(context, Collections.singletonList(attachment), 0);
            });
            thumbnail = itemView.findViewById(R.id.file_image);
            extensionView = itemView.findViewById(R.id.file_ext);
            nameView = itemView.findViewById(R.id.file_name);
            descriptionView = itemView.findViewById(R.id.file_description);
        }

        void bind(@NonNull MediaFile item) {
            // A substring match: any type containing "image", such as "image/png", takes the
            // thumbnail branch.
            if (item.getType().contains("image")) {
                extensionView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(item.getPreferredUrl(), thumbnail);
            } else {
                // Cancelling first keeps an image load queued for this recycled holder's previous
                // item from overwriting the colored placeholder later.
                ImageLoader.getInstance().cancelDisplayTask(thumbnail);
                String ext = AndroidUtils.getFileExtension(item.getUrl());

                extensionView.setVisibility(View.VISIBLE);
                // Uppercasing with Locale.US gives the same result on every device locale; an
                // extension "pdf" is shown as ".PDF".
                extensionView.setText(String.format(".%s", ext.toUpperCase(Locale.US)));
                // The placeholder is a flat color that AttachmentView.resolveColor picks from the
                // extension, read through ResourcesCompat with no theme.
                thumbnail.setImageDrawable(new ColorDrawable(ResourcesCompat.getColor(itemView.getResources(), AttachmentView.resolveColor(itemView.getContext(), ext), null)));
            }

            nameView.setText(item.getLabel());
            // Reads as "owner - date", with the date formatted by the adapter's shared pattern.
            descriptionView.setText(String.format("%s - %s", item.getOwner().getDisplayName(), dateFormat.format(item.getCreatedAt())));
        }
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {
        final TextView folderNameView;

        FolderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // FilesActivity receives the tapped tag and the adapter's allowSelection flag
                // unchanged.
                Tag tag = ((ValueOutcome<Tag>) getItem(position)).getValue();
                FilesActivity.start(context, tag, allowSelection);
            });
            folderNameView = itemView.findViewById(R.id.folder_name);
        }

        void bind(@NonNull Tag item) {
            folderNameView.setText(item.getLabel());
        }
    }

    /**
     * Linear scan comparing Tag ids among value outcomes only. Headers and files are skipped, and
     * an empty list returns false.
     */
    @SuppressWarnings("unchecked")
    public boolean containsFolder(int tagId) {
        for (Outcome item : items) {
            if (item instanceof ValueOutcome) {
                Object value = ((ValueOutcome) item).getValue();

                if (value instanceof Tag && ((Tag) value).getId() == tagId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addItems(List<Outcome> items) {
        // Appends to the end of the shared list and redraws every row. There is no duplicate check
        // here, so containsFolder is the way to test for a tag that is already listed.
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
