/*
 * Shows a friend's profile as a dialog. newInstance puts the Friend in the arguments bundle, and
 * onViewCreated reads it back to fill the avatar, region and name and keeps it for later actions.
 * Button clicks reach onClick, which reports MESSAGE or VIDEO_CALL to the OnActionListener, starts
 * VideoCallActivity, dismisses, or opens PopupFriendSettingDialogFragment. Choices from that popup
 * come back through onOptionClicked, which reports or blocks the user through
 * FriendRequestManager, or passes a friend action chosen by the friend's type to an
 * OnFriendActionClickedListener. A long enough downward drag on the container dismisses the
 * dialog, and every dismissal reports DISSMISS.
 */
package welnera.mew.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.VideoCallActivity;
import welnera.mew.adapter.FriendAdapter;
import welnera.mew.adapter.callback.OnFriendActionClickedListener;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.model.Account;
import welnera.mew.model.Friend;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.callback.OnAddFriendCallBack;
import welnera.mew.request.callback.StringCallBack;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

/**
 * Implements OnTouchListener itself so that onViewCreated can register the fragment as the
 * container's touch handler.
 */
public class ProfileDialogFragment extends DialogFragment implements View.OnTouchListener {

    /**
     * Bundle key under which newInstance stores the Friend and iniFriend reads it back.
     */
    public static final String CONTENT_TAG = "content_tag";
    // Action codes passed to OnActionListener
    public static final int MESSAGE = 879;
    public static final int VIDEO_CALL = 424;
    public static final int DISSMISS = 870;

    /**
     * Set from the arguments each time the view is created; it is null if the bundle had no
     * Friend, and then the views stay unfilled.
     */
    private Friend friend;
    /**
     * Held only in memory, not in the arguments, so a fragment recreated by the system has none;
     * each use checks for null first.
     */
    private OnActionListener onActionListener;

