/*
 * Confirmation screen for deleting a group. The group is loaded asynchronously from local storage
 * by its server id, and the remove button is enabled only while all three checkboxes are ticked.
 * Deletion runs asynchronously behind a blocking progress dialog, with RemoveGroupCallback
 * receiving the outcome. Announcement groups get their own title, button label and check texts.
 */
package app.group;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.social.GroupRepository;
import app.util.AnalyticsTracker;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;

public class RemoveGroupFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private ProgressDialog progress;
    private TextView header;
    private Button removeButton;
    private CheckBox firstCheck;
    private CheckBox secondCheck;
    private CheckBox lastCheck;
    /**
     * The group to delete; onClick passes it as is to deleteGroupAsync.
     */
    GroupDefault group;

    /**
     * Sets the texts first and wires the listeners last. Until a group is bound, checkbox changes
     * never reach onCheckedChanged and the remove button has no click handler. Announcement groups
     * also change the activity title, button label and first two check texts; other types change
     * only the header.
     */
    final void bindGroup(@NonNull GroupDefault group) {
        if ("ANNOUNCEMENT".equals(group.getType())) {
            header.setText(getString(R.string.remove_annoucments_sub_title, group.getTitle()));
            getActivity().setTitle(R.string.edit_annoucment_remove);
            removeButton.setText(R.string.remove_annoucment_ok);
            firstCheck.setText(R.string.remove_annoucment_first_check);
            secondCheck.setText(R.string.remove_annoucment_second_check);
        } else {
            header.setText(getString(R.string.remove_group_sub_title, group.getTitle()));
        }

        firstCheck.setOnCheckedChangeListener(this);
        secondCheck.setOnCheckedChangeListener(this);
        lastCheck.setOnCheckedChangeListener(this);
        removeButton.setOnClickListener(this);
    }

    /**
     * The server id stored here is what onViewCreated uses to load the group.
     */
    public static RemoveGroupFragment newInstance(int serverId) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extra.removeGroup.REMOTE_ID", serverId);

        RemoveGroupFragment fragment = new RemoveGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog instance is kept, so a later showProgress shows the same dialog again.
     */
    final void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    /**
     * Built once and reused. It ignores back presses and outside touches, so only dismissProgress
     * closes it.
     */
    private void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(getContext());
            progress.setMessage(getText(R.string.remove_group_loading_message));
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
        }

        progress.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The button state is recomputed from all three boxes on every change, whether ticked or
        // unticked; only a newly ticked box is tracked.
        removeButton.setEnabled(firstCheck.isChecked() && secondCheck.isChecked() && lastCheck.isChecked());

        if (b) {

            switch (compoundButton.getId()) {
                case R.id.first_check:
                    AnalyticsTracker.trackAction(compoundButton.getContext(), "Apagar check 1");
                    break;
                case R.id.second_check:
                    AnalyticsTracker.trackAction(compoundButton.getContext(), "Apagar check 2");
                    break;
                case R.id.last_check:
                    AnalyticsTracker.trackAction(compoundButton.getContext(), "Apagar check 3");
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        // All three boxes are checked again here, so a click while any box is unticked does
        // nothing.
        if (firstCheck.isChecked() && secondCheck.isChecked() && lastCheck.isChecked()) {
            showProgress();

            AnalyticsTracker.trackAction(view.getContext(), "Ação de apagar grupo");

            GroupRepository.deleteGroupAsync(getContext(), group, new RemoveGroupCallback(this));
        }
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_remove_group, container, false);

        header = v.findViewById(R.id.header_remove_group);

        firstCheck = v.findViewById(R.id.first_check);
        secondCheck = v.findViewById(R.id.second_check);
        lastCheck = v.findViewById(R.id.last_check);

        removeButton = v.findViewById(R.id.remove_ok);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int remoteId = getArguments().getInt("zalnovel.extra.removeGroup.REMOTE_ID");

        GroupRepository.loadLocalGroupAsync(remoteId, new GroupLoadCallback(this));
    }
}
