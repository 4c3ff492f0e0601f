/*
 * Shows a three-card progress screen while the group being created or edited is saved. When the
 * page becomes visible, the card animation and the save start together. onGroup opens the group's
 * post screen at tab 2 and finishes the activity. onError shows a toast, calls validateHost and
 * ends editing under EditGroupActivity. The animation is a chain of runnables: each card grows and
 * shrinks, then hands on to the next, and the last card keeps pulsing.
 */
package app.group;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import app.social.GroupRepository;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.GroupDefault;
import zalnovel.model.Theme;
import zalnovel.ui.activity.EditGroupActivity;
import zalnovel.ui.activity.GroupPostActivity;

public class GroupLoadFragment extends GroupStepFragment implements GroupRepository.GroupCallback {

    private CardView creatingCard;
    /**
     * Package-visible so StartAnimationRunnable can pulse it.
     */
    CardView addingInfoCard;
    private CardView finishingCard;
    private TextView phaseOneText;
    private TextView phaseTwoText;
    private TextView phaseThreeText;
    private ImageView phaseOneImage;
    private ImageView phaseTwoImage;
    private ImageView phaseThreeImage;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_group_load, container, false);
        creatingCard = parent.findViewById(R.id.creating_group);
        addingInfoCard = parent.findViewById(R.id.adding_info);
        finishingCard = parent.findViewById(R.id.finishing);

        phaseOneText = parent.findViewById(R.id.load_phase_one);
        phaseTwoText = parent.findViewById(R.id.load_phase_two);
        phaseThreeText = parent.findViewById(R.id.load_phase_three);

        phaseOneImage = parent.findViewById(R.id.load_image_one);
        phaseTwoImage = parent.findViewById(R.id.load_image_two);
        phaseThreeImage = parent.findViewById(R.id.load_image_three);
        Theme.applyBackgroundColor(parent, "primario");
        return parent;
    }

    /**
     * Visibility, not view creation, starts the work, so the save runs only once this page is
     * shown. A null group goes straight to onError.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (requireGroup() != null) {
                playStartAnimation();
                GroupRepository.saveGroupAsync(getContext(), requireGroup(), this);
            } else {
                onError(false);
            }
        }
    }

    @Override
    public void onError(boolean hasMemberError) {
        GroupDefault group = requireGroup();
        // Every branch shows the same default error toast, whatever the flag or the group type.
        if (!hasMemberError) {
            if (group != null && group.getType().equalsIgnoreCase("ANNOUNCEMENT")) {
                Toast.makeText(getContext(), R.string.error_default, Toast.LENGTH_SHORT).show();
            } else {
                if (group != null) {
                    group.getGroupId();
                }
                Toast.makeText(getContext(), R.string.error_default, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (group != null && group.getType().equalsIgnoreCase("ANNOUNCEMENT")) {
                Toast.makeText(getContext(), R.string.error_default, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.error_default, Toast.LENGTH_SHORT).show();
            }
        }

        // validateHost runs after the toast in every case, before the editing host is told to
        // finish.
        validateHost();

        if (getActivity() instanceof EditGroupActivity) {
            ((EditGroupActivity) getActivity()).finishEditing();
        }
    }

    private void setupPhases() {
        Theme.applyTextColor(phaseOneText, "primario");
        Theme.applyTextColor(phaseTwoText, "primario");
        Theme.applyTextColor(phaseThreeText, "primario");

        // One drawable instance is tinted with the theme's primary color, when a theme exists, and
        // shared by all three images.
        Drawable check = ResourcesCompat.getDrawable(getResources(), R.drawable.check_group_create, null);
        Theme theme = SessionManager.getTheme(getContext());
        if (theme != null) {
            Theme.tintDrawable(check, theme.getPrimary());
        }
        phaseOneImage.setImageDrawable(check);
        phaseTwoImage.setImageDrawable(check);
        phaseThreeImage.setImageDrawable(check);

        // A group id above 0 switches phase one to the editing text.
        if (requireGroup().getGroupId() > 0) {
            phaseOneText.setText(R.string.editing_group_loader_creating);
        }
    }

    /**
     * Timing: the creating card grows for 700 ms and shrinks for 700 ms, then the adding-info card
     * does the same. After that the finishing card pulses once every 1400 ms.
     */
    private void playStartAnimation() {
        setupPhases();
        animateScaleThen(creatingCard, creatingCard, new StartAnimationRunnable(this));
    }

    final void playFinishAnimation() {
        animateScaleThen(finishingCard, finishingCard, new FinishIfAliveRunnable(this));
    }

    @Override
    public void onGroup(@NonNull GroupDefault group) {
        // If the fragment is detached, the saved group is dropped and no screen opens.
        if (getActivity() == null) {
            return;
        }
        GroupPostActivity.startAtTab(getContext(), group, 2);
        getActivity().finish();
    }

    /**
     * Grows parent by 0.05 on both axes over 700 ms. ScaleAnimationRunnable then shrinks target by
     * the same amount and runs thenAction. When parent and target are the same view, the scale
     * goes from 1.0 to 1.05 and back.
     */
    final void animateScaleThen(@NonNull ViewGroup parent, @NonNull View target, @NonNull Runnable thenAction) {
        ViewCompat.animate(parent).scaleXBy(0.05f).scaleYBy(0.05f).withLayer()
                .setDuration(700)
                .withEndAction(new ScaleAnimationRunnable(this, target, thenAction))
                .start();
    }
}
