/*
 * Binds fourteen fields of MatchingFragment from its inflated view by ID and clears them again on
 * unbind. No click listeners are attached, so unbind only nulls fields and the binding keeps no
 * view references of its own.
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
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import welnera.mew.R;

public class MatchingFragment_ViewBinding implements Unbinder {
  private MatchingFragment target;

  /**
   * Every lookup is required: a missing ID or a view of another type throws, and any fields after
   * it stay unbound.
   */
  @UiThread
  public MatchingFragment_ViewBinding(MatchingFragment target, View source) {
    this.target = target;

    target.ivMewFinding = Utils.findRequiredViewAsType(source, R.id.ivMewFinding, "field 'ivMewFinding'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.ivMewRound = Utils.findRequiredViewAsType(source, R.id.ivMewRound, "field 'ivMewRound'", ImageView.class);
    target.lnAvatar = Utils.findRequiredViewAsType(source, R.id.lnAvatar, "field 'lnAvatar'", RelativeLayout.class);
    target.tvUserNameMatching = Utils.findRequiredViewAsType(source, R.id.tvUserNameMatching, "field 'tvUserNameMatching'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.lnInfoMatchingBorder = Utils.findRequiredViewAsType(source, R.id.lnInfoMatchingBorder, "field 'lnInfoMatchingBorder'", RelativeLayout.class);
    target.ivConnectLarge = Utils.findRequiredViewAsType(source, R.id.ivConnectLarge, "field 'ivConnectLarge'", ImageView.class);
    target.ivConnectMed = Utils.findRequiredViewAsType(source, R.id.ivConnectMed, "field 'ivConnectMed'", ImageView.class);
    target.ivConnectSmall = Utils.findRequiredViewAsType(source, R.id.ivConnectSmall, "field 'ivConnectSmall'", ImageView.class);
    target.lnMew = Utils.findRequiredViewAsType(source, R.id.lnMew, "field 'lnMew'", LinearLayout.class);
    target.tvMatching = Utils.findRequiredViewAsType(source, R.id.tvMatching, "field 'tvMatching'", TextView.class);
    target.ivUserAvatar = Utils.findRequiredViewAsType(source, R.id.ivUserAvatar, "field 'ivUserAvatar'", CircularImageView.class);
    // This is the one binding whose field name, activityMatching, differs from its ID,
    // activity_matching.
    target.activityMatching = Utils.findRequiredViewAsType(source, R.id.activity_matching, "field 'activityMatching'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchingFragment target = this.target;
    // Valid once only; the second call throws because target is nulled first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields stay null until ButterKnife.bind runs again in
    // onCreateView.
    target.ivMewFinding = null;
    target.ivAvatar = null;
    target.ivMewRound = null;
    target.lnAvatar = null;
    target.tvUserNameMatching = null;
    target.tvLocation = null;
    target.lnInfoMatchingBorder = null;
    target.ivConnectLarge = null;
    target.ivConnectMed = null;
    target.ivConnectSmall = null;
    target.lnMew = null;
    target.tvMatching = null;
    target.ivUserAvatar = null;
    target.activityMatching = null;
  }
}
