/*
 * Looks up each view of a friend row by resource id and stores it in the matching field of a
 * FriendAdapter.ViewHolder, then clears those fields again on unbind. The constructor must run
 * before any holder field is read. Each lookup throws if the id is missing from the inflated row
 * or the view has another type, and the quoted field name goes into the message. unbind may run
 * only once: a second call finds target already null and throws IllegalStateException.
 */
package welnera.mew.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import welnera.mew.R;

public class FriendAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; unbind sets this to null so the binding stops referencing it and a
   * repeat unbind can be detected.
   */
  private FriendAdapter.ViewHolder target;

  @UiThread
  public FriendAdapter$ViewHolder_ViewBinding(FriendAdapter.ViewHolder target, View source) {
    this.target = target;

    target.btnSetting = Utils.findRequiredViewAsType(source, R.id.btnSetting, "field 'btnSetting'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircularImageView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.ivStatus, "field 'ivStatus'", CircularImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.btnAccept = Utils.findRequiredViewAsType(source, R.id.btnAccept, "field 'btnAccept'", TextView.class);
    target.btnDenied = Utils.findRequiredViewAsType(source, R.id.btnDenied, "field 'btnDenied'", TextView.class);
    target.rlAcceptFriend = Utils.findRequiredViewAsType(source, R.id.rlAcceptFriend, "field 'rlAcceptFriend'", LinearLayout.class);
    target.lnBody = Utils.findRequiredViewAsType(source, R.id.lnBody, "field 'lnBody'", LinearLayout.class);
    target.btnAddFriend = Utils.findRequiredViewAsType(source, R.id.btnAddFriend, "field 'btnAddFriend'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields makes any later unbind fail at the check above
    // rather than silently repeat the work.
    this.target = null;

    target.btnSetting = null;
    target.ivAvatar = null;
    target.ivStatus = null;
    target.tvName = null;
    target.tvLocation = null;
    target.tvStatus = null;
    target.btnAccept = null;
    target.btnDenied = null;
    target.rlAcceptFriend = null;
    target.lnBody = null;
    target.btnAddFriend = null;
  }
}
