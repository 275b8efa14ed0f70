/*
 * Hosts three tab pages in a ViewPager2, titled build, join and list, and opens on the list page
 * at index 2. The activity-scoped AppViewModel is where the pages can meet. PageController moves
 * to the list page and sets an action code on viewModel.data. Going Up ends the screen with
 * RESULT_OK.
 */
package com.obvarex.android.mytracks.group2;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.core.AppViewModel;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obvarex.android.mytracks.MyAppCompatActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.GroupBean;

import java.util.List;

/**
 * The group screen: pages to build a group, join one and list the groups the user belongs to.
 */
public class GroupActivity extends MyAppCompatActivity {
    public List<GroupBean> listGroup;
    public ViewPager2 viewPager;
    public AppViewModel viewModel;
    public final PageController pageController = new PageController();

    /** Shows the list page and asks it to reload, after a group was built or joined. */
    public final class PageController {
        public void showPage(int action) {
            viewPager.setCurrentItem(2);
            // setValue must run on the main thread, and viewModel must already exist, so showPage
            // works only after onCreate.
            viewModel.data.setValue(action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setStatusBarColorAndEdgeToEdge();

        // Scoped to this activity, so a fragment asking the activity's provider for AppViewModel
        // gets this same instance.
        viewModel = new ViewModelProvider(this).get(AppViewModel.class);

        viewPager = findViewById(R.id.group_pager);
        viewPager.setAdapter(new GroupPagerAdapter(getSupportFragmentManager(), getLifecycle()));
        int[] titles = {R.string.group_tab_build, R.string.group_tab_join, R.string.group_tab_list};
        // The mediator is attached after the adapter is set, as it requires. titles is indexed by
        // position, so the adapter must have exactly three pages.
        new TabLayoutMediator((TabLayout) findViewById(R.id.group_tabs), viewPager,
                (tab, position) -> tab.setText(titles[position])).attach();
        // false switches to the list page without the scroll animation.
        viewPager.setCurrentItem(2, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only leaving through Up sets RESULT_OK; the back key leaves the default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
