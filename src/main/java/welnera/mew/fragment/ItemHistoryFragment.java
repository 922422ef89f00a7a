/*
 * Shows one history entry as a card with name, time, location and avatar, and lets the user change
 * their friend relationship with the entry's person from that card. On view creation it asks
 * FriendRequestManager for the current relationship code, and onResult hands that code to
 * updateStatusFriend, which draws the matching buttons. Taps on the friend buttons call the
 * matching FriendRequestManager method with one of the listener fields below. Each successful
 * callback redraws the buttons, sets currentState, saves a FriendTable row, updates the friend
 * list and tells onFriendSendActionListener. currentState is the one piece of state shared by the
 * click handlers and the callbacks, and it picks the action the next tap on btnAddFriend performs.
 */
package welnera.mew.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.adapter.FriendAdapter;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.fragment.callback.OnClickActionListener;
import welnera.mew.fragment.callback.OnFriendSendActionListener;
import welnera.mew.model.Account;
import welnera.mew.model.Friend;
import welnera.mew.model.History;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.callback.OnAddFriendCallBack;
import welnera.mew.request.callback.OnFriendActionListener;
import welnera.mew.request.callback.OnFriendResult;
import welnera.mew.request.callback.StringCallBack;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.Other;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

/**
 * Built through newInstance so the History arrives in the arguments bundle. It also serves as the
 * OnFriendResult receiver for its own relationship lookup.
 */
public class ItemHistoryFragment extends BaseFragment implements OnFriendResult {

  @BindView(R.id.ivAvatar) ImageView ivAvatar;
  @BindView(R.id.ivFriendStatus) ImageView ivFriendStatus;
  @BindView(R.id.tvName) TextView tvName;
  @BindView(R.id.tvLocation) TextView tvLocation;
  @BindView(R.id.tvTime) TextView tvTime;
  @BindView(R.id.tvAddFriend) TextView tvAddFriend;
  @BindView(R.id.btnAddFriend) LinearLayout btnAddFriend;
  @BindView(R.id.progressbar) RelativeLayout progressbar;
  @BindView(R.id.btnDelete) ImageView btnDelete;
  @BindView(R.id.btnReport) ImageView btnReport;
  @BindView(R.id.btnFacebook) ImageView btnFacebook;
  @BindView(R.id.tvAccept) TextView tvAccept;
  @BindView(R.id.tvDenied) TextView tvDenied;
  @BindView(R.id.tvSendMessage) TextView tvSendMessage;
  @BindView(R.id.btnAccept) LinearLayout btnAccept;
  @BindView(R.id.btnDenied) LinearLayout btnDenied;
  @BindView(R.id.btnSendMessage) LinearLayout btnSendMessage;
  @BindView(R.id.rlFooterInformation) RelativeLayout rlFooterInformation;
  @BindView(R.id.lb1) TextView lb1;
  @BindView(R.id.line) View line;
  /**
   * Bundle key that ties newInstance to the read in onViewCreated; both must use the same key.
   */
  private static final String HISTORY_DATA = "history_data";
  /**
   * Stops a second delete tap from firing onSelected again. It is reset to false each time the
   * view is created.
   */
  private boolean isDeleted;
  /**
   * Receives a Friend built from the history when the send-message button is tapped; null means
   * the tap does nothing.
   */
  private OnClickActionListener onClickActionListener;
  /**
   * Told about each successful relationship change with the other user's id, a code and a Friend
   * wrapping the logged-in account.
   */
  private OnFriendSendActionListener onFriendSendActionListener;

  /**
   * Callback used by the delete button; the whole History is passed back so the host can remove
   * that entry.
   */
  public interface OnHistorySelectListener {
    void onSelected(History history);
  }

