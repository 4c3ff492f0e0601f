/*
 * Builds a user profile screen inside one vertical container: a name block, then for each field a
 * bold heading with one row per badge answer, separators, and an exit button when the profile
 * belongs to the signed-in user. Nothing is drawn until UserRepository passes a non-null answer
 * list to onAnswers, because bindUser returns early before that. The data to show comes from the
 * arguments set by newInstance, or from a User given to setUser, which also turns argument binding
 * off. The exit button removes the first account of the app's type, then turns off the OneSignal
 * subscription and runs RemoveAccountTask.
 */
package app.group.members;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.rebound.ui.Util;

import com.onesignal.OneSignal;

import app.social.UserRepository;
import app.util.AndroidUtils;
import app.util.DateFormatter;
import app.util.UserFieldSorter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.model.UserField;

public class UserProfileFragment extends Fragment implements UserRepository.AnswersCallback {

    /**
     * Cleared and rebuilt on each bind; it is null until onCreateView runs.
     */
    private LinearLayout fieldsContainer;

    private static final String EXTRA_USER_DISPLAY_NAME = "zalnovel.extras.EXTRA_USER_DISPLAY_NAME";

    private static final String EXTRA_USER_SECONDARY_INFO = "zalnovel.extras.EXTRA_USER_SECONDARY_INFO";

    private static final String EXTRA_USER_ID = "zalnovel.extras.user.ID";

    private static final String EXTRA_USER_FIELDS = "zalnovel.extras.EXTRA_USER_FIELDS";

    private static final String BIND_USER_PROFILE = "zalnovel.extras.BIND_USER_PROFILE";

    /**
     * Null until the first non-null result reaches onAnswers; addNameField also scans it to decide
     * whether the name and email lines are shown.
     */
    private List<UserField.Answer> answers;

    /**
     * Set only by setUser; onAnswers binds it when argument binding is off.
     */
    private User user;

    /**
     * The email becomes the secondary line under the name.
     */
    public static UserProfileFragment forUser(@NonNull User user) {
        return newInstance(user.getRemoteId(), user.getDisplayName(), user.getEmail(),
                collectFields(user));
    }


    /**
     * Profile fields come first and default fields second, each group added through
     * UserFieldSorter.
     */
    public static List<UserField> collectFields(@NonNull User user) {
        List<UserField> fields = new ArrayList<>();
        UserFieldSorter.addSortedFields(fields, user.getProfile());
        UserFieldSorter.addSortedFields(fields, user.getDefaultFields());
        return fields;
    }

    /**
     * With no user id in the arguments, onViewCreated starts no load and shows the placeholder;
     * setUser supplies the id and the data later.
     */
    public static UserProfileFragment newInstanceWithoutBinding() {
        Bundle args = new Bundle();
        args.putBoolean(BIND_USER_PROFILE, false);
        UserProfileFragment userProfileFragment = new UserProfileFragment();
        userProfileFragment.setArguments(args);
        return userProfileFragment;
    }

    private void addExitButton() {
        TextView button = new TextView(getContext());
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setTextColor(Color.RED);
        button.setText(R.string.exit);
        int padding = getResources().getDimensionPixelOffset(R.dimen.margin_big);
        button.setPadding(padding, padding, padding, padding);
        button.setTextSize(16.0f);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(params);

        // Disabling the view first keeps a second tap from starting another removal.
        button.setOnClickListener(v -> {
            v.setEnabled(false);
            logOutAccount();
        });
        fieldsContainer.addView(button);
    }

