/*
 * Last of three creation steps. It shows a summary of the group held by the host activity and, on
 * confirm, asks the host to save and tracks the finished creation. The summary is bound each time
 * the page becomes visible, through setUserVisibleHint, so it reflects edits made in earlier
 * steps. A positive group id marks an existing group and switches the button and type texts to
 * their edit variants.
 */
package app.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

import zalnovel.barbosasm.R;
import zalnovel.model.GroupDefault;

public class ReviewGroupFragment extends GroupStepFragment implements View.OnClickListener {
    private ImageView groupImage;
    private TextView groupName;
    private TextView description;

    private ImageView typeImage;
    private TextView typeDescription;

    private TextView headerSub;
    private TextView nameLabel;
    private Button createButton;

    private void bindGroupDetails(@NonNull GroupDefault group) {
        if (TextUtils.isEmpty(group.getPhoto())) {
            groupImage.setImageResource(R.drawable.group_picture);
        } else {
            if (!group.getPhoto().startsWith("http")) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + group.getPhoto(), groupImage);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(group.getPhoto(), groupImage);
            }
        }

        groupName.setText(group.getTitle());
        description.setText(group.getDescription());

        // Only a positive id changes the button text; otherwise the layout's own label stays.
        if (group.getGroupId() > 0) {
            createButton.setText(R.string.create_group_review_edit_ok);
        }

        // Checks run in order: announcement, then privacy, then SINGLE. A private group of any
        // other type therefore gets the private texts, and a group matching none keeps whatever
        // the type views showed before.
        if ("ANNOUNCEMENT".equals(group.getType())) {
            typeImage.setImageResource(R.drawable.group_annoucement_indicator);

            if (group.getGroupId() > 0) {
                typeDescription.setText(R.string.create_group_review_edit_annoucement);
            } else {
                typeDescription.setText(R.string.create_group_review_announcment);
            }

            headerSub.setText(R.string.create_annoucment_review_your_info_content);
            nameLabel.setText(R.string.name);
        } else if (group.isPrivacy()) {
            typeImage.setImageResource(R.drawable.private_group_indicator);

            if (group.getGroupId() > 0) {
                typeDescription.setText(R.string.create_group_review_edit_private);
            } else {
                typeDescription.setText(R.string.create_group_review_private);
            }

            headerSub.setText(R.string.create_group_review_your_info_content);
            nameLabel.setText(R.string.name);
        } else if ("SINGLE".equals(group.getType())) {
            typeImage.setImageResource(R.drawable.public_group_indicator);

            if (group.getGroupId() > 0) {
                typeDescription.setText(R.string.create_group_review_edit_public);
            } else {
                typeDescription.setText(R.string.create_group_review_public);
            }

            headerSub.setText(R.string.create_group_review_your_info_content);
            nameLabel.setText(R.string.name);
        }
    }

    private void trackFinishCreation(@NonNull GroupDefault group) {
        String typeId;

        // Privacy is checked before type here, while bindGroupDetails checks announcement first,
        // so a private announcement group is tracked with the private label.
        if (group.isPrivacy()) {
            typeId = "Grupo privado";
        } else {
            if (group.getType() != null && group.getType().equals("ANNOUNCEMENT")) {
                typeId = "Mural de comunicados";
            } else {
                typeId = "Grupo público";
            }
        }

        // Besides the type label, each property maps a boolean to one of two labels: search
        // visibility, and who may invite.
        Map<String, Object> actionProperties = new HashMap<>(3);
        actionProperties.put("Tipo de grupo", typeId);
        actionProperties.put("Visibilidade do grupo", group.isSearch() ? "Todos" : "Invisível");
        actionProperties.put("Convite", group.isInvite() ? "Admin" : "Todos");

        AnalyticsTracker.trackActionWithProperties(getContext(), "Finalizar criação do grupo", actionProperties);
    }

    @Override
    public void onClick(View v) {
        // Saving is requested before tracking. If the host does not implement GroupStepHost, both
        // do nothing.
        saveHost();

        if (requireGroup() != null) {
            trackFinishCreation(requireGroup());
        }
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_review_group, container, false);

        groupImage = v.findViewById(R.id.group_image);
        groupName = v.findViewById(R.id.group_name);
        description = v.findViewById(R.id.group_description);
        typeImage = v.findViewById(R.id.group_image_type);
        typeDescription = v.findViewById(R.id.group_type_description);
        headerSub = v.findViewById(R.id.group_header_sub);
        nameLabel = v.findViewById(R.id.group_name_label);
        createButton = v.findViewById(R.id.create_group);

        TextView stepIndicator = v.findViewById(R.id.group_create_step_indicator);
        // This page is always shown as step 3 of 3.
        stepIndicator.setText(getString(R.string.create_group_step, "3", "3"));

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        createButton.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Views exist only after onCreateView, and the hint can arrive while the host has no
        // group; in that case nothing is bound.
        if (isVisibleToUser && requireGroup() != null) {
            bindGroupDetails(requireGroup());
        }
    }
}
