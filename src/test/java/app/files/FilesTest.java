/*
 * Creates a folder through the Files screen's dialog and checks that the new folder appears in the
 * list and opens. The test signs in, opens Files from the feed menu and fills the dialog's input.
 * It delays every subfolder request through a proxy before confirming, then clicks the new entry
 * and expects another Files screen.
 */
package app.files;

import static app.composer.ComposerTest.clickText;
import static app.group.GroupMenuTest.clickMenu;
import static app.composer.ComposerTest.find;
import static app.composer.ComposerTest.next;
import static app.composer.ComposerTest.openFeed;
import static app.composer.ComposerTest.signInAndSync;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.FilesActivity;

public class FilesTest extends ServerTestBase {

    @Test
    public void folderCreatedInTheLibraryOpens() throws IOException {
        signInAndSync();
        clickMenu(openFeed(), "Files");
        FilesActivity files = next(FilesActivity.class);

        files.findViewById(R.id.create_folder_button).performClick();
        // The folder dialog is the latest dialog shown, and its input field is filled before the
        // positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(R.id.input).setText("Reports");
        // The folder's subfolders come after its files.
        proxy(request -> {
            // Requests whose path contains /subtags are held for 500 ms; every request, delayed or
            // not, then returns null from the lambda.
            if (request.getPath().contains("/subtags")) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that `sleep` cleared, so the interruption stays
                    // visible to the thread's caller.
                    Thread.currentThread().interrupt();
                }
            }
            return null;
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> find(files.findViewById(R.id.files_list), "Reports") != null);
        clickText(files.findViewById(R.id.files_list), "Reports");
        // Opening a folder starts another FilesActivity; `next` checks that type.
        next(FilesActivity.class);
    }
}
