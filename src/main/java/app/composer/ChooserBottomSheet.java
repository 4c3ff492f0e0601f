/*
 * Shows a bottom sheet that lists choices and reports the tapped choice to a listener. newInstance
 * stores the ChoiceItem list and an optional title in the arguments Bundle, and keeps the listener
 * in a field. onCreateView finds the title and list views, and onViewCreated fills them from the
 * arguments. onItemClick reads the same stored list to turn the tapped position into the item's
 * id, calls the listener, then closes the sheet. ChoiceItem carries an int id and its text through
 * a Parcel, written and read in the same order.
 */
package app.composer;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AnalyticsTracker;

import java.util.ArrayList;

import zalnovel.barbosasm.R;

/**
 * This is an ActionSheet-like container for option/choice lists. When a user
 * clicks on the options, this triggers the {@link ChoiceListener#onChoiceSelected(int,
 * int, ChooserBottomSheet)} callback method and dismisses the sheet.
 */
public class ChooserBottomSheet extends BottomSheetDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Kept only in memory, not in the arguments, and set only by newInstance; when it is null, a
     * tap still closes the sheet but reports nothing.
     */
    private ChoiceListener listener;
    private TextView titleView;
    private ListView choicesList;

    public static ChooserBottomSheet newInstance(@NonNull ArrayList<ChoiceItem> options,
                                                 @Nullable String title,
                                                 @NonNull ChoiceListener listener) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("zalnovel.extras.char_sequence_array", options);

        // The title key is written only for a non-null title, so onViewCreated can use the key's
        // presence to decide whether to hide the title view.
        if (title != null) {
            args.putString("zalnovel.extras.title", title);
        }

        ChooserBottomSheet dialog = new ChooserBottomSheet();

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
    @NonNull
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.choose_bottom_sheet,
                                  container,
                                  false);

        titleView = v.findViewById(R.id.choose_bottom_sheet_title);
        choicesList = v.findViewById(R.id.optionsList);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

        // Maps the tapped row back to the list given to newInstance by index, so position 0 sends
        // the first ChoiceItem's id to the listener.
        ArrayList<ChoiceItem> options = getArguments().getParcelableArrayList(
            "zalnovel.extras" + ".char_sequence_array");

        if (listener != null) {
            listener.onChoiceSelected(options.get(position)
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

        // With no title in the arguments, the title view is hidden instead of being shown empty.
        if (getArguments().containsKey("zalnovel.extras.title")) {
            titleView.setText(
                getArguments().getString("zalnovel.extras.title"));
        } else {
            titleView.setVisibility(View.GONE);
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(
            getContext(),
            android.R.layout.simple_list_item_1,
            getArguments().getCharSequenceArrayList(
                "zalnovel.extras" + ".char_sequence_array")
        );

        choicesList.setAdapter(adapter);
        // Routes row taps to onItemClick on this fragment.
        choicesList.setOnItemClickListener(this);
    }

    /**
     * Notified when the user chooses one of the options.
     */
    public interface ChoiceListener {
        /**
         * Listens to clicks and notifies other components about them.
         *
         * @param choice the id of the chosen option
         * @param position is the index of the item being clicked
         * @param dialog this dialog
         */
        void onChoiceSelected(int choice, int position, @NonNull ChooserBottomSheet dialog);
    }

    /**
     * Value object which represents a chooser option, making possible to pass them as arguments to
     * the fragment
     */
    public static class ChoiceItem implements Parcelable {
        /**
         * Parcelable requires a static CREATOR, and this one rebuilds items through the Parcel
         * constructor below.
         */
        public static final Parcelable.Creator<ChoiceItem> CREATOR = new ChoiceItemCreator();

        final int id;
        final CharSequence text;

        public ChoiceItem(int id, CharSequence text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            // Returns the text as a String and throws NullPointerException if the text is null.
            return this.text.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.id);
            // The text is flattened to a plain String, so any styling spans in the CharSequence
            // are lost when the item is rebuilt.
            out.writeString(this.text.toString());
        }

        public ChoiceItem(Parcel in) {
            // Reads the id before the text, matching the order in writeToParcel; changing one
            // order without the other would mix up the fields.
            this(in.readInt(), in.readString());
        }
    }
}
