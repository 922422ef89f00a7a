/*
 * Hosts a ViewPager of child fragments for the matching flow, along with a skip button and a
 * circular progress ring. The pages come through setFragments, which may run before or after the
 * view exists, and iniViewPager builds the adapter once both are ready. Page changes and skip taps
 * are reported to the OnActionListener, as page indexes or as the SKIP code. Child pages call
 * setSkipVisible to show the skip button and run the three-second ring fill.
 */
package welnera.mew.fragment;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import welnera.mew.R;
import welnera.mew.adapter.MatchingViewPagerAdapter;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.view.progressbar.percentage.CircularProgress;

public class MatchingGroupFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @BindView(R.id.vpMatching)
    ViewPager vpMatching;
    @BindView(R.id.progressbarConnecting)
    CircularProgress progressbarConnecting;
    @BindView(R.id.btnSkip)
    TextView btnSkip;

    private OnActionListener onActionListener;
    private MatchingViewPagerAdapter matchingViewPagerAdapter;
    private List<BaseFragment> fragments;
    private ValueAnimator connectingAnimation;

    /**
     * DISCOVERY and MATCHING are page indexes; SKIP is only an action code sent to
     * onActionListener and never a page.
     */
    public static final int DISCOVERY   = 0;
    public static final int MATCHING    = 1;
    public static final int SKIP = 2;

    public static MatchingGroupFragment newInstance() {
        Bundle args = new Bundle();
        MatchingGroupFragment fragment = new MatchingGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * The list is stored even if the fragment is not yet added. In that case iniViewPager returns
     * early, and onViewCreated builds the pager later.
     */
    public void setFragments(List<BaseFragment> fragments) {
        this.fragments = fragments;
        iniViewPager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_matching_group, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without fragments the pager waits for setFragments; the ring and connectingAnimation,
        // which setSkipVisible(true) needs, are set up either way.
        if(fragments != null)   iniViewPager();

        progressbarConnecting.setBackgroundColor(Color.TRANSPARENT);
        progressbarConnecting.setProgressColor(getResources().getColor(R.color.mew_color));
        progressbarConnecting.setRoundEdge(false);
        progressbarConnecting.setTextSize(10);
        progressbarConnecting.setBackgroundStrokeWidth(0);
        progressbarConnecting.setTextColor(getResources().getColor(R.color.white));
        progressbarConnecting.setShadow(false);
        progressbarConnecting.setProgressStrokeWidth(5);

        // Counts from 0 to 100 over 3000 ms and writes each value into the ring, so the ring fills
        // once per start.
        connectingAnimation = ValueAnimator.ofInt(0, 100);
        connectingAnimation.setDuration(3000L);
        connectingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressbarConnecting.setProgress((int) animation.getAnimatedValue());
            }
        });
    }

    /**
     * Each call hides the skip button and ring, replaces the adapter with one over the current
     * list, and returns to DISCOVERY.
     */
    private void iniViewPager(){
        if(!isAdded())  return;
        btnSkip.setVisibility(View.GONE);
        progressbarConnecting.setVisibility(View.INVISIBLE);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        matchingViewPagerAdapter = new MatchingViewPagerAdapter(getChildFragmentManager(), fragments);
        vpMatching.setAdapter(matchingViewPagerAdapter);
        vpMatching.setOnPageChangeListener(this);
        vpMatching.setCurrentItem(DISCOVERY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Without a listener the page change is not reported, and the skip controls are not reset
        // either.
        if(onActionListener == null)    return;
        onActionListener.onClicked(position);
        // Returning to DISCOVERY hides the skip button and ring; other pages leave them as they
        // are.
        if(position == DISCOVERY) {
            btnSkip.setVisibility(View.GONE);
            progressbarConnecting.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void changePager(int pagerIndex){
        // Ignored until the fragment is added and has pages, or while the adapter holds fewer than
        // two pages.
        if (!isAdded() || matchingViewPagerAdapter == null || matchingViewPagerAdapter.getCount() < 2 ) return;
        vpMatching.setCurrentItem(pagerIndex);
    }

    /**
     * Reads the pager directly, so the view must be bound; for example, 1 means MATCHING.
     */
    public int getStatusPager() {
        return vpMatching.getCurrentItem();
    }

    /**
     * Requires onViewCreated to have run, since that is where connectingAnimation is created.
     * Showing restarts the ring fill from 0, while hiding only makes the ring invisible and leaves
     * connectingAnimation running.
     */
    public void setSkipVisible(boolean isVisible){
        btnSkip.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        if(isVisible){
            progressbarConnecting.setVisibility(View.VISIBLE);
            connectingAnimation.start();
        }else{
            progressbarConnecting.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bound by ButterKnife to btnSkip; it reports SKIP rather than a page index.
     */
    @OnClick(R.id.btnSkip)
    public void onClick() {
        if(onActionListener == null)    return;
        onActionListener.onClicked(SKIP);
    }
}
