/*
 * Signs in as the sample user, builds the posts screen through Robolectric with the needReset
 * extra set to false, and checks that the seeded welcome post's text appears among the texts shown
 * in the post list; the sign-in and the wait come from ServerTestBase.
 */
package app.composer;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.PostsActivity;

public class FeedTest extends ServerTestBase {

    @Test
    public void mainScreenShowsTheFeed() {
        signIn("sample.user", "sample-password");
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("needReset", false)).setup().get();
        RecyclerView list = activity.findViewById(R.id.post_list);
        waitFor(() -> visibleTexts(list).contains("Welcome to the General group!"));
    }
}
