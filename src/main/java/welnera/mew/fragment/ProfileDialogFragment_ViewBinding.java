/*
 * Connects ProfileDialogFragment's annotated fields to the views in its layout and routes clicks
 * on the video-call, send-message, close and setting buttons to its onClick. The constructor looks
 * up each id in the given source view, casts the view to the field's type and assigns it, and
 * keeps a reference to each clickable view. unbind later clears every field and detaches those
 * click listeners. Each instance can be unbound only once.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

/**
 * The target is held only between construction and unbind; a null target means the bindings have
 * been cleared.
 */
public class ProfileDialogFragment_ViewBinding implements Unbinder {
  private ProfileDialogFragment target;

  /**
   * Kept so that unbind can remove the click listener from the video-call button; the three fields
   * below do the same for send message, close and setting.
   */
  private View view2131296363;

  private View view2131296355;

  private View view2131296320;

  private View view2131296356;

  @UiThread
  public ProfileDialogFragment_ViewBinding(final ProfileDialogFragment target, View source) {
    this.target = target;

    View view;
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.ivUserAvatar, "field 'ivUserAvatar'", ImageView.class);
    target.tvRegion = Utils.findRequiredViewAsType(source, R.id.tvRegion, "field 'tvRegion'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    // Clickable views are looked up and cast in two steps because the plain View is also kept in a
    // field for unbind.
    view = Utils.findRequiredView(source, R.id.btnVideoCall, "field 'btnVideoCall' and method 'onClick'");
    target.btnVideoCall = Utils.castView(view, R.id.btnVideoCall, "field 'btnVideoCall'", TextView.class);
    view2131296363 = view;
    // The debouncing listener ignores clicks that come too close together, then forwards the view
    // to onClick, which tells the buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", TextView.class);
    view2131296355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lnCommunication = Utils.findRequiredViewAsType(source, R.id.lnCommunication, "field 'lnCommunication'", LinearLayout.class);
    target.lnProfileInformation = Utils.findRequiredViewAsType(source, R.id.lnProfileInformation, "field 'lnProfileInformation'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'onClick'");
    target.btnClose = Utils.castView(view, R.id.btnClose, "field 'btnClose'", ImageView.class);
    view2131296320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.ivUserAvatarTmp = Utils.findRequiredViewAsType(source, R.id.ivUserAvatarTmp, "field 'ivUserAvatarTmp'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnSetting, "field 'btnSetting' and method 'onClick'");
    target.btnSetting = Utils.castView(view, R.id.btnSetting, "field 'btnSetting'", ImageView.class);
    view2131296356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The line field is a plain View, so no cast is needed.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileDialogFragment target = this.target;
    // Calling unbind a second time throws; target is cleared first so that the second call is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields removes the fragment's references to the old view hierarchy.
    target.ivUserAvatar = null;
    target.tvRegion = null;
    target.tvName = null;
    target.btnVideoCall = null;
    target.btnSendMessage = null;
    target.lnCommunication = null;
    target.lnProfileInformation = null;
    target.btnClose = null;
    target.container = null;
    target.ivUserAvatarTmp = null;
    target.btnSetting = null;
    target.line = null;
    target.progressbar = null;

    // Removing each listener also removes the anonymous listener, which holds the fragment, from
    // the view.
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
    view2131296355.setOnClickListener(null);
    view2131296355 = null;
    view2131296320.setOnClickListener(null);
    view2131296320 = null;
    view2131296356.setOnClickListener(null);
    view2131296356 = null;
  }
}
