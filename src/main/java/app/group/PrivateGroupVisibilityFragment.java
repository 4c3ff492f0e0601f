/*
 * Shows the private-group visibility options: a show-in-search checkbox and an invite-rule radio
 * group, both seeded from the two booleans given to newInstance. Changing either control only
 * records an analytics action. Nothing is returned until the confirm button is pressed, which
 * hands the current choices to the hosting GroupVisibilityActivity. The host must be that activity
 * because onClick casts to it.
 */
package app.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.AnalyticsTracker;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;
import zalnovel.ui.activity.GroupVisibilityActivity;

public class PrivateGroupVisibilityFragment extends Fragment implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private RadioGroup inviteTypeGroup;
    private CheckBox showInSearchBox;

    /**
     * Stores both starting states in the arguments under the keys that onViewCreated reads back,
     * so the fragment can be recreated from its arguments alone.
     */
    public static PrivateGroupVisibilityFragment newInstance(boolean showInSearch, boolean invite){
        final Bundle bundle = new Bundle();
        bundle.putBoolean("showInSearch", showInSearch);
        bundle.putBoolean("invite", invite);

        final PrivateGroupVisibilityFragment fragment = new PrivateGroupVisibilityFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnalyticsTracker.trackAction(buttonView.getContext(),
                isChecked ? "Visibilidade ativada" : "Visibilidade desativada");
    }

    /**
     * Always reports the type "SINGLE" along with the checkbox state. The invite flag is true only
     * when invite_type_admin is checked, so any other selection, or none at all, sends false.
     */
    @Override
    public void onClick(View v) {
        ((GroupVisibilityActivity)getActivity()).returnPrivateGroup("SINGLE",
                showInSearchBox.isChecked(), inviteTypeGroup.getCheckedRadioButtonId() == R.id.invite_type_admin);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_private_group_visibility, container, false);
        inviteTypeGroup = view.findViewById(R.id.group_invite_type);
        showInSearchBox = view.findViewById(R.id.show_in_search);

        view.findViewById(R.id.visibility_indicator).setSelected(true);
        view.findViewById(R.id.confirm_button).setOnClickListener(this);

        Theme.applyTextColor((TextView) view.findViewById(R.id.visibility_title), "primario");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showInSearchBox.setOnCheckedChangeListener(this);
        inviteTypeGroup.setOnCheckedChangeListener(this);
        // Both keys default to false, so missing arguments leave the box unchecked and select
        // invite_type_all.
        showInSearchBox.setChecked(getArguments().getBoolean("showInSearch", false));
        inviteTypeGroup.check(
                getArguments().getBoolean("invite", false)
                        ? R.id.invite_type_admin
                        : R.id.invite_type_all);
    }

    /**
     * Only the fact that the rule changed is tracked, not which option was chosen.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        AnalyticsTracker.trackAction(group.getContext(), "Regra de convite alterada");
    }
}
