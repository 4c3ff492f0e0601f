/*
 * Shows a poll's results as a header with its title and description, followed by one row per
 * option holding a progress bar and a percentage label. Row 0 is the header and rows 1..n map to
 * options 0..n-1. Each option's percentage comes from the option itself, given the whole poll.
 */
package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import zalnovel.barbosasm.R;
import zalnovel.model.Poll;
import zalnovel.model.PollOption;

public class PollResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The poll is read on every bind, so changes made to it show once the adapter is notified.
     */
    private final Poll poll;

    public PollResultAdapter(@NonNull Poll poll) {
        this.poll = poll;
    }

    @NonNull
    private PollOption getItem(int position) {
        // Subtracts one for the header row, so position 1 reads the first option.
        return poll.getPollOptions().get(position - 1);
    }


    @Override
    public int getItemCount() {
        // One extra row for the header; a poll with no options shows only the header.
        return poll.getPollOptions().size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultTitleViewHolder) {
            ResultTitleViewHolder titleHolder = (ResultTitleViewHolder) holder;
            titleHolder.bind(poll);
        } else {
            ((ResultViewHolder) holder).bind(poll, getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.adapter_title_subtitle, parent, false);
            return new ResultTitleViewHolder(view);
        } else {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_poll_result, parent, false));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 selects the header holder in onCreateViewHolder and type 1 a result row.
        return position == 0 ? 0 : 1;
    }

    class ResultTitleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView, subTitleView;

        ResultTitleViewHolder(View view) {
            super(view);
            this.titleView =
                    view.findViewById(androidx.media.R.id.title);
            this.subTitleView = view.findViewById(R.id.sub_title);
        }

        void bind(@NonNull Poll poll) {
            this.titleView.setText(poll.getTitle());
            this.subTitleView.setText(poll.getDescription());
        }
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        final ProgressBar progressBar;
        final TextView optionNameView, percentageView;

        ResultViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.vote_progress);
            this.optionNameView = view.findViewById(R.id.option_name);
            this.percentageView = view.findViewById(R.id.percentage_description);
        }

        void bind(@NonNull Poll poll, @NonNull PollOption option) {
            this.optionNameView.setText(option.getValue());
            // The same value drives the bar and the label; for example, 40 fills the bar to 40 of
            // its maximum and shows 40%.
            int percent = option.calculatePercent(poll);
            this.progressBar.setProgress(percent);
            this.percentageView.setText(percent + "%");
        }
    }
}
