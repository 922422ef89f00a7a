/*
 * Links PopupCountDownDialogFragment's bound fields and click handler to views in its inflated
 * layout. The constructor, run by ButterKnife.bind, looks up each view by id, stores it in the
 * fragment, and routes taps on the ad and continue buttons to the fragment's onClick. unbind
 * reverses this, clearing the fields and listeners, and may be called only once.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import welnera.mew.R;

public class PopupCountDownDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PopupCountDownDialogFragment target;

  /**
   * Kept only so unbind can remove the click listeners from these buttons.
   */
  private View btnAdsView;
  private View btnContinueView;

  @UiThread
  public PopupCountDownDialogFragment_ViewBinding(final PopupCountDownDialogFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.ivMewRound = Utils.findRequiredViewAsType(source, R.id.ivMewRound, "field 'ivMewRound'", ImageView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircularImageView.class);
    target.tvOut = Utils.findRequiredViewAsType(source, R.id.tvOut, "field 'tvOut'", TextView.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
    target.plz = Utils.findRequiredViewAsType(source, R.id.plz, "field 'plz'", TextView.class);
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tvContinue, "field 'tvContinue'", TextView.class);
    target.plzRl = Utils.findRequiredViewAsType(source, R.id.plzRl, "field 'plzRl'", RelativeLayout.class);
    target.chrCountDown = Utils.findRequiredViewAsType(source, R.id.chrCountDown, "field 'chrCountDown'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnAds, "method 'onClick'");
    btnAdsView = view;
    // The debouncing listener drops taps that come in quick succession, so a double tap does not
    // show the ad or open the next popup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContinue, "method 'onClick'");
    btnContinueView = view;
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
    PopupCountDownDialogFragment target = this.target;
    // Calling unbind twice throws rather than clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMewRound = null;
    target.ivAvatar = null;
    target.tvOut = null;
    target.tvCountDown = null;
    target.plz = null;
    target.tvContinue = null;
    target.plzRl = null;
    target.chrCountDown = null;

    // Listeners are removed so the buttons no longer refer to the fragment after unbinding.
    btnAdsView.setOnClickListener(null);
    btnAdsView = null;
    btnContinueView.setOnClickListener(null);
    btnContinueView = null;
  }
}
