/*
 * Shows the stored History records in a ViewPager, newest first, with a large Facebook thumbnail
 * of the current page's user above it. When the view is created, the fragment shows a progress
 * bar, registers a receiver on the hosting CommunicationActivity and asks FriendRequestManager for
 * all friends. Either callback, success or fail, builds the pager from Realm and hides the
 * progress bar. Item fragments report friend actions and clicks through the adapter back to this
 * fragment, which forwards them to listeners supplied from outside. Selecting a history removes it
 * from the list, rebuilds the adapter and deletes the record from storage.
 */
package welnera.mew.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.realm.Sort;

import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.adapter.HistoryAdapter;
import welnera.mew.fragment.callback.OnClickActionListener;
import welnera.mew.fragment.callback.OnFriendSendActionListener;
import welnera.mew.model.Friend;
import welnera.mew.model.History;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.callback.OnAddFriendCallBack;
import welnera.mew.request.callback.OnFriendListCallBack;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

public class HistoryFragment extends BaseFragment implements OnFriendListCallBack,
        OnFriendSendActionListener, OnClickActionListener, ViewPager.OnPageChangeListener {

    private static final int REFRESH_DELAY = 1000;
    @BindView(R.id.vpHistory)
    ViewPager vpHistory;
    @BindView(R.id.activity_history)
    RelativeLayout activityHistory;
    @BindView(R.id.progressbar)
    RelativeLayout progressbar;
    @BindView(R.id.ivThumb)
    ImageView ivThumb;

    private HistoryAdapter adapter;
    private Handler handler;
    /**
     * Detached copy of the Realm History rows, sorted by time descending; the adapter and
     * onPageSelected both index into this same list, so removals must happen here before a new
     * adapter is built.
     */
    private List<History> histories;
    private CommunicationActivity communicationActivity;
    /**
     * The three listeners below are injected by outside code and may stay null; every use checks
     * for null first.
     */
    private OnFriendSendActionListener onFriendSendActionListener;
    private OnClickActionListener onClickActionListener;
    private OnFriendSendActionListener onFriendReceiverActionListener;

    public static HistoryFragment newInstance() {
        Bundle args = new Bundle();
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickActionListener(OnClickActionListener onClickActionListener) {
        this.onClickActionListener = onClickActionListener;
    }

    public void setOnFriendSendActionListener(OnFriendSendActionListener onFriendSendActionListener) {
        this.onFriendSendActionListener = onFriendSendActionListener;
    }

    public void setOnFriendReceiverActionListener(OnFriendSendActionListener onFriendReceiverActionListener) {
        this.onFriendReceiverActionListener = onFriendReceiverActionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_history, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressbar.setVisibility(View.VISIBLE);
        // The cast throws ClassCastException if the host activity is not a CommunicationActivity.
        communicationActivity = (CommunicationActivity) getActivity();
        // Routes friend actions arriving at the activity into onFriendSendActionReceiver below.
        this.communicationActivity.setOnFriendSendActionListener(onFriendSendActionReceiver);
        // The pager is not built here; it is built only when this request answers, through
        // onSuccess or onFail.
        FriendRequestManager.getManager().getAllFriend(this);
        handler = new Handler();
    }

    // Khởi tạo view pager
    private void initHistoryPager() {

        // copyFromRealm returns unmanaged objects, so onSelected can remove entries from this list
        // without opening a Realm transaction.
        histories = Application.getInstance().getRealm().copyFromRealm(
                Application.getInstance().getRealm().where(History.class).sort("time", Sort.DESCENDING)
                        .findAll());

        // This fragment is set as the friend-action and click listener, so item events pass
        // through onFriendAction and onClicked before reaching the injected listeners.
        adapter = new HistoryAdapter(getChildFragmentManager(), this, histories);
        adapter.setOnFriendSendActionListener(HistoryFragment.this);
        adapter.setOnClickActionListener(HistoryFragment.this);
        adapter.setOnHistorySelectListener(onHistorySelectListener);
        vpHistory.setAdapter(adapter);
        vpHistory.setOnPageChangeListener(this);
        vpHistory.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));

        // With no histories, the pager keeps an empty adapter and the thumbnail is left unchanged.
        if (histories.size() == 0) {
            return;
        }

        // The thumbnail for page 0 is set by hand here, because attaching the listener does not
        // fire onPageSelected for the initial page; the empty icon serves as both placeholder and
        // error image.
        PicassoUtils.with(getContext(),
                Utils.getFacebookPictureUrlLarge(histories.get(0).getFacebook_id()),
                R.drawable.icon_thumb_empty,
                R.drawable.icon_thumb_empty,
                ivThumb);
    }

    @Override
    public void onSuccess(List<Friend> friends) {
        // The request can finish after the fragment is detached; a null context means the views
        // must not be touched.
        if (getContext() == null) {
            return;
        }

        // Khi lấy được bạn bè ta sẽ khởi tạo view pager
        initHistoryPager();
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onFail(String message) {
        if (getContext() == null) {
            return;
        }

        // A failed friend request still builds the pager from local Realm data, so history stays
        // visible without the friend list.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        initHistoryPager();
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    /**
     * Receives friend actions from the activity; the friend is forwarded to
     * onFriendReceiverActionListener only after addFriendToList succeeds, and only while the
     * fragment is attached, while a failure is ignored.
     */
    private OnFriendSendActionListener onFriendSendActionReceiver = new OnFriendSendActionListener() {
        @Override
        public void onFriendAction(final String sender, final int type, final Friend friend) {
            if (getActivity() == null) {
                return;
            }
            AppLog.d(HistoryFragment.this.communicationActivity, "Receiver: " + sender + "  Type: " + type);

            FriendRequestManager.getManager().addFriendToList(type, friend, new OnAddFriendCallBack() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) {
                        return;
                    }

                    if (onFriendReceiverActionListener == null) {
                        return;
                    }

                    onFriendReceiverActionListener.onFriendAction(sender, type, friend);
                }

                @Override
                public void onFail() {
                }
            });

            // The FriendTable write is posted independently of the addFriendToList result, so the
            // friend is stored even if adding it fails.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
                }
            });

        }
    };

    // Chuyển tiếp hành động kết bạn từ item fragment
    @Override
    public void onFriendAction(String sender, int type, Friend friend) {
        if (onFriendSendActionListener != null) {
            onFriendSendActionListener.onFriendAction(sender, type, friend);
        }
    }

    // Click vào item fragment
    @Override
    public void onClicked(Object object) {
        if (onClickActionListener == null) {
            return;
        }

        onClickActionListener.onClicked(object);
    }

    // Reload lại view pager khi item được chọn
    private ItemHistoryFragment.OnHistorySelectListener onHistorySelectListener = new ItemHistoryFragment.OnHistorySelectListener() {
        @Override
        public void onSelected(History history) {
            // findAndRemoveList supplies the list's own element with the same id, so the remove
            // matches that exact object; when no match exists, a new History is passed instead.
            histories.remove(findAndRemoveList(histories, history));
            // A new adapter is wired with the same three listeners, including this selector, so
            // that later selections on the rebuilt pages still reach this code.
            adapter = new HistoryAdapter(getChildFragmentManager(), HistoryFragment.this, histories);
            adapter.setOnFriendSendActionListener(HistoryFragment.this);
            adapter.setOnClickActionListener(HistoryFragment.this);
            adapter.setOnHistorySelectListener(HistoryFragment.this.onHistorySelectListener);
            vpHistory.setAdapter(adapter);
            // The pager is back on page 0 with no page-selected event, so its thumbnail is set here.
            if (histories.size() > 0) onPageSelected(vpHistory.getCurrentItem());
            // The Realm deletion runs after the pager already shows the shorter list.
            Application.getInstance().deleteHistory(history);
        }
    };

    // Ẩn progress bar
    private Runnable refreshViewPager = new Runnable() {
        @Override
        public void run() {
            // Hides the progress bar only while the fragment is still attached.
            if (getContext() == null) {
                return;
            }

            progressbar.setVisibility(View.GONE);
        }
    };

    // Tìm history theo id để xóa ở view pager
    private History findAndRemoveList(List<History> histories, History history) {
        // Returns the first entry that passes isValid and has the same id.
        for (History item : histories) {
            if (item.isValid() && item.getId() == history.getId()) {
                return item;
            }
        }
        return new History();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Thay đổi hình thumbnail theo trang được chọn
    @Override
    public void onPageSelected(int position) {
        // position indexes histories directly, so it must stay within the list the current adapter
        // was built from.
        PicassoUtils.with(getContext(),
                Utils.getFacebookPictureUrlLarge(histories.get(position).getFacebook_id()),
                R.drawable.icon_thumb_empty,
                R.drawable.icon_thumb_empty,
                ivThumb);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