    @BindView(R.id.ivUserAvatar)
    ImageView ivUserAvatar;
    @BindView(R.id.tvRegion)
    TextView tvRegion;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.btnVideoCall)
    TextView btnVideoCall;
    @BindView(R.id.btnSendMessage)
    TextView btnSendMessage;
    @BindView(R.id.lnCommunication)
    LinearLayout lnCommunication;
    @BindView(R.id.lnProfileInformation)
    RelativeLayout lnProfileInformation;
    @BindView(R.id.btnClose)
    ImageView btnClose;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.ivUserAvatarTmp)
    ImageView ivUserAvatarTmp;
    @BindView(R.id.btnSetting)
    ImageView btnSetting;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.progressbar)
    RelativeLayout progressbar;
    private OnFriendActionClickedListener onFriendActionClickedListener;

    /**
     * Returns this so it can be chained after newInstance, as setOnActionListener also allows.
     */
    public ProfileDialogFragment setOnFriendActionClickedListener(OnFriendActionClickedListener onFriendActionClickedListener) {
        this.onFriendActionClickedListener = onFriendActionClickedListener;
        return this;
    }

    /**
     * Delegates to newInstance with no extra work.
     */
    public static ProfileDialogFragment getInstance(Friend friend) {
        return newInstance(friend);
    }

    /**
     * Stores the friend as a Parcelable in the arguments so it survives the fragment being
     * recreated; iniFriend calls getArguments() without a null check, so callers must create the
     * fragment here and not through the bare constructor.
     */
    public static ProfileDialogFragment newInstance(Friend friend) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CONTENT_TAG, friend);
        ProfileDialogFragment fragment = new ProfileDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it is called in onCreate
        // rather than later in the lifecycle.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Fills the @BindView fields from the inflated view; every later use of those fields
        // depends on this running first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding, because iniFriend writes into the bound TextViews and ImageView.
        iniFriend();
        container.setOnTouchListener(this);
    }

    private void iniFriend() {
        // Re-read on every view creation, so a recreated fragment gets the same friend back from
        // its arguments.
        friend = getArguments().getParcelable(CONTENT_TAG);
        if (friend == null)
            return;
        // Loads the large avatar image through PicassoUtils, passing icon_thumb_empty for both
        // drawable arguments.
        PicassoUtils
                .with(getContext(), Utils.getAvatarAccountLarge(friend), R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivUserAvatar);
        tvRegion.setText(friend.getRegion());
        tvName.setText(friend.getName());
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onActionListener == null)
            return;
        onActionListener.onClicked(DISSMISS);
    }

    @OnClick({R.id.btnVideoCall, R.id.btnSendMessage, R.id.btnClose,R.id.btnSetting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVideoCall:
                // With no listener the method returns before startVideoCall, so a call only starts
                // after the listener has been told about it.
                if (onActionListener == null)
                    return;
                onActionListener.onClicked(VIDEO_CALL);
                startVideoCall();
                break;
            case R.id.btnSendMessage:
                if (onActionListener == null)
                    return;
                onActionListener.onClicked(MESSAGE);
                break;
            case R.id.btnClose:
                // Dismissing triggers onDismiss, which reports DISSMISS.
                getDialog().dismiss();
                break;
            case R.id.btnSetting:
                // Opens the settings popup through the child fragment manager, which ties it to
                // this dialog's lifecycle; the option chosen there comes back through
                // onOptionClicked.
                PopupFriendSettingDialogFragment
                        .newInstance(friend)
                        .setOnActionListener(onOptionClicked)
                        .show(getChildFragmentManager(), null);
                break;
            case R.id.container:
                getDialog().dismiss();
                break;
        }
    }

    // Options: 0 = report, 1 = block, 2 = friend action
    private FriendAdapter.OnOptionClicked onOptionClicked = (account, option) -> {
        // The lambda is a field initializer, so it exists before any click can open the popup; it
        // receives the Account chosen in the popup together with the option constant.
        switch (option) {
            case PopupFriendSettingDialogFragment.REPORT:
                FriendRequestManager
                        .getManager()
                        .reportUser(account.getUser_id(), "1", new StringCallBack() {
                            @Override
                            public void onResult(String msg) {
                                // The toast uses the application context so it can still show if
                                // the fragment was detached before the reply arrived; the
                                // getContext() check then avoids touching progressbar on a
                                // detached fragment.
                                Toast.makeText(Application.getInstance().getApplicationContext(), R.string.report_user, Toast.LENGTH_SHORT).show();
                                if (getContext() == null)
                                    return;
                                progressbar.setVisibility(View.GONE);
                            }
                        });
                break;
            case PopupFriendSettingDialogFragment.BLOCK:
                // Shown before the request and hidden again in both onSuccess and onFail, so a
                // failed block does not leave the spinner visible.
                progressbar.setVisibility(View.VISIBLE);
                FriendRequestManager
                        .getManager()
                        .blockFriend(Integer.parseInt(account.getUser_id()), new OnAddFriendCallBack() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(Application.getInstance().getApplicationContext(), R.string.blocked_user, Toast.LENGTH_SHORT).show();
                                if (getContext() == null)
                                    return;
                                progressbar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFail() {
                                if (getContext() == null)
                                    return;
                                progressbar.setVisibility(View.GONE);
                            }
                        });
                break;
            case PopupFriendSettingDialogFragment.ACTION:
                // onClickAction chooses the callback from the stored friend's type.
                onClickAction(account);
                break;
        }
    };

    // Friend types: 0 = not a friend, 1 = friend, 2 = request sent, 4 = blocked
    private void onClickAction(Account account) {
        // Returns silently when no listener was attached through setOnFriendActionClickedListener.
        if (onFriendActionClickedListener == null)
            return;
        // Branches on the Friend read from the arguments, while the ids passed on come from the
        // popup's Account. For example, a type of 1 calls onUnFriendClicked with that account's id
        // and name.
        switch (friend.getTypeFriend()) {
            case 0:
                onFriendActionClickedListener.onAddFriendClicked(account.getUser_id());
                break;
            case 1:
                onFriendActionClickedListener.onUnFriendClicked(account.getUser_id(), account.getName());
                break;
            case 2:
                onFriendActionClickedListener.onCancelRequestClicked(account.getUser_id());
                break;
            case 4:
                onFriendActionClickedListener.onBlockClicked(account.getUser_id());
                break;
        }
    }

    private void startVideoCall() {
        // Marks this side as the caller and passes the whole Friend as the receiver, under keys
        // defined by VideoCallFragment.
        Intent intent = new Intent(getActivity(), VideoCallActivity.class);
        intent.putExtra(VideoCallFragment.ACCOUNT_RECEIVER, friend);
        intent.putExtra(VideoCallFragment.IS_CALLER, true);
        startActivity(intent);
    }

    public ProfileDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    /**
     * Minimum downward travel in pixels, since MotionEvent.getY reports pixels relative to the
     * touched view.
     */
    private static int THRESHOLD = 200;
    private float endPoint;
    private float startPoint;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both points are reset on press, so a tap with no movement gives a distance of
                // zero and never dismisses.
                startPoint = event.getY();
                endPoint = event.getY();
                // Returning true on DOWN is needed for the view to receive the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only MOVE updates endPoint; the UP event's own position is never read.
                endPoint = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a downward drag counts. A press at y=100 with the last move at y=350 gives
                // 250, which is above 200, so the dialog closes; an upward drag gives a negative
                // value and nothing happens.
                if (endPoint - startPoint > THRESHOLD)
                    getDialog().dismiss();
                break;
        }
        return false;
    }
}
