/*
 * Base FragmentStateAdapter whose subclasses supply tab titles; attachTabs links a TabLayout to a
 * ViewPager2 through a TabLayoutMediator that labels each tab with getTabTitle for its position.
 */
package ui.recycler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class FragmentTabPagerAdapter extends FragmentStateAdapter {
    private void bindTab(TabLayout.Tab tab, int position) {
        tab.setText(getTabTitle(position));
    }

    public abstract String getTabTitle(int position);

    public FragmentTabPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    public FragmentTabPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void attachTabs(TabLayout tabLayout, ViewPager2 viewPager) {
        // TabLayoutMediator.attach throws if the ViewPager2 has no adapter yet, so set this
        // adapter on the pager before calling.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> bindTab(tab, position)).attach();
    }

    public String makeFragmentTag(int containerId, int position) {
        // containerId is not used; with the default item id, which equals the position, position 2
        // gives "f2".
        return "f" + getItemId(position);
    }
}
