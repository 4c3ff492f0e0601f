/*
 * Shows one user's profile. It reads the remote user id from the intent and starts two loads at
 * once: the user record and that user's messenger contacts. When the user arrives, the screen sets
 * its title and adds the profile fragment only if none is there yet. When the contacts arrive,
 * they fill a horizontal list that is then made visible. A failed user load shows a toast and
 * closes the screen, while a failed contacts load leaves the list as the layout set it.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.MessengerAdapter;
import app.group.members.UserProfileFragment;
import app.social.ContactSuggestions;
import app.social.UserRepository;

import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.User;
import zalnovel.model.UserMessenger;

/**
 * A user's full profile fields and answers (UserProfileFragment), opened from feeds, comments and
 * member lists, with the user's messenger contacts (fast profile) above them.
 */
public class UserProfileFullActivity extends ToolbarActivity implements UserRepository.UserLoadCallback,
        ContactSuggestions.SuggestionCallback {

    /**
     * Horizontal strip of contacts; its adapter is set only when the contacts load succeeds.
     */
    private RecyclerView messengers;

    /**
     * Puts the id under the same extra key that onCreate reads.
     */
    public static void launch(Context context, int userRemoteId) {
        context.startActivity(new Intent(context, UserProfileFullActivity.class).putExtra("zalnovel.extras.USER_REMOTE_ID", userRemoteId));
    }

    public static void start(Context context, int userRemoteId) {
        launch(context, userRemoteId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarContent(R.layout.activity_user_profile_full);
        messengers = findViewById(R.id.user_profile_messengers);
        messengers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A missing extra gives 0, which is passed on unchanged to both loads.
        int userRemoteId = getIntent().getIntExtra("zalnovel.extras.USER_REMOTE_ID", 0);
        UserRepository.fetchUser(this, false, userRemoteId, this);
        ContactSuggestions.loadContacts(this, userRemoteId, this);
    }

    @Override
    public void onSuccess(@NonNull List<UserMessenger> contacts) {
        // Each success replaces the adapter, so a repeated callback shows only the latest list.
        messengers.setAdapter(new MessengerAdapter(contacts));
        messengers.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is done on failure, so the list keeps the visibility the layout gave it.
     */
    @Override
    public void onFailure() {
    }

    @Override
    public void onUser(@NonNull User user) {
        // The load may finish after the screen has started closing, and then nothing is shown.
        if (isFinishing()) {
            return;
        }
        setTitle(user.getDisplayName());
        // Skips the add when the container already holds a fragment, for example one the system
        // restored after recreation or one added by an earlier callback.
        if (getSupportFragmentManager().findFragmentById(R.id.user_profile_container) == null) {
            // commitAllowingStateLoss lets the callback add the fragment even after the state has
            // been saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.user_profile_container, UserProfileFragment.forUser(user))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMessage) {
        // The user is told once and the screen is closed, since there is no profile to show.
        if (!isFinishing()) {
            Toast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
