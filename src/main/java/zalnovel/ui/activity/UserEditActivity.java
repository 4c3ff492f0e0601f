/*
 * Builds a profile edit form from the UserField list passed in the launching Intent, sends the
 * answers through UserRepository.updateBadge, and returns RESULT_OK when that call succeeds.
 * onCreate reads the user and onPostCreate reads the fields, so the layout exists before
 * populateFields fills it. populateFields puts a fixed group of base answers first, then adds one
 * vertical group per field: a title view followed by one input for each badge answer. Each input
 * carries tags for required, alias, type and an optional parsed Date, and submitForm reads them
 * back to build the request. Date inputs open a picker through onClick.
 */
package zalnovel.ui.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.common.ui.util.DensityUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.social.UserRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.model.UserField;
import zalnovel.ui.view.CollapsedHintTextInputLayout;

/**
 * The activity is its own click listener, and it registers it only on date inputs.
 */
public class UserEditActivity extends AppCompatActivity implements View.OnClickListener {

  private LinearLayout fieldsContainer;
  /**
   * Text shown in date inputs, written after parsing a stored value or after a pick in the date
   * dialog.
   */
  private static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
  /**
   * Format used for date values in the submitted answers, the same pattern populateFields uses to
   * parse stored values.
   */
  private static final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  /**
   * Set in onCreate from the launch extra; its remote id identifies the profile in submitAnswers.
   */
  User user;

  /**
   * submitForm calls this from a worker thread, so the dialog and request start on the UI thread.
   * On success the caller gets RESULT_OK and the screen closes; on failure a toast appears and the
   * form stays open with its input so it can be sent again.
   */
  private void submitAnswers(JsonArray answers) {
    runOnUiThread(() -> {
      ProgressDialog mProgressDialog = new ProgressDialog(UserEditActivity.this);
      mProgressDialog.setCancelable(false);
      mProgressDialog.setCanceledOnTouchOutside(false);
      mProgressDialog.setMessage(getText(R.string.profile_edit_on_the_fly));
      mProgressDialog.show();

      UserRepository.updateBadge(UserEditActivity.this, answers, user.getRemoteId(), result -> {
        mProgressDialog.dismiss();
        if (result) {
          setResult(RESULT_OK);
          finish();
        } else {
          Toast.makeText(getApplicationContext(), R.string.profile_edit_error, Toast.LENGTH_SHORT).show();
        }
      });
    });
  }

