package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.AcceptUseTermsActivity;
import zalnovel.ui.activity.AwesomeLoginActivity;

/**
 * Starts the program in its host, Robolectric, against the server stand-in on loopback: the App and
 * the launcher from the manifest, a sign-in as a user would do it with the sample user, the terms,
 * and the main screen's feed. Prints what each screen shows and saves a PNG of it in target/screens.
 * Run: mvn -B -q test-compile exec:java   (see README)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends ServerTestBase {

    public static void main(String[] args) {
        // Set before JUnit starts, because Robolectric reads its system properties when the runner
        // is set up.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartProgram.class);
        // JUnitCore prints nothing by itself, so each failure's trace is written out here.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code tells a script whether the start went through. Exiting also ends any
        // threads the app left running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AwesomeLoginActivity login = (AwesomeLoginActivity) Robolectric.buildActivity(
                launchedClass(launch), launch).setup().get();
        waitFor(() -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        show("1-launcher", login);
        // A user takes a moment to type; the form clears what an earlier session left meanwhile.
        long typed = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > typed);

        ((EditText) login.findViewById(R.id.login_network)).setText("https://intranet.example");
        // The first click only submits the network. The credential fields appear after the network
        // has been checked.
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.findViewById(R.id.login_auth_container).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.login_email)).setText("sample.user");
        ((TextInputLayout) login.findViewById(R.id.login_password)).getEditText().setText("sample-password");
        show("2-sign-in", login);
        login.findViewById(R.id.login_button).performClick();

        // A new sign-in goes to the terms screen before the main screen.
        Intent next = nextStarted(login, AcceptUseTermsActivity.class);
        AcceptUseTermsActivity terms = Robolectric.buildActivity(AcceptUseTermsActivity.class, next).setup().get();
        show("3-terms", terms);
        terms.findViewById(R.id.terms_accept).performClick();
        waitFor(terms::isFinishing);
        // Activities built one by one do not pass results to each other, so the terms screen's
        // result is handed to the login screen by hand. The login screen then continues to the
        // main screen.
        shadowOf(login).receiveResult(next, shadowOf(terms).getResultCode(), null);

        // No class is expected here; the main screen's class is read from the intent itself.
        Intent main = nextStarted(login, null);
        Activity posts = Robolectric.buildActivity(launchedClass(main), main).setup().get();
        waitFor(() -> visibleTexts(posts.findViewById(R.id.post_list)).length() > 0);
        show("4-feed", posts);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchedClass(Intent intent) {
        try {
            // The component names an Activity class from the manifest. A class that cannot be
            // found fails the run as an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity started by this one, passing over the onboarding; of the given class, if one is given. */
    private static Intent nextStarted(Activity activity, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // Each call takes the intent off the queue, so an onboarding intent is dropped and the
            // next poll looks at the one after it.
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && !next[0].getComponent().getClassName().endsWith("OnboardActivity");
        });
        if (expected != null && !expected.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        return next[0];
    }

    private static void show(String name, Activity activity) throws IOException {
        View screen = activity.getWindow().getDecorView();
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName());
        System.out.println(visibleTexts(screen));
        File dir = new File("target/screens");
        // The result of mkdirs() is ignored; a directory that already exists is fine.
        dir.mkdirs();
        // createBitmap rejects a width or height of zero, which a window that has not been laid
        // out has, so each size is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
