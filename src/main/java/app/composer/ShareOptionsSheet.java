/*
 * Shows a bottom sheet of post actions with a share-link button. newInstance stores the OptionItem
 * list and an optional title in the arguments, and the post id in a static field. onViewCreated
 * fills a custom adapter from the arguments, and a row tap reports the item's id and position to
 * the listener before closing. The share button builds a link from the session's default network
 * URL and the post id, then opens the system chooser. OptionItem carries an int id and String text
 * through a Parcel.
 */
package app.composer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;

/**
 * This is an ActionSheet-like container for option/choice lists. When a user
 * clicks on the options, this triggers the {@link OptionListener#onOptionSelected(int,
 * int, ShareOptionsSheet)} callback method and dismisses the sheet.
 */
public class ShareOptionsSheet extends BottomSheetDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Static, so it is shared by every instance and holds the id from the latest newInstance call;
     * onClick reads it to build the link.
     */
    public static int postId;
    /**
     * Set only by newInstance; when it is null, a tap still closes the sheet but reports nothing.
     */
    private OptionListener listener;
    private TextView titleView;
    private ListView optionsList;
    private ImageButton shareButton;

    public static ShareOptionsSheet newInstance(@NonNull ArrayList<OptionItem> options,
                                                @Nullable String title,
                                                @NonNull OptionListener listener,
                                                @Nullable int id) {
        postId = id;
        Bundle args = new Bundle();
        args.putParcelableArrayList("zalnovel.extras.char_sequence_array", options);

        // The title key is written only for a non-null title, and onViewCreated hides the title
        // view when the key is absent.
        if (title != null) {
            args.putString("zalnovel.extras.title", title);
        }

        ShareOptionsSheet dialog = new ShareOptionsSheet();

        dialog.listener = listener;
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void dismiss() {
        // Records the cancel action in analytics before the sheet closes.
        AnalyticsTracker.trackAction(getContext(), "Cancelar menu");

        super.dismiss();
    }

    @Override
    public void onClick(View v) {

        String defaultNetworkUrl = SessionManager.getDefaultNetworkUrl(getContext());
        // With no default network URL, the click does nothing. With base B and postId 42, the
        // shared text is B followed by /#!/activities/42.
        if (!TextUtils.isEmpty(defaultNetworkUrl)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);       // compartilha link da publicação
            shareIntent.putExtra(Intent.EXTRA_TEXT, defaultNetworkUrl + "/#!/activities/" + postId);
            shareIntent.setType("text/plain");
            // Wrapping the intent in a chooser shows the app picker with the share caption as its
            // title.
            getContext().startActivity(Intent.createChooser(shareIntent, getContext().getResources().getText(R.string.card_action_share_with)));
        }

    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.new_choose_bottom_sheet,
                                  container,
                                  false);

        titleView = v.findViewById(R.id.choose_bottom_sheet_title);
        optionsList = v.findViewById(R.id.optionsList);

        shareButton = v.findViewById(R.id.post_action_share_link);
        // The sheet itself handles the share button through onClick.
        shareButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        ArrayList<OptionItem> options = getArguments().getParcelableArrayList(
            "zalnovel.extras" + ".char_sequence_array");

        if (listener != null) {
            // Maps the tapped row back to the stored list by index, and sends that item's id to
            // the listener.
            listener.onOptionSelected(options.get(position)
                                                           .getId(), position, this);
        }

        // Calls the parent's dismiss directly and skips this class's override, so choosing an
        // option is not tracked as a cancel.
        super.dismiss();
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (getArguments().containsKey("zalnovel.extras.title")) {
            titleView.setText(
                getArguments().getString("zalnovel.extras.title"));
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Rows come from the same parcelled list that onItemClick reads, so adapter positions
        // match list indexes.
        OptionsAdapter adapter = new OptionsAdapter(
            getArguments().getParcelableArrayList(
                "zalnovel.extras" + ".char_sequence_array"));

        optionsList.setAdapter(adapter);
        // The method reference sends row taps to this fragment's onItemClick.
        optionsList.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Notified when the user chooses one of the options.
     */
    public interface OptionListener {
        /**
         * Listens to clicks and notifies other components about them.
         *
         * @param choice the id of the chosen option
         * @param position is the index of the item being clicked
         * @param dialog this dialog
         */
        void onOptionSelected(int choice, int position, @NonNull ShareOptionsSheet dialog);
    }

    /**
     * An inner class, not static, so getView can use the fragment's inflater, strings and
     * resources.
     */
    public class OptionsAdapter extends BaseAdapter {
        private final List<OptionItem> items;

        public OptionsAdapter(List<OptionItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; taps are mapped through the position instead.
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {

            // A new row view is inflated on every call, so the passed-in view is not reused.
            View v = getLayoutInflater().inflate(R.layout.new_post_action_list_item,
                                                 viewGroup,
                                                 false);

            OptionItem item = items.get(index);

            TextView tv = v.findViewById(R.id.post_action_item);

            // Rows whose text exactly equals the localized delete label are drawn in red; all
            // other rows keep the layout's color.
            if (item.getText2().equals(getString(R.string.delete))) {
                tv.setTextColor(getResources().getColor(R.color.standard_red));
            }

            tv.setText(item.getText2());

            return v;
        }
    }


    /**
     * Value object which represents a chooser option, making possible to pass them as arguments to
     * the fragment
     */
    public static class OptionItem implements Parcelable {
        /**
         * Parcelable requires a static CREATOR, and this one rebuilds items through the Parcel
         * constructor below.
         */
        public static final Parcelable.Creator<OptionItem> CREATOR = new OptionItemCreator();

        final int id;
        final String text;

        public OptionItem(int id, CharSequence text) {
            this.id = id;
            // The text is turned into a String here, so styling is dropped, toString and
            // writeToParcel return the same plain text, and a null text throws.
            this.text = text.toString();
        }

        public int getId() {
            return id;
        }

        public String getText2() {
            return text;
        }

        @Override
        public String toString() {
            return this.text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.id);
            out.writeString(this.text);
        }

        public OptionItem(Parcel in) {
            // Reads the id before the text, matching the write order in writeToParcel.
            this(in.readInt(), in.readString());
        }
    }
}