  private OnHistorySelectListener onHistorySelectListener;
  private OnActionListener actionListener;
  /**
   * Relationship code last drawn: 0 add, 1 friend, 2 request sent, 3 incoming request with
   * accept/deny shown, 4 blocked. It stays 0 until the lookup or a callback sets it, so a tap
   * before the lookup ends is treated as an add-friend request.
   */
  private int currentState;
  /**
   * Read from the arguments in onViewCreated; every click handler and callback relies on it being
   * set by then.
   */
  private History history;

  public void setOnHistorySelectListener(OnHistorySelectListener onHistorySelectListener) {
    this.onHistorySelectListener = onHistorySelectListener;
  }

  public void setActionListener(OnActionListener actionListener) {
    this.actionListener = actionListener;
  }

  /**
   * Fragment arguments survive recreation, so the History is passed through a Bundle rather than a
   * constructor.
   */
  public static ItemHistoryFragment newInstance(History history) {
    Bundle args = new Bundle();
    args.putParcelable(HISTORY_DATA, history);
    ItemHistoryFragment fragment = new ItemHistoryFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public void setOnClickActionListener(OnClickActionListener onClickActionListener){
    this.onClickActionListener = onClickActionListener;
  }

  public void setOnFriendSendActionListener(OnFriendSendActionListener onFriendSendActionListener){
    this.onFriendSendActionListener = onFriendSendActionListener;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // false keeps the inflater from attaching the view; the fragment manager adds it to the
    // container itself.
    View view = inflater.inflate(R.layout.item_history, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  /**
   * Fills the card from the History, then starts the asynchronous relationship lookup whose answer
   * comes back through onResult.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    history = getArguments().getParcelable(HISTORY_DATA);
    if (history != null && history.isValid()) {
      tvName.setText(history.getName());
      // The stored time is divided by 1000 with integer division before formatting, so 1699999
      // becomes 1699.
      tvTime.setText(Utils.getDateValidate(history.getTime() / 1000L));
      // A temporary Account carries the avatar and facebook id that the location and avatar
      // helpers read.
      Account account = new Account();
      account.setAvatar(history.getAvatar());
      Application.getInstance().setTextLocationData(account,tvLocation);
      account.setFacebook_id(history.getFacebook_id());
      PicassoUtils.with(getContext(), Utils.getAvatarAccountNormal(account), R.drawable.icon_thumb_empty,
          R.drawable.icon_thumb_empty, 500, 500, ivAvatar);
    }
    // The Facebook button only appears when the application is in admin mode.
    btnFacebook.setVisibility(Application.getInstance().isAdminMode() ? View.VISIBLE : View.GONE);
    // Stays visible until onResult hides it, so the buttons are not used before the relationship
    // is known.
    progressbar.setVisibility(View.VISIBLE);
    // Resets the delete guard for a freshly created view.
    isDeleted = false;
    if(history.isValid()){
      // The id is sent as a string, e.g. id 42 becomes "42"; the result comes back through
      // onResult.
      FriendRequestManager.getManager().findFriendRelationship(history.getId() + "", this);
    }
  }

  /**
   * Result of unfriending after the user confirms in the dialog; on success the card goes back to
   * code 0.
   */
  private OnAddFriendCallBack onUnFriendListener = new OnAddFriendCallBack() {
    @Override public void onSuccess() {
      // The callback can arrive after the fragment has left its host; getResources and getString
      // need an attached fragment, so the update is dropped then.
      if(getContext() == null) return;

      showAcceptDeniedButton(false);
      btnAddFriend.setVisibility(View.VISIBLE);
      ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_friend_profile));
      tvAddFriend.setTextColor(getResources().getColor(R.color.friend_add));
      tvAddFriend.setText(getString(R.string.title_add_friend));
      currentState = 0;

      //add change UnFriend to friend table
      Friend friend = createFriendFromHistory(0, history);
      Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
      //updateFriendToList
      FriendRequestManager.getManager().updateFriendToList(friend);
      // The host is told the new code 0 together with a Friend built from the logged-in account.
      if(onFriendSendActionListener != null && history.isValid())
      onFriendSendActionListener.onFriendAction(""+history.getId(), 0, createFriendSender(0));

      progressbar.setVisibility(View.GONE);

    }

    @Override public void onFail() {
      if(getContext() == null) return;

      Toast.makeText(getContext(), R.string.error_unfriend, Toast.LENGTH_SHORT).show();
      progressbar.setVisibility(View.GONE);

    }
  };

  /**
   * Passes a Friend built from the history with the current relationship code, so the receiver
   * knows both who to message and the relationship.
   */
  private void onSendMessage() {
    if (onClickActionListener == null) return;

    onClickActionListener.onClicked(
        createFriendFromHistory(currentState, history));

  }

  /**
   * Result of sending a friend request from state 0; on success the card shows the request-sent
   * label.
   */
  private OnFriendActionListener onAddFriendListener = new OnFriendActionListener() {
    @Override public void onSuccess(String id) {
      if(getContext() == null) return;

      btnAddFriend.setVisibility(View.VISIBLE);
      ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_invited));
      tvAddFriend.setTextColor(getResources().getColor(R.color.friend_invited));
      tvAddFriend.setText(R.string.title_request_sent);
      showAcceptDeniedButton(false);
      currentState = 2;

      //create friend table
      Friend friend = createFriendFromHistory(2, history);
      Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
      //updateFriendToList
      FriendRequestManager.getManager().updateFriendToList(friend);
      // The local state becomes 2, while the host listener receives code 3 and a sender Friend
      // with status 3.
      if(onFriendSendActionListener != null && history.isValid())
      onFriendSendActionListener.onFriendAction(""+history.getId(), 3, createFriendSender(3));
      progressbar.setVisibility(View.GONE);
    }

