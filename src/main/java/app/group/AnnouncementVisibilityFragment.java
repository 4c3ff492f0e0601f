/*
 * Visibility step that offers only the announcement type. Its indicator is shown as selected, the
 * title takes the theme colour keyed "primario", and the confirm button hands "ANNOUNCEMENT" back
 * to the hosting activity.
 */
package app.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;
import zalnovel.ui.activity.GroupVisibilityActivity;

public class AnnouncementVisibilityFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // The cast requires the host to be GroupVisibilityActivity; any other host throws
        // ClassCastException here.
        GroupVisibilityActivity activity = (GroupVisibilityActivity) getActivity();
        activity.returnGroupType("ANNOUNCEMENT");
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_annoucement_visibility, container, false);

        rootView.findViewById(R.id.visibility_indicator).setSelected(true);
        rootView.findViewById(R.id.confirm_button).setOnClickListener(this);
        Theme.applyTextColor((TextView) rootView.findViewById(R.id.visibility_title), "primario");

        return rootView;
    }
}
