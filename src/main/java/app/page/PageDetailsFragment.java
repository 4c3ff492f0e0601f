/*
 * Shows one page's description and picture, fetched through RemoteFetcher.fetchPage on a
 * background task each time the fragment starts, and wires three buttons that open subpages,
 * groups or announcements for the same page id. A null fetch result shows an indefinite snackbar
 * whose action starts the load again.
 */
package app.page;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.social.RemoteFetcher;
import app.util.AndroidUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.concurrent.Executors;

import zalnovel.barbosasm.R;
import zalnovel.core.SessionManager;
import zalnovel.model.PagesDefault;
import zalnovel.model.Theme;
import zalnovel.ui.activity.PageListActivity;
import zalnovel.ui.activity.PagesGroupsListActivity;

public class PageDetailsFragment extends Fragment {

    /**
     * Set by newInstance and read back from the arguments in onCreateView, keeping its current
     * value if the key is missing.
     */
    public int pageId;
    public FloatingActionButton announcementButton, groupsButton;
    private FloatingActionButton subpagesButton;
    public ImageView pageImage;
    public TextView descriptionView;
    /**
     * Both colours stay 0 when no theme is stored.
     */
    int tintColor;
    int accentColor;

    public static PageDetailsFragment newInstance(int pageId) {
        PageDetailsFragment pageDetailsFragment = new PageDetailsFragment();
        // The page id is kept in the arguments too, so it survives if the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putInt("pageId", pageId);
        pageDetailsFragment.setArguments(args);
        pageDetailsFragment.pageId = pageId;
        return pageDetailsFragment;
    }

    private void loadPage() {
        new PageLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Runs on the main thread from onPostExecute; a null page shows the retry snackbar only while
     * the view still exists.
     */
    public void showPage(PagesDefault page) {
        if (page == null) {
            if (getView() != null) {
                Snackbar.make(getView(), R.string.error_title, Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, v -> loadPage()).show();
            }
            return;
        }
        descriptionView.setText(page.getDescription());
        ImageLoader.getInstance().displayImage(page.getPicture(), pageImage);
        // A null description is replaced by placeholder text after the first setText.
        if (page.getDescription() == null) {
            descriptionView.setText(R.string.emptyPageList);
        }
        // With no picture, the letter icon built from the page title is set after the displayImage
        // call and fills the image view.
        if (page.getPicture() == null) {
            ImageLoader.getInstance().displayImage(String.valueOf(R.drawable.group_picture), pageImage);
            pageImage.setImageDrawable(AndroidUtils.createLetterIcon(page.getTitle(), tintColor, accentColor));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            pageId = getArguments().getInt("pageId", pageId);
        }
        View view = inflater.inflate(R.layout.activity_pages_details, container, false);
        View buttons = view.findViewById(R.id.layout_floatin_buttons);
        announcementButton = buttons.findViewById(R.id.annoucement_icons);
        groupsButton = buttons.findViewById(R.id.groups_icons);
        subpagesButton = buttons.findViewById(R.id.subpages_icons);
        pageImage = view.findViewById(R.id.page_image);
        descriptionView = view.findViewById(R.id.page_description);
        Theme theme = SessionManager.getTheme(view.getContext());
        if (theme != null) {
            tintColor = Color.WHITE;
            accentColor = theme.getPrimary();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart refreshes the page each time the fragment starts again.
        loadPage();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subpagesButton.setOnClickListener(v -> {
            PageListActivity.startWithPageId(v.getContext(), pageId);
        });
        groupsButton.setOnClickListener(v -> {
            // The boolean picks the list: true for groups, false for announcements.
            PagesGroupsListActivity.start(v.getContext(), true, pageId);
        });
        announcementButton.setOnClickListener(v -> {
            PagesGroupsListActivity.start(v.getContext(), false, pageId);
        });
    }

    /**
     * An inner class, so it reads this fragment's pageId and calls its showPage.
     */
    private class PageLoadTask extends AsyncTask<Void, Void, PagesDefault> {

        @Override
        protected PagesDefault doInBackground(Void... voids) {
            return RemoteFetcher.fetchPage(getContext(), pageId);
        }

        @Override
        protected void onPostExecute(PagesDefault page) {
            showPage(page);
        }

    }
}
