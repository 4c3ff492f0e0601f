/*
 * Shows a list of drafts, each with the place it will be published in and its formatted body. Taps
 * on a row or on its remove button go to a DraftListener along with the draft and its position.
 * The adapter also keeps a total count apart from the list size; the caller sets it when the list
 * is replaced, and it grows when drafts are appended.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Draft;
import zalnovel.model.Theme;

public class DraftsAdapter extends RecyclerView.Adapter<DraftsAdapter.DraftViewHolder> {

    public interface DraftListener {
        void onRemove(@NonNull Draft draft, int position);

        void onOpen(@NonNull Draft draft, int position);
    }

    public DraftsAdapter(@NonNull List<Draft> drafts, int total, @NonNull DraftListener listener) {
        this.drafts = drafts;
        this.totalCount = total;
        this.listener = listener;
    }

    /**
     * Not tied to drafts.size(): removeDraft leaves it as is, while addDrafts and replaceDrafts
     * update it.
     */
    private int totalCount;

    private final List<Draft> drafts;
    private final DraftListener listener;

    @Override
    public int getItemCount() {
        return drafts.size();
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position) {
        holder.bind(drafts.get(position));
    }

    /**
     * Removes by index, the same index the listener receives from onClick; notifyDataSetChanged
     * rebinds all rows so later positions shift down.
     */
    public void removeDraft(int deletedAt) {
        drafts.remove(deletedAt);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new DraftViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_draft, viewGroup, false)
        );
    }

    /**
     * Adds the size of the appended batch to the total; for example, a total of 20 plus 10 drafts
     * becomes 30.
     */
    public void addDrafts(@NonNull List<Draft> drafts) {
        this.drafts.addAll(drafts);
        totalCount += drafts.size();

        notifyDataSetChanged();
    }

    public void replaceDrafts(@NonNull List<Draft> drafts, int total) {
        this.drafts.clear();
        this.drafts.addAll(drafts);

        totalCount = total;

        notifyDataSetChanged();
    }

    public int getTotalCount() {
        return totalCount;
    }

    class DraftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View indicator;
        final TextView publishIn;
        final TextView body;
        final ImageButton removeButton;

        DraftViewHolder(View itemView) {
            super(itemView);

            indicator = itemView.findViewById(R.id.annoucment_indicator);
            publishIn = itemView.findViewById(R.id.draft_publish_in);
            body = itemView.findViewById(R.id.draft_body);
            removeButton = itemView.findViewById(R.id.remove_draft);

            final Theme theme = SessionManager.getTheme(itemView.getContext());

            // Without a theme, the indicator and link colors keep their layout defaults.
            if (theme != null) {
                Theme.applyBackgroundColor(indicator, "primario");
                body.setLinkTextColor(theme.getSecondary());
            }

            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(@NonNull Draft draft) {
            // A group type matching "ANNOUNCEMENT" in any case shows the indicator; INVISIBLE
            // keeps its space so rows stay aligned.
            if (draft.getGroup() != null
                    && draft.getGroup().getType().equalsIgnoreCase("ANNOUNCEMENT")) {
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setVisibility(View.INVISIBLE);
            }

            final String groupName;

            // A draft with no group is labeled with the public-audience string.
            if (draft.getGroup() == null) {
                groupName = itemView.getContext().getString(R.string.to_public);
            } else {
                groupName = draft.getGroup().getTitle();
            }

            publishIn.setText(
                    itemView.getContext().getString(R.string.draft_list_publish_in, groupName)
            );

            body.setText(draft.getFormattedBody(itemView.getContext()));
        }

        @Override
        public void onClick(View view) {
            // The holder may be between layouts or detached, in which case there is no position to
            // look up in drafts.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The remove button and the row share this handler, so the view id decides between
            // removing and opening.
            if (view.getId() == R.id.remove_draft) {
                listener.onRemove(drafts.get(getLayoutPosition()), getLayoutPosition());
            } else {
                listener.onOpen(drafts.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }
}
