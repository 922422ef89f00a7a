/*
 * Serves pages from a list given at construction: getItem returns the stored fragment at the
 * position, and getCount the list size.
 */
package welnera.mew.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import welnera.mew.fragment.BaseFragment;

/**
 * Pager over a fixed list of pages: index 0 discovery or live chat, 1 matching.
 */
public class MatchingViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public MatchingViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        // The list is held, not copied, so later changes to it show through.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
