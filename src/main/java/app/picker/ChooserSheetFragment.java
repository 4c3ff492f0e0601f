/*
 * Bottom sheet with two sources, drive and phone, that reports the tapped button's view id to a
 * listener. Only newInstance sets the listener, and it lives in a field rather than in the
 * arguments. A sheet recreated by the system therefore has no listener, and a tap then only
 * dismisses it.
 */
package app.picker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import zalnovel.barbosasm.R;

public class ChooserSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private ChooserListener chooserListener;

    public interface ChooserListener {
        void onChooserSelected(@IdRes int actionId, @NonNull ChooserSheetFragment chooserSheetFragment);
    }

    public static ChooserSheetFragment newInstance(@NonNull ChooserListener listener) {
        ChooserSheetFragment sheetFragment = new ChooserSheetFragment();
        sheetFragment.chooserListener = listener;
        return sheetFragment;
    }

    @Override
    public void onClick(View view) {
        if (chooserListener != null) {
            chooserListener.onChooserSelected(view.getId(), this);
        } else {
            dismiss();
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_chooser, container, false);
        view.findViewById(R.id.pick_from_drive).setOnClickListener(this);
        view.findViewById(R.id.pick_from_phone).setOnClickListener(this);
        return view;
    }
}