    /**
     * Clearing first leaves the placeholder and the exit button as the only children.
     */
    private void showFastProfilePlaceholder() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (fieldsContainer.getChildCount() > 0) {
            fieldsContainer.removeAllViews();
        }
        fieldsContainer.addView(inflater.inflate(R.layout.fast_profile_load, fieldsContainer, false));
        addExitButton();
    }

    /**
     * Only the first account of this type is removed; with none, nothing happens. API 22 and later
     * use the overload that takes the activity, and older versions use the other overload. In both
     * cases clearAccount runs from the callback without reading the future's result, and the null
     * handler makes the callback run on the main thread.
     */
    private void logOutAccount() {
        AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts = accountManager.getAccountsByType("zalnovel.barbosasm");
        if (accounts.length > 0) {
            Account account = accounts[0];
            if (account != null) {
                if (android.os.Build.VERSION.SDK_INT >= 22) {
                    accountManager.removeAccount(
                            account, getActivity(),
                            future -> clearAccount(account),
                            null);
                } else {
                    accountManager.removeAccount(account, future -> clearAccount(account), null);

                }
            }

        }
    }

    private void clearAccount(Account account) {
        OneSignal.setSubscription(false);
        // Each call creates a new cached thread pool for the task.
        new RemoveAccountTask(this, account).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Each bind clears the container and redraws everything. A field's heading is added once,
     * before its first answer that has a non-empty title and is a badge, and each such answer
     * becomes a row. Example: answers A (badge, titled), B (not a badge) and C (badge, titled)
     * give heading, A, C, separator. A field with no such answer adds only a separator, which
     * addSeparator drops when the last child already is one.
     */
    public void bindUser(int userId, @NonNull String displayName, @NonNull String secondaryInfo, @Nullable List<UserField> fields) {
        // Nothing is shown until the answers have been loaded
        if (answers == null) {
            return;
        }

        if (fieldsContainer.getChildCount() > 0) {
            fieldsContainer.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        addNameField(inflater, displayName, secondaryInfo);

        // One params object, with 16 dp on the left, top and right and none at the bottom, is
        // shared by every heading.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final float scale = Util.dpToPx(16.0f, getResources());
        ((LinearLayout.LayoutParams) params).setMargins((int) scale, (int) scale, (int) scale, 0);

        if (fields != null) {
            for (UserField field : fields) {
                boolean isVisible = false;
                for (UserField.Answer answer : field.getAnswers()) {
                    if (!TextUtils.isEmpty(answer.getQuestion().getTitle()) && answer.getQuestion().isBadge()) {
                        if (!isVisible) {
                            isVisible = true;
                            TextView name = new TextView(getContext());
                            name.setLayoutParams(params);
                            name.setText(field.getField().getTitle());
                            name.setTypeface(Typeface.DEFAULT_BOLD);
                            fieldsContainer.addView(name);
                        }
                        addProfileField(inflater, answer.getQuestion().getField().getType(),
                                answer.getQuestion().getTitle(), answer.getValue());
                    }
                }
                addSeparator(inflater);
            }
        }
        // The exit button appears only when the shown id matches the signed-in user.
        User currentUser = SessionManager.getCurrentUser(getContext());
        if (currentUser != null && currentUser.getRemoteId() == userId) {
            addExitButton();
        }

    }

    /**
     * Reads and writes the arguments, so the fragment must come from one of the factory methods.
     */
    public void setUser(@NonNull User user) {
        this.user = user;
        // The user set here replaces the argument data in later binds.
        getArguments().putBoolean(BIND_USER_PROFILE, false);
        // Without a user id in the arguments no load was started, so it starts here.
        if (answers == null && !getArguments().containsKey(EXTRA_USER_ID)) {
            getArguments().putInt(EXTRA_USER_ID, user.getRemoteId());
            // Before the view exists, the id stored above lets onViewCreated start the load
            // instead.
            if (fieldsContainer != null) {
                UserRepository.loadUserFields(getContext(), user.getRemoteId(), this);
            }
        }
        // Draws nothing until answers arrive; onAnswers then binds this user again.
        bindUser(user.getRemoteId(), user.getDisplayName(), user.getEmail(), collectFields(user));
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        fieldsContainer = view.findViewById(R.id.user_fields);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A load starts only when the arguments hold a user id, and newInstanceWithoutBinding
        // stores none.
        if (getArguments().containsKey(EXTRA_USER_ID))
            UserRepository.loadUserFields(getContext(), getArguments().getInt(EXTRA_USER_ID, 0), this);
        // On first creation answers is still null, so bindUser draws nothing here; any exception
        // from binding or from showing the placeholder is swallowed.
        try {
            if (getArguments().getBoolean(BIND_USER_PROFILE)) {
                bindUser(getArguments().getInt(EXTRA_USER_ID), getArguments().getString(EXTRA_USER_DISPLAY_NAME),
                        getArguments().getString(EXTRA_USER_SECONDARY_INFO),
                        getArguments().getParcelableArrayList(EXTRA_USER_FIELDS));
            } else {
                showFastProfilePlaceholder();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The fields are copied into an ArrayList because putParcelableArrayList takes that type.
     */
    public static UserProfileFragment newInstance(int userId, @NonNull String displayName, @NonNull String secondaryInfo, @NonNull List<UserField> fields) {
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_DISPLAY_NAME, displayName);
        args.putString(EXTRA_USER_SECONDARY_INFO, secondaryInfo);
        args.putBoolean(BIND_USER_PROFILE, true);
        args.putInt(EXTRA_USER_ID, userId);
        args.putParcelableArrayList(EXTRA_USER_FIELDS, new ArrayList<>(fields));
        UserProfileFragment userProfileFragment = new UserProfileFragment();
        userProfileFragment.setArguments(args);
        return userProfileFragment;
    }

    @Override
    public void onAnswers(@Nullable List<UserField.Answer> answers) {
        // Skips binding once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // A null result loads again after a pause, for as long as the fields stay on screen.
        if (answers == null) {
            // Each retry uses the id in the arguments, or 0 if none is stored.
            fieldsContainer.postDelayed(() -> UserRepository.loadUserFields(getContext(), getArguments().getInt(EXTRA_USER_ID, 0), this), 3000);
            return;
        }
        // Stored before binding because bindUser and addNameField read it.
        this.answers = answers;
        // Argument data is shown until setUser replaces it; the placeholder is shown only when
        // neither is available.
        if (getArguments().getBoolean(BIND_USER_PROFILE)) {
            bindUser(getArguments().getInt(EXTRA_USER_ID), getArguments().getString(EXTRA_USER_DISPLAY_NAME),
                    getArguments().getString(EXTRA_USER_SECONDARY_INFO),
                    getArguments().getParcelableArrayList(EXTRA_USER_FIELDS));
        } else if (user != null) {
            bindUser(user.getRemoteId(), user.getDisplayName(), user.getEmail(), collectFields(user));
        } else {
            showFastProfilePlaceholder();
        }
    }

    /**
     * The name and secondary lines start hidden and are shown only when some answer whose alias is
     * displayName or email (case ignored) is a badge. The loop stops once both are visible; for
     * example, answers displayName (badge), email (badge), phone stop after the second.
     */
    private void addNameField(@NonNull LayoutInflater inflater, @NonNull String displayName,
                              @NonNull String secondaryInfo) {
        View nameView = inflater.inflate(R.layout.user_name_field, fieldsContainer, false);
        TextView name = nameView.findViewById(R.id.user_display_name);
        name.setVisibility(View.GONE);
        TextView info = nameView.findViewById(R.id.user_secondary_info);
        info.setVisibility(View.GONE);
        for (UserField.Answer answer : answers) {
            if (answer.getQuestion().getAlias().equalsIgnoreCase("displayName") && answer.getQuestion().isBadge()) {
                name.setVisibility(View.VISIBLE);
                name.setText(displayName);
            }
            if (answer.getQuestion().getAlias().equalsIgnoreCase("email") && answer.getQuestion().isBadge()) {
                info.setVisibility(View.VISIBLE);
                info.setText(secondaryInfo);
            }
            if (name.getVisibility() == View.VISIBLE && info.getVisibility() == View.VISIBLE) {
                break;
            }
        }
        fieldsContainer.addView(nameView);
    }

    private void addProfileField(@NonNull LayoutInflater inflater, @Nullable String type,
                                 @NonNull String questionName, @NonNull String value) {
        View fieldView = inflater.inflate(R.layout.user_profile_field, fieldsContainer, false);
        TextView question = fieldView.findViewById(R.id.question_name);
        question.setText(questionName);
        // A date value is formatted by DateFormatter and gets no action icon.
        if (type != null && type.equals("date")) {
            String date = DateFormatter.formatDate(value, getActivity());
            TextView answer = fieldView.findViewById(R.id.question_value);
            // Links in the value take the theme's secondary colour when a theme is stored.
            Theme theme = SessionManager.getTheme(getContext());
            if (theme != null) {
                answer.setLinkTextColor(theme.getSecondary());
            }
            answer.setText(date);
            fieldView.findViewById(R.id.question_action_icon).setVisibility(View.INVISIBLE);
        } else {
            TextView answer = fieldView.findViewById(R.id.question_value);
            Theme theme = SessionManager.getTheme(getContext());
            if (theme != null) {
                answer.setLinkTextColor(theme.getSecondary());
            }
            answer.setText(value);
            // The raw value is kept as the row's tag.
            fieldView.setTag(value);
            // Phone is tested before email, so a value that matches both gets the phone icon; URL
            // and other values hide the icon.
            if (Patterns.PHONE.matcher(value).matches()) {
                ImageView actionIcon = fieldView.findViewById(R.id.question_action_icon);
                actionIcon.setImageResource(R.drawable.icn_phone);
            } else if (android.util.Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                ImageView actionIcon = fieldView.findViewById(R.id.question_action_icon);
                actionIcon.setImageResource(R.drawable.icn_email);
            } else if (AndroidUtils.URL_PATTERN.matcher(value).matches()) {
                fieldView.findViewById(R.id.question_action_icon).setVisibility(View.INVISIBLE);
            } else {
                fieldView.findViewById(R.id.question_action_icon).setVisibility(View.INVISIBLE);
            }
        }
        fieldsContainer.addView(fieldView);
    }

    /**
     * Only a last child whose id is profile_separator counts as a separator, and nothing is added
     * to an empty container.
     */
    private void addSeparator(@NonNull LayoutInflater inflater) {
        // Avoid two separators in a row
        if (fieldsContainer.getChildCount() > 0 && fieldsContainer.getChildAt(fieldsContainer.getChildCount() - 1)
                .getId() != R.id.profile_separator) {
            fieldsContainer.addView(inflater.inflate(R.layout.user_profile_separator, fieldsContainer, false));
        }
    }
}
