/*
 * Pages through History entries in a ViewPager, one ItemHistoryFragment per valid history, and
 * passes the page fragments' callbacks on to listeners set on the adapter. The constructor builds
 * every page fragment up front, makes this adapter the listener for four callbacks on each one,
 * and registers onFriendReceiverAction with the owning HistoryFragment. Invalid histories get no
 * page, so a page index and an index into histories can differ; getItemId and the receiver
 * callback both skip invalid entries to match them up. getItemPosition returns POSITION_NONE, so
 * every notifyDataSetChanged rebuilds the pages.
 */
package welnera.mew.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import welnera.mew.fragment.BaseFragment;
import welnera.mew.fragment.HistoryFragment;
import welnera.mew.fragment.ItemHistoryFragment;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.fragment.callback.OnClickActionListener;
import welnera.mew.fragment.callback.OnFriendSendActionListener;
import welnera.mew.model.Friend;
import welnera.mew.model.History;

public class HistoryAdapter extends FragmentPagerAdapter
        implements OnFriendSendActionListener,
        OnClickActionListener, OnActionListener, ItemHistoryFragment.OnHistorySelectListener {

    private List<History> histories;
    private List<ItemHistoryFragment> historyFragments;
    private OnFriendSendActionListener onFriendSendActionListener;
    private OnClickActionListener onClickActionListener;
    private OnActionListener onActionListener;
    private ItemHistoryFragment.OnHistorySelectListener onHistorySelectListener;
    private BaseFragment baseFragment;

    /**
     * Registered with HistoryFragment in the constructor. receiver holds a history id as decimal
     * text. The work is posted to the UI thread because it changes a page fragment and notifies
     * the pager. Nothing happens if the fragment has no activity, and text that is not a number
     * throws NumberFormatException inside the Runnable.
     */
    private OnFriendSendActionListener onFriendReceiverAction = new OnFriendSendActionListener() {
        @Override
        public void onFriendAction(final String receiver, final int type, final Friend friend) {
            if (baseFragment.getActivity() == null)
                return;

            baseFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int item = Integer.parseInt(receiver);
                    // Pages exist only for valid histories, so page counts those alone.
                    int page = 0;
                    // Example: histories [invalid, id 7, id 9] with receiver "9" skips the first,
                    // finds no match at page 0 for id 7, and then matches id 9 at page 1.
                    for (int i = 0; i < histories.size(); i++) {
                        if (!histories.get(i).isValid())
                            continue;

                        if (histories.get(i).getId() == item) {
                            ((ItemHistoryFragment) getItem(page)).updateStatusFriend(type);
                            // Because getItemPosition returns POSITION_NONE, this makes the pager
                            // drop and re-add its pages, so the new friend status shows.
                            notifyDataSetChanged();
                            break;
                        }
                        page++;
                    }
                }
            });

        }
    };

    /**
     * The pages are built only here from the entries valid at this moment; later changes to
     * histories do not change getCount. getItemId, however, reads the list each time it is called.
     */
    public HistoryAdapter(FragmentManager fm, BaseFragment baseFragment, List<History> histories) {
        super(fm);
        this.histories = histories;
        this.historyFragments = new ArrayList<>();
        this.baseFragment = baseFragment;
        ((HistoryFragment) this.baseFragment).setOnFriendReceiverActionListener(onFriendReceiverAction);
        for (History item : histories) {
            if (item.isValid()) {
                ItemHistoryFragment fragment = ItemHistoryFragment.newInstance(item);
                fragment.setOnFriendSendActionListener(this);
                fragment.setOnClickActionListener(this);
                fragment.setActionListener(this);
                fragment.setOnHistorySelectListener(this);
                historyFragments.add(fragment);
            }
        }
    }


    @Override
    public Fragment getItem(int position) {
        // Returns the fragment built in the constructor. FragmentPagerAdapter asks for it only
        // when its FragmentManager holds no fragment tagged with this page's getItemId.
        return historyFragments.get(position);
    }

    /**
     * The id of the history shown on this page, counting valid histories alone as the pages do;
     * -1 past the last one. FragmentPagerAdapter uses this id to tag and find page fragments.
     */
    @Override
    public long getItemId(int position) {
        for (History item : histories) {
            // position-- compares before it decrements and runs only for valid entries, so it
            // counts down through the pages; for example, position 1 with valid ids 7 and 9
            // returns 9.
            if (item.isValid() && position-- == 0)
                return item.getId();
        }
        return -1;
    }

    @Override
    public int getCount() {
        return historyFragments.size();
    }

    @Override
    public void onFriendAction(String receiver, int type, Friend friend) {
        // Unlike the two onClicked relays, this one does not check whether the fragment has an
        // activity.
        if (onFriendSendActionListener != null)
            onFriendSendActionListener.onFriendAction(receiver, type, friend);
    }

    @Override
    public void onClicked(Object object) {
        // Clicks that arrive after the host fragment has lost its activity are dropped rather than
        // passed on.
        if (baseFragment.getActivity() == null)
            return;

        if (onClickActionListener != null)
            onClickActionListener.onClicked(object);
    }

    @Override
    public void onClicked(int itemId) {
        if (baseFragment.getActivity() == null)
            return;

        if (onActionListener != null)
            onActionListener.onClicked(itemId);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page has changed, so notifyDataSetChanged
        // removes and re-instantiates all of them.
        return POSITION_NONE;
    }

    @Override
    public void onSelected(History history) {
        if (onHistorySelectListener == null)
            return;

        onHistorySelectListener.onSelected(history);
    }

    public void setOnHistorySelectListener(ItemHistoryFragment.OnHistorySelectListener onHistorySelectListener) {
        this.onHistorySelectListener = onHistorySelectListener;
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.onActionListener = actionListener;
    }

    public void setOnClickActionListener(OnClickActionListener onClickActionListener) {
        this.onClickActionListener = onClickActionListener;
    }

    public void setOnFriendSendActionListener(OnFriendSendActionListener onFriendSendActionListener) {
        this.onFriendSendActionListener = onFriendSendActionListener;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Only a NullPointerException from the superclass is caught and logged to stdout; any
        // other exception still propagates.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
