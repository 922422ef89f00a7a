/*
 * Connects a ChatLiveFragment to its laid-out views and sets up its click handling, then undoes
 * both. The constructor looks up each view by id in the source view, casts it to the field's type
 * and stores it in the fragment. It also gives seven clickable views a debounced listener that
 * forwards to the fragment's single onClick method. unbind reverses this: it clears every fragment
 * field, detaches the seven listeners and marks the binding as spent. Call the constructor once
 * per inflated layout and unbind at most once afterwards.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import org.webrtc.SurfaceViewRenderer;

import welnera.mew.R;
import welnera.mew.webrtc.PercentFrameLayout;

public class ChatLiveFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; unbind sets it to null, and that null is what marks
   * the binding as cleared.
   */
  private ChatLiveFragment target;

  /**
   * Separate references to the clickable views, kept so unbind can still reach them to detach
   * listeners after the fragment's own fields have been nulled.
   */
  private View btnGiftClickable;
  private View btnSendClickable;
  private View ivAvatarClickable;
  private View btnLikeClickable;
  private View btnAddFriendClickable;
  private View btnEmotionClickable;
  private View btnReportClickable;

  /**
   * Must run on the UI thread with the layout root as source. A missing id or a view of the wrong
   * type throws IllegalStateException at once, naming the field. A layout change that drops or
   * retypes a view therefore fails here, not later as a NullPointerException.
   */
  @UiThread
  public ChatLiveFragment_ViewBinding(final ChatLiveFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the fragment field, stored in its
    // matching Clickable slot, then given a listener.
    View view;
    target.ivBuzz = Utils.findRequiredViewAsType(source, R.id.ivBuzz, "field 'ivBuzz'", ImageView.class);
    target.tvTyping = Utils.findRequiredViewAsType(source, R.id.tvTyping, "field 'tvTyping'", TextView.class);
    target.sfRemoteVideoRender = Utils.findRequiredViewAsType(source, R.id.sfRemoteVideoRender, "field 'sfRemoteVideoRender'", SurfaceViewRenderer.class);
    target.sfLocalVideoRender = Utils.findRequiredViewAsType(source, R.id.sfLocalVideoRender, "field 'sfLocalVideoRender'", SurfaceViewRenderer.class);
    target.pfLocalVideoLayout = Utils.findRequiredViewAsType(source, R.id.pfLocalVideoLayout, "field 'pfLocalVideoLayout'", PercentFrameLayout.class);
    target.pfRemoteVideoLayout = Utils.findRequiredViewAsType(source, R.id.pfRemoteVideoLayout, "field 'pfRemoteVideoLayout'", PercentFrameLayout.class);
    target.rlVideoViewMain = Utils.findRequiredViewAsType(source, R.id.rlVideoViewMain, "field 'rlVideoViewMain'", RelativeLayout.class);
    // Bound as a plain View with no cast, so any view type under this id is accepted.
    target.centerPoint = Utils.findRequiredView(source, R.id.centerPoint, "field 'centerPoint'");
    target.rcChat = Utils.findRequiredViewAsType(source, R.id.rcChat, "field 'rcChat'", RecyclerView.class);
    target.edSenderChat = Utils.findRequiredViewAsType(source, R.id.edSenderChat, "field 'edSenderChat'", EditText.class);
    // The description names both the field and the onClick method, so a missing view's error
    // message also points at the click handler that needs it.
    view = Utils.findRequiredView(source, R.id.btnGift, "field 'btnGift' and method 'onClick'");
    target.btnGift = Utils.castView(view, R.id.btnGift, "field 'btnGift'", TextView.class);
    btnGiftClickable = view;
    // The debouncing listener ignores further clicks on any debounced view until the main thread
    // has handled the current one. A quick double tap therefore reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in this constructor forwards to the same target.onClick and passes the
        // clicked view, so that method has to branch on which view it received.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", TextView.class);
    btnSendClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lnChat = Utils.findRequiredViewAsType(source, R.id.lnChat, "field 'lnChat'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    // The avatar is cast to CircularImageView rather than ImageView; a plain ImageView under this
    // id would fail the cast.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", CircularImageView.class);
    ivAvatarClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.lnUser = Utils.findRequiredViewAsType(source, R.id.lnUser, "field 'lnUser'", LinearLayout.class);
    target.chatBox = Utils.findRequiredViewAsType(source, R.id.chatBox, "field 'chatBox'", RelativeLayout.class);
    // The twenty heart images fuckingHeart0 through fuckingHeart19 are each required. Removing one
    // from the layout breaks binding for the whole fragment, and adding a twenty-first needs its
    // own field and line here.
    target.fuckingHeart0 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart0, "field 'fuckingHeart0'", ImageView.class);
    target.fuckingHeart1 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart1, "field 'fuckingHeart1'", ImageView.class);
    target.fuckingHeart2 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart2, "field 'fuckingHeart2'", ImageView.class);
    target.fuckingHeart3 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart3, "field 'fuckingHeart3'", ImageView.class);
    target.fuckingHeart4 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart4, "field 'fuckingHeart4'", ImageView.class);
    target.fuckingHeart5 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart5, "field 'fuckingHeart5'", ImageView.class);
    target.fuckingHeart6 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart6, "field 'fuckingHeart6'", ImageView.class);
    target.fuckingHeart7 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart7, "field 'fuckingHeart7'", ImageView.class);
    target.fuckingHeart8 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart8, "field 'fuckingHeart8'", ImageView.class);
    target.fuckingHeart9 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart9, "field 'fuckingHeart9'", ImageView.class);
    target.fuckingHeart10 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart10, "field 'fuckingHeart10'", ImageView.class);
    target.fuckingHeart11 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart11, "field 'fuckingHeart11'", ImageView.class);
    target.fuckingHeart12 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart12, "field 'fuckingHeart12'", ImageView.class);
    target.fuckingHeart13 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart13, "field 'fuckingHeart13'", ImageView.class);
    target.fuckingHeart14 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart14, "field 'fuckingHeart14'", ImageView.class);
    target.fuckingHeart15 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart15, "field 'fuckingHeart15'", ImageView.class);
    target.fuckingHeart16 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart16, "field 'fuckingHeart16'", ImageView.class);
    target.fuckingHeart17 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart17, "field 'fuckingHeart17'", ImageView.class);
    target.fuckingHeart18 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart18, "field 'fuckingHeart18'", ImageView.class);
    target.fuckingHeart19 = Utils.findRequiredViewAsType(source, R.id.fuckingHeart19, "field 'fuckingHeart19'", ImageView.class);
    target.rdMainBodyHeart = Utils.findRequiredViewAsType(source, R.id.rdMainBodyHeart, "field 'rdMainBodyHeart'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnLike, "field 'btnLike' and method 'onClick'");
    target.btnLike = Utils.castView(view, R.id.btnLike, "field 'btnLike'", ImageView.class);
    btnLikeClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Like ivAvatar, the add-friend button must be a CircularImageView.
    view = Utils.findRequiredView(source, R.id.btnAddFriend, "field 'btnAddFriend' and method 'onClick'");
    target.btnAddFriend = Utils.castView(view, R.id.btnAddFriend, "field 'btnAddFriend'", CircularImageView.class);
    btnAddFriendClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The progress bar shares the add-friend area but has no listener, so unbind has nothing to
    // detach for it.
    target.addFriendProgressbar = Utils.findRequiredViewAsType(source, R.id.addFriendProgressbar, "field 'addFriendProgressbar'", ProgressBar.class);
    target.ivSwipe = Utils.findRequiredViewAsType(source, R.id.ivSwipe, "field 'ivSwipe'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnEmotion, "field 'btnEmotion' and method 'onClick'");
    target.btnEmotion = Utils.castView(view, R.id.btnEmotion, "field 'btnEmotion'", ImageView.class);
    btnEmotionClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tabEditTextChatBox = Utils.findRequiredViewAsType(source, R.id.tabEditTextChatBox, "field 'tabEditTextChatBox'", RelativeLayout.class);
    target.ivRemoteAvatar = Utils.findRequiredViewAsType(source, R.id.ivRemoteAvatar, "field 'ivRemoteAvatar'", ImageView.class);
    target.tvConnecting = Utils.findRequiredViewAsType(source, R.id.tvConnecting, "field 'tvConnecting'", TextView.class);
    target.rlMatchingConnecting = Utils.findRequiredViewAsType(source, R.id.rlMatchingConnecting, "field 'rlMatchingConnecting'", RelativeLayout.class);
    // btnReport is the last of the seven clickable views; unbind detaches listeners from exactly
    // these seven.
    view = Utils.findRequiredView(source, R.id.btnReport, "field 'btnReport' and method 'onClick'");
    target.btnReport = Utils.castView(view, R.id.btnReport, "field 'btnReport'", ImageView.class);
    btnReportClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatLiveFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means that a second unbind hits the guard above and throws before it
    // touches any other field.
    this.target = null;

    // Nulling every bound field lets the old view tree be garbage collected while the fragment
    // instance lives on, for example on the back stack. Reading any of these fields after unbind
    // gives null.
    target.ivBuzz = null;
    target.tvTyping = null;
    target.sfRemoteVideoRender = null;
    target.sfLocalVideoRender = null;
    target.pfLocalVideoLayout = null;
    target.pfRemoteVideoLayout = null;
    target.rlVideoViewMain = null;
    target.centerPoint = null;
    target.rcChat = null;
    target.edSenderChat = null;
    target.btnGift = null;
    target.btnSend = null;
    target.lnChat = null;
    target.container = null;
    target.videoView = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvLocation = null;
    target.lnUser = null;
    target.chatBox = null;
    target.fuckingHeart0 = null;
    target.fuckingHeart1 = null;
    target.fuckingHeart2 = null;
    target.fuckingHeart3 = null;
    target.fuckingHeart4 = null;
    target.fuckingHeart5 = null;
    target.fuckingHeart6 = null;
    target.fuckingHeart7 = null;
    target.fuckingHeart8 = null;
    target.fuckingHeart9 = null;
    target.fuckingHeart10 = null;
    target.fuckingHeart11 = null;
    target.fuckingHeart12 = null;
    target.fuckingHeart13 = null;
    target.fuckingHeart14 = null;
    target.fuckingHeart15 = null;
    target.fuckingHeart16 = null;
    target.fuckingHeart17 = null;
    target.fuckingHeart18 = null;
    target.fuckingHeart19 = null;
    target.rdMainBodyHeart = null;
    target.btnLike = null;
    target.btnAddFriend = null;
    target.addFriendProgressbar = null;
    target.ivSwipe = null;
    target.btnEmotion = null;
    target.tabEditTextChatBox = null;
    target.ivRemoteAvatar = null;
    target.tvConnecting = null;
    target.rlMatchingConnecting = null;
    target.btnReport = null;

    // Each anonymous listener captured target, so removing the listeners cuts the last link from
    // the views back to the fragment.
    btnGiftClickable.setOnClickListener(null);
    btnGiftClickable = null;
    btnSendClickable.setOnClickListener(null);
    btnSendClickable = null;
    ivAvatarClickable.setOnClickListener(null);
    ivAvatarClickable = null;
    btnLikeClickable.setOnClickListener(null);
    btnLikeClickable = null;
    btnAddFriendClickable.setOnClickListener(null);
    btnAddFriendClickable = null;
    btnEmotionClickable.setOnClickListener(null);
    btnEmotionClickable = null;
    // The Clickable slots are nulled after their listeners are removed; swapping the two steps
    // would cause a NullPointerException.
    btnReportClickable.setOnClickListener(null);
    btnReportClickable = null;
  }
}
