/*
 * Lists a poll's options as single-choice rows beneath a header row with the poll's title and
 * description, and reports each pick to an OptionSelectListener. Row 0 is the header and rows 1..n
 * map to options 0..n-1. selectedIndex keeps the adapter position of the picked row, which
 * getSelectedOption turns back into an option.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;
import zalnovel.model.PollOption;

public class PollOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Poll poll;
    private final OptionSelectListener listener;
    /**
     * -1 means nothing is picked; otherwise it is an adapter position, so it is one more than the
     * option's index.
     */
    private int selectedIndex = -1;

    public PollOptionAdapter(@NonNull Poll poll, @NonNull OptionSelectListener listener) {
        this.poll = poll;
        this.listener = listener;
    }

    @NonNull
    private PollOption getOption(int position) {
        // Adapter positions are shifted by the header, so position 1 is the first option; position
        // 0 would ask for index -1 and throw.
        return poll.getPollOptions().get(position - 1);
    }

    @Override
    public int getItemCount() {
        return poll.getPollOptions().size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.bind(poll);
        } else {
            ((OptionViewHolder) holder).bind(getOption(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.adapter_title_subtitle, parent, false);
            return new TitleViewHolder(view);
        } else {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_poll_option, parent, false));
        }
    }

    @Nullable
    public PollOption getSelectedOption() {
        return this.getSelectedOptionAt(this.selectedIndex);
    }

    public Poll getPoll() {
        return poll;
    }

    @Nullable
    private PollOption getSelectedOptionAt(int itemPosition) {
        if (itemPosition == -1) {
            return null;
        }

        return getOption(itemPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header row and type 1 an option row, matching onCreateViewHolder.
        return position == 0 ? 0 : 1;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView, subTitleView;

        TitleViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(androidx.media.R.id.title);
            this.subTitleView = view.findViewById(R.id.sub_title);
        }

        void bind(@NonNull Poll poll) {
            this.titleView.setText(poll.getTitle());
            this.subTitleView.setText(poll.getDescription());
        }
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final RadioButton checkBox;

        OptionViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.name);
            this.checkBox = view.findViewById(R.id.check_item);
            view.setOnClickListener(this);
        }

        void bind(@NonNull PollOption option, int position) {
            this.nameView.setText(option.getValue());
            // Checked state is derived from selectedIndex on each bind, so reused holders never
            // keep an old check.
            this.checkBox.setChecked(position == selectedIndex);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 when the row is no longer bound, which makes the listener
            // receive null.
            selectedIndex = getAdapterPosition();
            // Rebinds all rows so the previously checked radio button clears and the new one
            // checks.
            PollOptionAdapter.this.notifyItemRangeChanged(0, PollOptionAdapter.this.getItemCount());
            listener.onOptionSelected(getSelectedOptionAt(selectedIndex));
        }
    }

    /**
     * Called after every tap with the option now selected, or null when the tap could not be
     * mapped to a row.
     */
    public interface OptionSelectListener {
        void onOptionSelected(@Nullable PollOption pollOption);
    }
}