    @Override public void onFail() {
      if(getContext() == null) return;

      Toast.makeText(getContext(), R.string.error_add_friend, Toast.LENGTH_SHORT).show();
      progressbar.setVisibility(View.GONE);

    }
  };
  /**
   * Result of withdrawing a request sent earlier, from state 2; success returns the card to code
   * 0.
   */
  private OnAddFriendCallBack onCancelRequestFriendListener = new OnAddFriendCallBack() {
    @Override public void onSuccess() {
      if(getContext() == null) return;

      showAcceptDeniedButton(false);
      btnAddFriend.setVisibility(View.VISIBLE);
      ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_friend_profile));
      tvAddFriend.setTextColor(getResources().getColor(R.color.friend_add));
      tvAddFriend.setText(getString(R.string.title_add_friend));
      currentState = 0;

      //create friend table
      Friend friend = createFriendFromHistory(0, history);
      Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
      //updateFriendToList
      FriendRequestManager.getManager().updateFriendToList(friend);

      //update notify
      if(onFriendSendActionListener != null && history.isValid())
      onFriendSendActionListener.onFriendAction(""+history.getId(), 0, createFriendSender(0));
      progressbar.setVisibility(View.GONE);
    }

    @Override public void onFail() {
      if(getContext() == null) return;

      Toast.makeText(getContext(), R.string.error_cancel_request_friend, Toast.LENGTH_SHORT).show();
      progressbar.setVisibility(View.GONE);

    }
  };

  /**
   * Result of unblocking from state 4; success returns the card to code 0, and a failure shows the
   * cancel-request error text.
   */
  private OnFriendActionListener onUnBlockFriendListener = new OnFriendActionListener() {
    @Override
    public void onSuccess(String response) {
      if(getContext() == null) return;

      showAcceptDeniedButton(false);
      btnAddFriend.setVisibility(View.VISIBLE);
      ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_friend_profile));
      tvAddFriend.setTextColor(getResources().getColor(R.color.friend_add));
      tvAddFriend.setText(R.string.title_add_friend);
      currentState = 0;

      //create friend table
      Friend friend = createFriendFromHistory(0, history);
      Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
      //updateFriendToList
      FriendRequestManager.getManager().updateFriendToList(friend);

      //update notify
      if(onFriendSendActionListener != null && history.isValid())
      onFriendSendActionListener.onFriendAction(""+history.getId(), 0, createFriendSender(0));
      progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onFail() {
      if(getContext() == null) return;

      Toast.makeText(getContext(), R.string.error_cancel_request_friend, Toast.LENGTH_SHORT).show();
      progressbar.setVisibility(View.GONE);
    }
  };
  /**
   * Result of accepting an incoming request; success moves the card to code 1 with the friend
   * label and hides accept/deny.
   */
  private OnAddFriendCallBack onAcceptFriendListener = new OnAddFriendCallBack() {
    @Override public void onSuccess() {
      if(getContext() == null) return;

      showAcceptDeniedButton(false);
      btnAddFriend.setVisibility(View.VISIBLE);
      ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_friend));
      tvAddFriend.setTextColor(getResources().getColor(R.color.friend));
      tvAddFriend.setText(getString(R.string.title_friend));
      currentState = 1;

      //create friend table
      Friend friend = createFriendFromHistory(1, history);
      Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
      //updateFriendToList
      FriendRequestManager.getManager().updateFriendToList(friend);

      //notify
      if(onFriendSendActionListener != null && history.isValid())
      onFriendSendActionListener.onFriendAction(""+history.getId(), 1, createFriendSender(1));
      progressbar.setVisibility(View.GONE);

    }

    @Override public void onFail() {
      if(getContext() == null) return;

      Toast.makeText(getContext(), R.string.error_accept_fail, Toast.LENGTH_SHORT).show();
      progressbar.setVisibility(View.GONE);

    }
  };
  /**
   * Result of declining an incoming request; success returns the card to code 0 and shows the
   * add-friend button again.
   */
  private OnAddFriendCallBack onDeclineFriendListener = new OnAddFriendCallBack() {
    @Override public void onSuccess() {
      if(getContext() == null) return;

      showAcceptDeniedButton(false);
      btnAddFriend.setVisibility(View.VISIBLE);
      ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_friend_profile));
      tvAddFriend.setTextColor(getResources().getColor(R.color.friend_add));
      tvAddFriend.setText(getString(R.string.title_add_friend));
      currentState = 0;

      //create friend table
      Friend friend = createFriendFromHistory(0, history);
      Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
      //updateFriendToList
      FriendRequestManager.getManager().updateFriendToList(friend);


      //notify
      if(onFriendSendActionListener != null && history.isValid())
      onFriendSendActionListener.onFriendAction(""+history.getId(), 0, createFriendSender(0));
      progressbar.setVisibility(View.GONE);

    }

    @Override public void onFail() {
      if(getContext() == null) return;

      Toast.makeText(getContext(), R.string.error_cancel_invited_fail, Toast.LENGTH_SHORT).show();
      progressbar.setVisibility(View.GONE);

    }
  };

  /**
   * Receives the relationship code from findFriendRelationship. A null activity means the fragment
   * is detached, so nothing is drawn.
   */
  @Override public void onResult(int friendCode) {
    if(getActivity() == null) return;

    // View changes must run on the main thread, and runOnUiThread gets them there from whatever
    // thread delivers the result.
    getActivity().runOnUiThread(new Runnable() {
      @Override public void run() {
        progressbar.setVisibility(View.GONE);
        updateStatusFriend(friendCode);
      }
    });

  }

  /**
   * Sets currentState first, even when the activity is gone, so a later tap still picks the right
   * action. Codes outside 0 to 4 change the state but leave the views as they are.
   */
  public void updateStatusFriend(int friendCode) {

    currentState = friendCode;
    switch (friendCode) {
      case 0:
        if(getActivity() == null) return;

        showAcceptDeniedButton(false);
        btnAddFriend.setVisibility(View.VISIBLE);
        ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_friend_profile));
        tvAddFriend.setTextColor(getResources().getColor(R.color.friend_add));
        tvAddFriend.setText(R.string.title_add_friend);
        break;
      case 1:
        if(getActivity() == null) return;

        showAcceptDeniedButton(false);
        btnAddFriend.setVisibility(View.INVISIBLE);
        break;
      // Code 3 is the only state that shows the accept and deny buttons; the add button is hidden
      // meanwhile.
      case 3:
        if(getActivity() == null) return;

        showAcceptDeniedButton(true);
        btnAddFriend.setVisibility(View.INVISIBLE);
        break;
      case 2:
        if(getActivity() == null) return;

        btnAddFriend.setVisibility(View.VISIBLE);
        ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_invited));
        tvAddFriend.setTextColor(getResources().getColor(R.color.friend_invited));
        tvAddFriend.setText(getString(R.string.title_request_sent));
        showAcceptDeniedButton(false);
        break;
      case 4:
        if(getActivity() == null) return;

        btnAddFriend.setVisibility(View.VISIBLE);
        ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_friend_block));
        tvAddFriend.setTextColor(getResources().getColor(R.color.friend_block));
        tvAddFriend.setText(getString(R.string.title_blocked));
        showAcceptDeniedButton(false);
        break;
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the buttons' space in the layout, so the card does not shift
   * when they appear.
   */
  private void showAcceptDeniedButton(boolean isShow) {
    int viStatus = isShow ? View.VISIBLE : View.INVISIBLE;
    btnAccept.setVisibility(viStatus);
    btnDenied.setVisibility(viStatus);
  }

  /**
   * Chooses the request from currentState and shows the progress bar; the matching callback hides
   * it when the call finishes. For example, state 2 cancels the pending request and state 4
   * unblocks.
   */
  private void onAddFriendPress() {
    progressbar.setVisibility(View.VISIBLE);
    switch (currentState) {
      case 0:
        FriendRequestManager.getManager().addFriend(history.getId(), onAddFriendListener);
        break;
      case 2:
        FriendRequestManager.getManager().cancelRequestFriend(history.getId(),
            onCancelRequestFriendListener);
        break;
      case 1:
        // Unfriending needs a confirmation first; the request is only sent from inside the
        // dialog's callback.
        PopupConfirmFriendDialogFragment.newInstance(history.getName())
            .setOnActionListener(new OnActionListener() {
              @Override public void onClicked(int id) {
                // Only choice 0 from the confirm dialog unfriends; any other id leaves the
                // friendship as is and hides the progress bar.
                if (id == PopupConfirmFriendDialogFragment.OK) {
                  FriendRequestManager.getManager().unFriend(history.getId(), onUnFriendListener);
                } else {
                  progressbar.setVisibility(View.GONE);
                }
              }
            })
            .show(getChildFragmentManager(), null);
        break;
      case 4:
        FriendRequestManager.getManager().unBlockFriend(history.getId(), onUnBlockFriendListener);
        break;
    }

  }

  /**
   * Wraps the logged-in account with the given status; the host listener receives this as the
   * sender of each change.
   */
  private Friend createFriendSender(int status){
    return new Friend(status, Application.getInstance().getAccountUser());
  }
  /**
   * Copies the history's id, facebook id, birthday, name and gender into an Account, so history id
   * 42 gives user_id "42".
   */
  private Friend createFriendFromHistory(int status, History history){
    // An invalid History yields an empty Friend, and none of its fields are read.
    if(!history.isValid()) return new Friend();
    Account sender = new Account();
    sender.setUser_id(""+history.getId());
    sender.setFacebook_id(history.getFacebook_id());
    sender.setBirthday(history.getBirthday());
    sender.setName(history.getName());
    sender.setGender(history.getGender());
    return new Friend(status, sender);
  }


  /**
   * One handler for all card buttons, dispatched on the tapped view's id.
   */
  @OnClick({ 2131296474, R.id.btnAddFriend, R.id.btnAccept, R.id.btnDenied, R.id.btnFacebook, R.id.btnReport, R.id.btnDelete, R.id.btnSendMessage }) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnAddFriend:
        onAddFriendPress();
        AppLog.d(this, "btnAddFriend");
        break;
      // Accept and deny call the manager directly without showing the progress bar, though their
      // callbacks hide it.
      case R.id.btnAccept:
        FriendRequestManager.getManager().acceptFriend(history.getId(), onAcceptFriendListener);
        AppLog.d(this, "btnAccept");
        break;
      case R.id.btnDenied:
        FriendRequestManager.getManager().declineFriend(history.getId(), onDeclineFriendListener);
        AppLog.d(this, "btnDenied");
        break;
      case R.id.btnDelete:
        // Only the first delete tap reaches the listener until the view is created again.
        if (isDeleted) return;
        isDeleted = true;
        if (onHistorySelectListener != null) {
          onHistorySelectListener.onSelected(history);
        }
        break;
      case R.id.btnSendMessage:
        onSendMessage();
        break;
      case R.id.btnFacebook:
        // Opens the page URL from Other.getFacebookPageURL for the entry's facebook id with any
        // app that handles ACTION_VIEW.
        Intent browserIntent =
            new Intent(Intent.ACTION_VIEW, Uri.parse(Other.getFacebookPageURL(getContext(), history.getFacebook_id())));
        startActivity(browserIntent);
        break;
      case R.id.btnReport:
        AppLog.d(this, "btnReport");
        // Opens the options dialog for this person with code 0; the chosen option returns through
        // onOptionClicked.
        PopupFriendOptionDialogFragment.newInstance(createFriendFromHistory(0, history)).setOnActionListener(onOptionClicked)
                .show(getChildFragmentManager(), null);
        break;
    }

  }

  /**
   * Handles the report and block choices from the options dialog; any other option does nothing.
   */
  private FriendAdapter.OnOptionClicked onOptionClicked = new FriendAdapter.OnOptionClicked() {
    @Override
    public void onOption(Account account, int option) {
      switch (option){
        case PopupFriendOptionDialogFragment.REPORT:
          FriendRequestManager.getManager().reportUser(account.getUser_id(), FriendRequestManager.REPORT_TYPE_DEFAULT, onReported);
          break;
        case PopupFriendOptionDialogFragment.BLOCK:
          // The user id is stored as a string and parsed to int for the block call.
          FriendRequestManager.getManager().blockFriend(Integer.parseInt(account.getUser_id()), new OnAddFriendCallBack() {
            @Override
            public void onSuccess() {
              // The toast uses the application context, so it shows even if the fragment has
              // detached, while the view updates after it need the guard below.
              Toast.makeText(Application.getInstance().getApplicationContext(), R.string.blocked_user, Toast.LENGTH_SHORT).show();
              if(getContext() == null) return;

              btnAddFriend.setVisibility(View.VISIBLE);
              ivFriendStatus.setImageDrawable(getResources().getDrawable(R.drawable.icon_friend_block));
              tvAddFriend.setTextColor(getResources().getColor(R.color.friend_block));
              tvAddFriend.setText(getString(R.string.title_blocked));
              showAcceptDeniedButton(false);
              currentState = 4;
            }

            @Override
            public void onFail() {

            }
          });
          break;
      }
    }
  };

  /**
   * Callback for the report request; it ignores the response text.
   */
  private StringCallBack onReported = new StringCallBack() {
    @Override
    public void onResult(String response) {
      // Uses the application context for the same reason as the block toast, then only touches the
      // view while attached.
      Toast.makeText(Application.getInstance().getApplicationContext(), R.string.user_reported, Toast.LENGTH_SHORT).show();
      if(getContext() == null) return;

      progressbar.setVisibility(View.GONE);

    }
  };
}
