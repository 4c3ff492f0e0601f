/*
 * Shows the public-group visibility screen with a single confirm button. Pressing it reports the
 * fixed type "SINGLE" to the hosting GroupVisibilityActivity, which the click casts to. Unlike the
 * private variant, it takes no arguments and offers no options.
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

public class PublicGroupVisibilityFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        ((GroupVisibilityActivity)getActivity()).returnGroupType("SINGLE");
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_public_group_visibility, container, false);
        view.findViewById(R.id.visibility_indicator).setSelected(true);
        view.findViewById(R.id.confirm_button).setOnClickListener(this);

        Theme.applyTextColor((TextView)view.findViewById(R.id.visibility_title), "primario");
        return view;
    }

}
