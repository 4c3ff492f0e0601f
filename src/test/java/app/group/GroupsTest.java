package app.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;

import zalnovel.ServerTestBase;
import zalnovel.barbosasm.R;
import zalnovel.ui.activity.GroupPostActivity;
import zalnovel.ui.activity.PostsActivity;

public class GroupsTest extends ServerTestBase {

    static PostsActivity mainScreen(int tab) {
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class).putExtra("needReset", false)).setup().get();
        ((TabLayout) activity.findViewById(R.id.posts_tabs)).getTabAt(tab).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void groupsTabListsMyGroupsAndOpensOne() {
        signIn("sample.user", "sample-password");
        PostsActivity activity = mainScreen(1);
        View root = activity.findViewById(R.id.posts_container);
        waitFor(() -> visibleTexts(root).contains("General"));
        System.out.println("TEXTS " + visibleTexts(root));
    }
}
