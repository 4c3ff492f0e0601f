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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.FilesActivity;

public class FilesTest extends ServerTestBase {

    /**
     * Always returns false, so a pull inside a waitFor condition never ends the wait by itself;
     * only the row showing up does.
     */
    static boolean pull(FilesFragment fragment) {
        fragment.onRefresh();
        return false;
    }

    @Test
    public void folderCreatedInTheLibraryOpens() {
        signInAndSync();
        clickMenu(openFeed(), "Files");
        FilesActivity files = next(FilesActivity.class);

        files.findViewById(R.id.create_folder_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<EditText>findViewById(R.id.input).setText("Reports");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The folder list and the folder's subfolders load side by side; a subfolder shows once its
        // details came first, so the user pulls to refresh until it does.
        FilesFragment fragment = (FilesFragment) files.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        SwipeRefreshLayout refresh = files.findViewById(R.id.files_list_refresh);
        // Short-circuits: the pull only happens while "Reports" is missing, and only while the
        // refresh layout is enabled.
        waitFor(() -> find(files.findViewById(R.id.files_list), "Reports") != null || refresh.isEnabled() && pull(fragment));
        clickText(files.findViewById(R.id.files_list), "Reports");
        next(FilesActivity.class);
    }
}
