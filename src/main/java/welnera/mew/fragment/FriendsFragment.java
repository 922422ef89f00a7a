/*
 * Shows the user's friends in a RecyclerView and lets them act on each relationship. On view
 * creation the manager's cached list is shown at once, then a server fetch replaces it through
 * onSuccess, or onFail falls back to the cache. The host CommunicationActivity feeds in presence
 * changes, which refresh matching rows, and other users' friend actions, which are added to the
 * manager and stored. Row and profile actions call FriendRequestManager with a listener built by
 * onAction, which updates the row and tells the other user.
 */
package welnera.mew.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.adapter.FriendAdapter;
import welnera.mew.adapter.callback.OnAccountSelected;
import welnera.mew.adapter.callback.OnFriendActionClickedListener;
import welnera.mew.fragment.callback.OnClickActionListener;
import welnera.mew.fragment.callback.OnFriendSendActionListener;
import welnera.mew.model.Friend;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.callback.OnAddFriendCallBack;
import welnera.mew.request.callback.OnFriendActionListener;
import welnera.mew.request.callback.OnFriendListCallBack;
import welnera.mew.request.callback.OnUserStatusChangeListener;
import welnera.mew.table.FriendTable;

/**
 * The Friends tab: the friends cached by FriendRequestManager (types 0-4) with their online dot,
 * refreshed from the server. A row opens the profile; relationship actions go through the manager
 * and, on success, are told to the other user (add 3, accept 1, others 0).
 */
