package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.search.ActivitySearchFragment;
import app.search.FileSearchFragment;
import app.search.GroupSearchFragment;
import app.search.RecentSearchAdapter;
import app.search.SearchAllFragment;
import app.search.SearchTextSource;
import app.search.UserSearchFragment;
import app.social.RecentSearchManager;

import java.util.Timer;

import zalnovel.barbosasm.R;
import zalnovel.model.search.RecentSearch;

/**
 * Global search: tabs for all results, posts, files, groups and users. Typing filters the recent
 * searches and, after a pause (SearchTimerTask), sends the text to the visible tab.
 */
public class SearchTabActivity extends ToolbarActivity implements RecentSearchAdapter.SelectionListener, SearchTextSource, TextWatcher {

    /**
     * Implemented by the tab fragments to receive the query.
     */
    public interface QueryReceiver {
        /**
         * Never called with null.
         */
        void applyQuery(@NonNull CharSequence query);
    }

    /**
     * This order fixes the positions: the last index is users, which invite mode opens first.
     */
    private static final int[] TAB_TITLES = {R.string.search_tab_all, R.string.search_tab_posts, R.string.search_tab_files,
            R.string.search_tab_groups, R.string.search_tab_users};

    RecyclerView suggestionsList;
    TextView emptyView;
    View emptyImage;
    View emptySearchContainer;

    private EditText searchField;
    private View suggestions;
    private ViewPager pager;
    private Timer timer;

    public static void start(Context context, @Nullable String initialQuery) {
        context.startActivity(new Intent(context, SearchTabActivity.class).putExtra("zalnovel.extras.search.INITAL_SEARCH", initialQuery));
    }

    /**
     * Invite mode: the users tab opens first and its results can be invited to the group.
     */
    public static void startForInvite(Context context, int groupId) {
        context.startActivity(new Intent(context, SearchTabActivity.class).putExtra("zalnovel.extras.search.GROUP_ID", groupId));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarContent(R.layout.activity_search_tab);
        suggestionsList = findViewById(R.id.search_suggestions);
        emptyView = findViewById(R.id.search_empty_text);
        emptyImage = findViewById(R.id.search_empty_image);
        emptySearchContainer = findViewById(R.id.search_empty_container);
        suggestions = findViewById(R.id.search_suggestions_container);
        searchField = findViewById(R.id.search_field);
        pager = findViewById(R.id.search_pages);

        // With a limit of 5, all five pages stay attached, so notifyFragment can reach any tab.
        pager.setOffscreenPageLimit(TAB_TITLES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return SearchAllFragment.newInstance();
                    case 1:
                        return new ActivitySearchFragment();
                    case 2:
                        return new FileSearchFragment();
                    case 3:
                        return new GroupSearchFragment();
                    default:
                        // 0 when not in invite mode.
                        return UserSearchFragment.newInstance(getIntent().getIntExtra("zalnovel.extras.search.GROUP_ID", 0));
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getText(TAB_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.search_tabs)).setupWithViewPager(pager);
        // Checks presence only, so even group id 0 passed explicitly opens the users tab.
        if (getIntent().hasExtra("zalnovel.extras.search.GROUP_ID")) {
            pager.setCurrentItem(TAB_TITLES.length - 1);
        }
        suggestionsList.setLayoutManager(new LinearLayoutManager(this));
        RecentSearchManager.loadRecentSearches(new RecentSearchesListener(this));

        String initialQuery = getIntent().getStringExtra("zalnovel.extras.search.INITAL_SEARCH");
        // Set before the TextWatcher is attached, so this setText starts no timer and the query is
        // sent once, without saving it as a recent search.
        if (!TextUtils.isEmpty(initialQuery)) {
            searchField.setText(initialQuery);
            submitQuery(initialQuery);
        }
        searchField.addTextChangedListener(this);
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            // Drops a pending timer so the same text is not sent twice; only this path saves a
            // recent search.
            cancelTimer();
            RecentSearchManager.saveRecentSearch(v.getText().toString());
            submitQuery(v.getText().toString());
            return true;
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer's thread so a pending task does not run after the screen is destroyed.
        cancelTimer();
        super.onDestroy();
    }

    private void cancelTimer() {
        // Each edit creates a new Timer with its own thread; cancel ends the old one.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        cancelTimer();
        suggestions.setVisibility(View.VISIBLE);
        // The adapter is null until the recent searches have loaded.
        if (suggestionsList.getAdapter() != null) {
            ((RecentSearchAdapter) suggestionsList.getAdapter()).getFilter().filter(s);
        }
        // Whitespace-only text only shows the suggestions. Typing "a" then "b" within 800 ms
        // cancels the first task, so only "ab" is sent, 800 ms after the last key.
        if (s.toString().trim().length() > 0) {
            timer = new Timer();
            timer.schedule(new SearchTimerTask(this, s.toString()), 800);
        }
    }

    /**
     * Hides the recent searches and hands the query to the visible tab once the pager has laid
     * out its pages.
     */
    void submitQuery(String query) {
        // Empty text is ignored, and so is a query that arrives after finish.
        if (TextUtils.isEmpty(query) || isFinishing()) {
            return;
        }
        suggestions.setVisibility(View.GONE);
        // The page index is taken now, so the query goes to the tab that was current at submit
        // time.
        pager.post(new SearchTextRunnable(this, query, pager.getCurrentItem()));
    }

    void notifyFragment(CharSequence text, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; with the
        // default item ids, position 2 here is the files tab.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        // A tab whose view is not created yet is skipped, and the query is dropped for it.
        if (fragment instanceof QueryReceiver && fragment.getView() != null) {
            ((QueryReceiver) fragment).applyQuery(text);
        }
    }

    @NonNull
    @Override
    public CharSequence getSearchText() {
        // Returns the field's live Editable, so later typing shows through it.
        return searchField.getText();
    }

    @Override
    public void onSelected(@NonNull RecentSearch recentSearch) {
        // setText fires afterTextChanged, which schedules a timer; the cancelTimer below drops it
        // so the term is sent only once.
        searchField.setText(recentSearch.getTerm());
        searchField.setSelection(searchField.length());
        cancelTimer();
        submitQuery(recentSearch.getTerm());
    }
}