  private void submitForm() {

    // The inputs are walked on a fresh single-thread executor. The first empty required input gets
    // an error on the UI thread and stops the whole submit, so no partial set of answers is sent.
    Executors.newSingleThreadExecutor().execute(() -> {
      try {
        JsonArray answers = new JsonArray();
        int questionGroupsCount = fieldsContainer.getChildCount();
        for(int i = 0; i < questionGroupsCount; i++) {
          // Only groups with a title plus at least one input are added to the container, so every
          // child here is a LinearLayout.
          LinearLayout questionGroup = (LinearLayout) fieldsContainer.getChildAt(i);

          int questionGroupChildCount = questionGroup.getChildCount();
          // child 0 is the group title, the inputs follow it
          for (int j = 1; j < questionGroupChildCount; j++) {
            TextInputEditText input = questionGroup.getChildAt(j).findViewById(R.id.text_input_edit_text);
            // populateFields sets this tag on every input it creates, so the cast and unboxing
            // expect it to be present.
            boolean requiredAnswer = (Boolean) input.getTag(R.id.profile_edit_answer_required);
            if (requiredAnswer) {
              if (input.getText().length() <= 0) {
                runOnUiThread(() -> {
                  input.setError(getText(R.string.profile_edit_field_error));
                  input.clearFocus();
                });
                return;
              }
            }
            JsonObject answer = new JsonObject();
            // Each answer is sent as an object with "alias" and "value", in the same order the
            // inputs appear on screen.
            String alias = (String) input.getTag(R.id.profile_edit_alias);
            answer.addProperty("alias", alias);
            // A date input sends its picked or parsed Date in yyyy-MM-dd. If no Date tag exists
            // because the stored value did not parse and nothing was picked, the raw text is sent.
            if (input.getTag(R.id.profile_edit_type).equals("date")) {
              Date date = (Date) input.getTag(R.id.profile_edit_date_tag);
              answer.addProperty("value", date == null ? input.getText().toString() : apiDateFormat.format(date));
            } else {
              answer.addProperty("value", input.getText().toString());
            }
            answers.add(answer);
          }
        }

        // With no inputs at all, the screen closes without a request and without setting a result.
        if (answers.size() > 0) {
          submitAnswers(answers);
        } else {
          finish();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  @Override
  public void onClick(View v) {
    // Empty text makes the picker start at the current time. Otherwise it starts at the Date tag,
    // or stays at now when that tag is absent.
    final Calendar c = Calendar.getInstance();
    Date date;
    EditText editText = (EditText) v;
    if (editText.getText().length() < 1 || editText.getText() == null) {
      date = c.getTime();
    } else {
      date = (Date) v.getTag(R.id.profile_edit_date_tag);
    }

    if (date != null) {
      c.setTime(date);
    }
    DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialog, (view, year, monthOfYear, dayOfMonth) -> {
      // Calendar months are zero-based like the picker's monthOfYear. The hour and minute already
      // in c are kept.
      c.set(year, monthOfYear, dayOfMonth);
      Date selectedDate = c.getTime();
      // The Date tag is the value submitted; the text only shows it in dd/MM/yyyy.
      v.setTag(R.id.profile_edit_date_tag, selectedDate);
      ((EditText) v).setText(displayDateFormat.format(selectedDate));
    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    datePickerDialog.show();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);

    fieldsContainer = findViewById(R.id.user_fields_container);
    setSupportActionBar(findViewById(R.id.toolbar));
    Theme.applyActionBarColor(getSupportActionBar());
    Theme.applyStatusBarColor(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The key must match the one launch writes.
    user = getIntent().getParcelableExtra("zalnovel.extras.user");
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.ready, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.ready) {
      submitForm();
      return true;
    } else if (id == android.R.id.home) {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The emptiness check runs on the caller's list before addBaseAnswers inserts the base group,
    // so an empty or missing list closes the screen with no form shown.
    ArrayList<UserField> fields = getIntent().getParcelableArrayListExtra("zalnovel.extras.USER_FIELDS");
    if (fields == null || fields.isEmpty()) {
      finish();
      return;
    }

    populateFields(fields);
  }

  /**
   * Answers whose question is not a badge get no input, so they are neither shown nor submitted.
   */
  private void populateFields(@NonNull ArrayList<UserField> fields) {
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    addBaseAnswers(fields);
    for (UserField field : fields) {
      LinearLayout questionGroup = new LinearLayout(this);
      questionGroup.setPadding(0, 0, 0, DensityUtils.dpToPx(16, getResources()));
      questionGroup.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
      );
      layoutParams.setMargins(0, DensityUtils.dpToPx(8, getResources()), 0, DensityUtils.dpToPx(12, getResources()));

      TextView title = new TextView(this);
      title.setLayoutParams(layoutParams);
      title.setText(field.getGroup().getTitle());
      title.setTypeface(Typeface.DEFAULT_BOLD);
      title.setTextSize(18f);

      // The title is added even when empty and only hidden, so child 0 is always the title, which
      // submitForm's inner loop skips.
      questionGroup.addView(title);
      if (TextUtils.isEmpty(field.getGroup().getTitle())) {
        title.setVisibility(View.GONE);
      }

      for (UserField.Answer answer: field.getAnswers()) {
        if (answer.getQuestion().isBadge()) {
          View layout = getLayoutInflater().inflate(R.layout.view_edit_text, null);
          CollapsedHintTextInputLayout inputLayout = layout.findViewById(R.id.text_input_layout);
          TextInputEditText input =  layout.findViewById(R.id.text_input_edit_text);
          // An input is enabled only when its question is not read-only and is editable.
          boolean enabled = !answer.getQuestion().isReadOnly() && answer.getQuestion().isEditable();
          inputLayout.setHint(answer.getQuestion().getTitle());
          inputLayout.setEnabled(enabled);
          input.setText(answer.getValue());
          input.setEnabled(enabled);
          if (!TextUtils.isEmpty(answer.getQuestion().getPlaceholder())) {
            inputLayout.setCollapseHint(false);
            input.setHint(answer.getQuestion().getPlaceholder());
          }

          input.setTag(R.id.profile_edit_answer_required, answer.getQuestion().isRequired());
          input.setTag(R.id.profile_edit_alias, answer.getQuestion().getAlias());
          input.setTag(R.id.profile_edit_type, answer.getQuestion().getField().getType());
          if (answer.getQuestion().isRequired()) {
            // The marker is appended to the question title, so a title "Name" shows as "Name *".
            inputLayout.setHint(inputLayout.getHint() + " *");
            input.addTextChangedListener(new RequiredFieldWatcher(this, input));
          }

          // If the stored value does not parse as yyyy-MM-dd, no Date tag is set and the raw text
          // stays visible. Clicks then fall back to today when no Date tag is set.
          if (answer.getQuestion().getField().getType().equals("date")) {
            try {
              Date answerDate = dateFormatter.parse(answer.getValue());
              input.setTag(R.id.profile_edit_date_tag, answerDate);
              input.setText(displayDateFormat.format(answerDate));
            } catch (Exception ignored) { }
            // Making the input non-focusable keeps the keyboard from opening, so a tap goes to
            // onClick and its date picker.
            input.setFocusable(false);
            input.setOnClickListener(this);
          }
          questionGroup.addView(layout);
        }
      }
      // A count above one means at least one input besides the title, so groups with no badge
      // answers are dropped.
      if (questionGroup.getChildCount() > 1) {
        fieldsContainer.addView(questionGroup);
      }
    }
  }

  /**
   * The fragment receives the outcome in its onActivityResult under request code 116. The fields
   * are copied into an ArrayList because the Intent extra requires that type.
   */
  public static void launch(@NonNull Fragment fragment, User user, @NonNull List<UserField> fields) {
    Intent intent = new Intent(fragment.getContext(), UserEditActivity.class);
    intent.putExtra("zalnovel.extras.user", (Parcelable) user);
    intent.putParcelableArrayListExtra("zalnovel.extras.USER_FIELDS", new ArrayList<>(fields));
    fragment.startActivityForResult(intent, 116);
  }

  /**
   * Inserts the display name, email and username answers as one group at index 0 of the given
   * list, so that group is rendered and submitted first.
   */
  private void addBaseAnswers(@NonNull ArrayList<UserField> fields) {
    String displayNameTitle = getString(R.string.display_name);
    UserField.Answer displayName = new DisplayNameAnswer(this, displayNameTitle);

    String emailTitle = getString(R.string.email);
    UserField.Answer email = new EmailAnswer(this, emailTitle);

    String usernameTitle = getString(R.string.username);
    UserField.Answer username = new UsernameAnswer(this, usernameTitle);

    UserField baseFields = new UserFieldList(this, new UserField.Answer[]{displayName, email, username});
    fields.add(0, baseFields);
  }

}
