/*
 * Feeds a caller-supplied list of fragments to a ViewPager through FragmentPagerAdapter, returning
 * the fragment at each index; a null list gives zero pages.
 */
package app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class FragmentListAdapter<T extends Fragment> extends android.support.v4.app.FragmentPagerAdapter {
    private List<T> items;
    public FragmentListAdapter(FragmentManager fm, List<T> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null?0:items.size();
    }
}
