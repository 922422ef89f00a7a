/*
 * Connects VideoCallFragment's annotated fields to the views in its layout. These include a
 * VideoView, the remote and local WebRTC SurfaceViewRenderer surfaces with their
 * PercentFrameLayout wrappers, the chat list, input and typing label, the peer's name, location
 * and avatar, and the calling screen with its CircularProgress. The constructor finds each id in
 * the source view, casts the view to the field's type and assigns it. Four views, btnGift,
 * btnSend, ivAvatar and btnDenied, also get click listeners that forward to the fragment's
 * onClick. unbind reverses this once, clearing every field and listener.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import welnera.mew.view.progressbar.percentage.CircularProgress;
import welnera.mew.webrtc.PercentFrameLayout;

/**
 * A non-null target means the bindings are live; unbind sets it to null.
 */
public class VideoCallFragment_ViewBinding implements Unbinder {
  private VideoCallFragment target;

  /**
   * Each of these four fields keeps one clickable view so unbind can detach its listener; they are
   * declared in a different order from the one in which the constructor fills them.
   */
  private View view2131296474;

  private View view2131296333;

  private View view2131296354;

  private View view2131296324;

  @UiThread
  public VideoCallFragment_ViewBinding(final VideoCallFragment target, View source) {
    this.target = target;

    View view;
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    // The remote and local renderers are bound as WebRTC SurfaceViewRenderer views, each inside
    // its own PercentFrameLayout.
    target.sfRemoteVideoRender = Utils.findRequiredViewAsType(source, R.id.sfRemoteVideoRender, "field 'sfRemoteVideoRender'", SurfaceViewRenderer.class);
    target.pfRemoteVideoLayout = Utils.findRequiredViewAsType(source, R.id.pfRemoteVideoLayout, "field 'pfRemoteVideoLayout'", PercentFrameLayout.class);
    target.rlVideoViewMain = Utils.findRequiredViewAsType(source, R.id.rlVideoViewMain, "field 'rlVideoViewMain'", RelativeLayout.class);
    // centerPoint is bound as a plain View, without a cast.
    target.centerPoint = Utils.findRequiredView(source, R.id.centerPoint, "field 'centerPoint'");
    target.rcChat = Utils.findRequiredViewAsType(source, R.id.rcChat, "field 'rcChat'", RecyclerView.class);
    target.tvTyping = Utils.findRequiredViewAsType(source, R.id.tvTyping, "field 'tvTyping'", TextView.class);
    target.lnChat = Utils.findRequiredViewAsType(source, R.id.lnChat, "field 'lnChat'", LinearLayout.class);
    target.sfLocalVideoRender = Utils.findRequiredViewAsType(source, R.id.sfLocalVideoRender, "field 'sfLocalVideoRender'", SurfaceViewRenderer.class);
    target.pfLocalVideoLayout = Utils.findRequiredViewAsType(source, R.id.pfLocalVideoLayout, "field 'pfLocalVideoLayout'", PercentFrameLayout.class);
    target.edSenderChat = Utils.findRequiredViewAsType(source, R.id.edSenderChat, "field 'edSenderChat'", EditText.class);
    // btnGift and btnSend both forward to onClick, which has to tell them apart by view id.
    view = Utils.findRequiredView(source, R.id.btnGift, "field 'btnGift' and method 'onClick'");
    target.btnGift = Utils.castView(view, R.id.btnGift, "field 'btnGift'", TextView.class);
    view2131296333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = Utils.castView(view, R.id.btnSend, "field 'btnSend'", TextView.class);
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.chatBox = Utils.findRequiredViewAsType(source, R.id.chatBox, "field 'chatBox'", RelativeLayout.class);
    target.ivBuzz = Utils.findRequiredViewAsType(source, R.id.ivBuzz, "field 'ivBuzz'", ImageView.class);
    // The avatar is clickable and bound as a CircularImageView, unlike ivAvatarCalling below,
    // which gets no listener.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", CircularImageView.class);
    view2131296474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.lnUser = Utils.findRequiredViewAsType(source, R.id.lnUser, "field 'lnUser'", LinearLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.ivAvatarCalling = Utils.findRequiredViewAsType(source, R.id.ivAvatarCalling, "field 'ivAvatarCalling'", CircularImageView.class);
    target.ivMewRound = Utils.findRequiredViewAsType(source, R.id.ivMewRound, "field 'ivMewRound'", ImageView.class);
    target.tvNameCalling = Utils.findRequiredViewAsType(source, R.id.tvNameCalling, "field 'tvNameCalling'", TextView.class);
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tvLoading, "field 'tvLoading'", TextView.class);
    target.lnAvatar = Utils.findRequiredViewAsType(source, R.id.lnAvatar, "field 'lnAvatar'", RelativeLayout.class);
    // btnDenied is the only view on the calling screen that gets a click listener.
    view = Utils.findRequiredView(source, R.id.btnDenied, "field 'btnDenied' and method 'onClick'");
    target.btnDenied = Utils.castView(view, R.id.btnDenied, "field 'btnDenied'", ImageView.class);
    view2131296324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlCalling = Utils.findRequiredViewAsType(source, R.id.rlCalling, "field 'rlCalling'", RelativeLayout.class);
    // progressbarConnecting is cast to the CircularProgress type, so the layout must declare that
    // class for this id.
    target.progressbarConnecting = Utils.findRequiredViewAsType(source, R.id.progressbarConnecting, "field 'progressbarConnecting'", CircularProgress.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCallFragment target = this.target;
    // A second call to unbind throws; clearing target before anything else is what makes this
    // check work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set to null, so the fragment must not touch these views after unbind.
    target.videoView = null;
    target.sfRemoteVideoRender = null;
    target.pfRemoteVideoLayout = null;
    target.rlVideoViewMain = null;
    target.centerPoint = null;
    target.rcChat = null;
    target.tvTyping = null;
    target.lnChat = null;
    target.sfLocalVideoRender = null;
    target.pfLocalVideoLayout = null;
    target.edSenderChat = null;
    target.btnGift = null;
    target.btnSend = null;
    target.chatBox = null;
    target.ivBuzz = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvLocation = null;
    target.lnUser = null;
    target.container = null;
    target.ivAvatarCalling = null;
    target.ivMewRound = null;
    target.tvNameCalling = null;
    target.tvLoading = null;
    target.lnAvatar = null;
    target.btnDenied = null;
    target.rlCalling = null;
    target.progressbarConnecting = null;

    // Detaching the four listeners stops these views from calling back into the fragment.
    view2131296333.setOnClickListener(null);
    view2131296333 = null;
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
    view2131296474.setOnClickListener(null);
    view2131296474 = null;
    view2131296324.setOnClickListener(null);
    view2131296324 = null;
  }
}