public class FriendsFragment extends BaseFragment implements OnFriendListCallBack,
        OnUserStatusChangeListener, OnAccountSelected, OnFriendActionClickedListener {

    private RecyclerView rcFriend;
    private ProgressBar progressbar;
    private FriendAdapter adapter;
    // A copy, so the manager may refill its own list while this one is shown.
    private final List<Friend> friends = new ArrayList<>();
    /**
     * Receives the friend when the profile dialog's MESSAGE action is chosen; while it is null
     * that action leaves the dialog open.
     */
    private OnClickActionListener onClickActionListener;
    /**
     * Optional outgoing hook: each successful action is passed here so the other user can be told.
     */
    private OnFriendSendActionListener onFriendSendActionListener;

    public static FriendsFragment newInstance() {
        Bundle args = new Bundle();
        FriendsFragment fragment = new FriendsFragment();
        // The arguments Bundle is empty; nothing in this class reads it back.
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickActionListener(OnClickActionListener onClickActionListener) {
        this.onClickActionListener = onClickActionListener;
    }

    public void setOnFriendSendActionListener(OnFriendSendActionListener onFriendSendActionListener) {
        this.onFriendSendActionListener = onFriendSendActionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        rcFriend = view.findViewById(R.id.rcFriend);
        progressbar = view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps the same friends list, so showFriends can refill it in place. It must
        // exist before the showFriends call below, which notifies it.
        adapter = new FriendAdapter(friends);
        adapter.setOnAccountSelected(this);
        adapter.setOnFriendActionClickedListener(this);
        rcFriend.setLayoutManager(new LinearLayoutManager(getContext()));
        rcFriend.setAdapter(adapter);
        // The host must be a CommunicationActivity, or this cast throws ClassCastException.
        CommunicationActivity communicationActivity = (CommunicationActivity) getActivity();
        communicationActivity.setOnUserStatusChangeListener(this);
        communicationActivity.setOnFriendSendActionListener(onFriendReceiver);
        // The cached list shows at once; the server's four lists then replace it.
        showFriends(FriendRequestManager.getManager().getAllFriends());
        // Stays visible until onSuccess or onFail hides it.
        progressbar.setVisibility(View.VISIBLE);
        FriendRequestManager.getManager().getAllFriend(this);
    }

    /**
     * Clears and refills rather than replacing the list, so the adapter keeps the same list
     * object. Call it only after onViewCreated, because adapter is null before then.
     */
    private void showFriends(List<Friend> list) {
        friends.clear();
        friends.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccess(List<Friend> list) {
        // The reply can arrive after the view is destroyed, so views are left alone then.
        if (getView() == null) return;
        progressbar.setVisibility(View.GONE);
        showFriends(list);
    }

    @Override
    public void onFail(String message) {
        if (getView() == null) return;
        progressbar.setVisibility(View.GONE);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        // On failure the cached list is shown again, so the screen never stays empty after an
        // error.
        showFriends(FriendRequestManager.getManager().getAllFriends());
    }

    @Override
    public void onlineChange(int userID) {
        rebind(userID);
    }

    @Override
    public void offlineChange(int userID) {
        rebind(userID);
    }

    // Presence arrives on the socket's thread; the manager already holds the new state.
    private void rebind(final int userID) {
        // The fragment may already be detached when the event arrives.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            if (getView() == null) return;
            // user_id is compared as a string, so userID 42 matches "42". The loop does not stop
            // at the first hit, so every matching row is redrawn.
            for (int i = 0; i < friends.size(); i++)
                if (friends.get(i).getUser_id().equals("" + userID)) adapter.notifyItemChanged(i);
        });
    }

    /**
     * Another user's friend action (socket thread). type is the relation as seen from here.
     */
    private OnFriendSendActionListener onFriendReceiver = new OnFriendSendActionListener() {
        @Override
        public void onFriendAction(String sender, int type, final Friend friend) {
            if (getActivity() == null) return;
            // The type is set before the friend is handed to the manager, so the manager files it
            // under the new relation.
            friend.setTypeFriend(type);
            FriendRequestManager.getManager().addFriendToList(type, friend, new OnAddFriendCallBack() {
                @Override
                public void onSuccess() {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        // Redraws from the manager's full list instead of inserting one row. A
                        // failed add shows nothing.
                        if (getView() != null) showFriends(FriendRequestManager.getManager().getAllFriends());
                    });
                }

                @Override
                public void onFail() {
                }
            });
            // The database write is posted to the UI thread whatever addFriendToList later
            // reports.
            getActivity().runOnUiThread(() -> Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend)));
        }
    };

    @Override
    public void onSelected(final Friend friend) {
        // The dialog reads this same Friend object, so it sees the type changes made below.
        final ProfileDialogFragment profile = ProfileDialogFragment.newInstance(friend).setOnFriendActionClickedListener(this);
        profile.setOnActionListener(action -> {
            // Only MESSAGE is handled here. The dialog's other actions go through the listener set
            // on it.
            if (action != ProfileDialogFragment.MESSAGE || onClickActionListener == null) return;
            profile.dismiss();
            onClickActionListener.onClicked(friend);
        }).show(getChildFragmentManager(), null);
    }

    @Override
    public void onAcceptFriendClicked(final String userId) {
        // The row becomes type 1 and the other user is told 1. Calling onAction here shows the
        // spinner before the request starts.
        final OnFriendActionListener done = onAction(1, 1, R.string.error_accept_fail);
        // This overload checks the server's status.
        FriendRequestManager.getManager().acceptFriend(Integer.parseInt(userId), new OnAddFriendCallBack() {
            @Override
            public void onSuccess() {
                // OnAddFriendCallBack carries no id, so the clicked userId is passed on to the
                // shared listener.
                done.onSuccess(userId);
            }

            @Override
            public void onFail() {
                done.onFail();
            }
        });
    }

    @Override
    public void onDeniedFriendClicked(String userId) {
        // A non-numeric userId makes parseInt throw before any request is made.
        FriendRequestManager.getManager().declineFriend(Integer.parseInt(userId), onAction(0, 0, R.string.error_cancel_invited_fail));
    }

    @Override
    public void onAddFriendClicked(String userId) {
        // The row becomes 2 locally, while the other user is told 3, the relation as seen from
        // their side.
        FriendRequestManager.getManager().addFriend(Integer.parseInt(userId), onAction(2, 3, R.string.error_add_friend));
    }

    @Override
    public void onUnFriendClicked(final String userId, String name) {
        PopupConfirmFriendDialogFragment.newInstance(name).setOnActionListener(id -> {
            // onAction runs only after OK, so cancelling the dialog never shows the spinner.
            if (id == PopupConfirmFriendDialogFragment.OK)
                FriendRequestManager.getManager().unFriend(Integer.parseInt(userId), onAction(0, 0, R.string.error_unfriend));
        }).show(getChildFragmentManager(), null);
    }

    @Override
    public void onCancelRequestClicked(String userId) {
        FriendRequestManager.getManager().cancelRequestFriend(Integer.parseInt(userId), onAction(0, 0, R.string.error_cancel_request_friend));
    }

    @Override
    public void onBlockClicked(String userId) {
        // On success the row drops to type 0. On failure it shows the same error text as
        // cancelling a request.
        FriendRequestManager.getManager().unBlockFriend(Integer.parseInt(userId), onAction(0, 0, R.string.error_cancel_request_friend));
    }

    /**
     * Shows the spinner until the answer. On success the row takes type, is stored, and the other
     * user is told notifyType.
     */
    private OnFriendActionListener onAction(final int type, final int notifyType, final int error) {
        // Views are touched here without a check, so this must be called while the view exists.
        progressbar.setVisibility(View.VISIBLE);
        return new OnFriendActionListener() {
            @Override
            public void onSuccess(String userId) {
                // Each entry with the id is updated in three places: the shown copy, the database
                // and the manager's list. For example, adding "42" sets that row to 2, and the
                // other user then gets Friend(3, account user).
                for (Friend friend : friends) {
                    if (!friend.getUser_id().equals(userId)) continue;
                    friend.setTypeFriend(type);
                    Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
                    FriendRequestManager.getManager().updateFriendToList(friend);
                }
                // The notice goes out before the view check, so the other user is told even if
                // this screen has closed.
                if (onFriendSendActionListener != null)
                    onFriendSendActionListener.onFriendAction(userId, notifyType, new Friend(notifyType, Application.getInstance().getAccountUser()));
                // Views are touched only while they still exist.
                if (getView() == null) return;
                progressbar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                if (getView() == null) return;
                progressbar.setVisibility(View.GONE);
                // error is a string resource id, which makeText accepts directly.
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
