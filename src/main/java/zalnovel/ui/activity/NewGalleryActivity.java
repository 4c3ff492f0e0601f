/*
 * Pages full screen through a list of attachments sent as a parcelable extra, asking
 * AttachmentFragmentFactory for the viewer of each page. The list-based start copies the list into
 * an ArrayList for the extra; the URL-based starts wrap one Attachment built from the URL and pass
 * selected id 0, which matters little since the pager has a single page then.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.attachment.AttachmentFragmentFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalnovel.barbosasm.R;
import zalnovel.model.Attachment;

/**
 * Pages through attachments, each in the viewer fragment its file type calls for.
 */
public class NewGalleryActivity extends ToolbarActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarContent(R.layout.activity_new_gallery);

    // Precondition: the intent carries this list, since the adapter reads its size and items
    // directly.
    ArrayList<Attachment> attachments = getIntent().getParcelableArrayListExtra("zalnovel.extras.ATTACHMENTS");
    ViewPager pager = findViewById(R.id.pager);
    // The state adapter drops fragments of pages far off screen and keeps only their saved state,
    // which suits a list of any length.
    pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
      @NonNull
      @Override
      public Fragment getItem(int position) {
        return AttachmentFragmentFactory.createFragment(attachments.get(position));
      }

      @Override
      public int getCount() {
        return attachments.size();
      }
    });

    // The pager opens on the attachment with the selected remote id, or on the first one.
    int selectedRemoteId = getIntent().getIntExtra("zalnovel.extras.SELECTED_REMOTE_ID", 0);
    // Example: attachments with remote ids 7, 9 and 12 and selected id 9 open on item 1; id 5
    // matches none and the pager stays on item 0.
    for (int i = 0; i < attachments.size(); i++) {
      if (attachments.get(i).getRemoteId() == selectedRemoteId) {
        pager.setCurrentItem(i);
        break;
      }
    }
  }

  public static void start(Context context, List<Attachment> attachments, int selectedRemoteId) {
    context.startActivity(new Intent(context, NewGalleryActivity.class)
            .putParcelableArrayListExtra("zalnovel.extras.ATTACHMENTS", new ArrayList<>(attachments))
            .putExtra("zalnovel.extras.SELECTED_REMOTE_ID", selectedRemoteId));
  }

  public static void start(Context context, String url) {
    // A list of one item, so the selected id 0 is never needed to pick a page.
    start(context, Collections.singletonList(new Attachment(null, url)), 0);
  }

  public static void startWithUrl(Context context, String url) {
    // Same as start with a URL.
    start(context, url);
  }
}
