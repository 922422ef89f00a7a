/*
 * Connects DiscoveryFragmentFilter's bound fields and its onClick handler to views inside an
 * inflated layout, and undoes that on unbind. The constructor finds each id in source, casts the
 * view to the field's type and assigns it. For each of the eight clickable views, it also keeps
 * the view in a private field and installs a DebouncingOnClickListener that forwards to
 * target.onClick. unbind nulls the target's fields, then detaches and forgets those eight
 * listeners, and it accepts only one call per binding.
 */
package org.melritra;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;
import com.mikhaellopez.circularimageview.CircularImageView;

public class DiscoveryFragmentFilter_ViewBinding implements Unbinder {
  /**
   * Points to the fragment being bound; it is set to null by unbind, which is how a second unbind
   * call is detected.
   */
  private DiscoveryFragmentFilter target;

  /**
   * This field and the seven like it keep each view that received a click listener, so unbind can
   * remove the listeners without looking the views up again.
   */
  private View view2131296528;

  private View view2131296691;

  private View view2131296348;

  private View view2131296343;

  private View view2131296344;

  private View view2131296345;

  private View view2131296595;

  private View view2131296352;

  @UiThread
  public DiscoveryFragmentFilter_ViewBinding(final DiscoveryFragmentFilter target, View source) {
    this.target = target;

    View view;
    // When the id is absent from source or the view has another type, ButterKnife fails with an
    // exception whose message includes the description string given here.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircularImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLocation = Utils
        .findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    // The lookup and the cast are separate steps for clickable views, so the same found view can
    // be both assigned to the field and given a listener.
    view = Utils.findRequiredView(source, R.id.lnUser, "field 'lnUser' and method 'onClick'");
    target.lnUser = Utils.castView(view, R.id.lnUser, "field 'lnUser'", LinearLayout.class);
    view2131296528 = view;
    // Every listener passes the clicked view itself, and the fragment's onClick switches on that
    // view's id to choose the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cameraPreview = Utils.findRequiredViewAsType(source, R.id.cameraPreview, "field 'cameraPreview'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tvGems, "field 'tvGems' and method 'onClick'");
    target.tvGems = Utils.castView(view, R.id.tvGems, "field 'tvGems'", TextView.class);
    view2131296691 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOptionalMatching, "field 'btnOptionalMatching' and method 'onClick'");
    target.btnOptionalMatching = Utils.castView(view, R.id.btnOptionalMatching, "field 'btnOptionalMatching'", RelativeLayout.class);
    view2131296348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvFilterTitle = Utils.findRequiredViewAsType(source, R.id.tvFilterTitle, "field 'tvFilterTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMatchingAll, "field 'btnMatchingAll' and method 'onClick'");
    target.btnMatchingAll = Utils.castView(view, R.id.btnMatchingAll, "field 'btnMatchingAll'", LinearLayout.class);
    view2131296343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvPriceFemale = Utils.findRequiredViewAsType(source, R.id.tvPriceFemale, "field 'tvPriceFemale'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMatchingFemale, "field 'btnMatchingFemale' and method 'onClick'");
    target.btnMatchingFemale = Utils.castView(view, R.id.btnMatchingFemale, "field 'btnMatchingFemale'", LinearLayout.class);
    view2131296344 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvPriceMale = Utils.findRequiredViewAsType(source, R.id.tvPriceMale, "field 'tvPriceMale'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnMatchingMale, "field 'btnMatchingMale' and method 'onClick'");
    target.btnMatchingMale = Utils.castView(view, R.id.btnMatchingMale, "field 'btnMatchingMale'", LinearLayout.class);
    view2131296345 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlFilterGender, "field 'rlFilterGender' and method 'onClick'");
    target.rlFilterGender = Utils.castView(view, R.id.rlFilterGender, "field 'rlFilterGender'", RelativeLayout.class);
    view2131296595 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lnChoose = Utils.findRequiredViewAsType(source, R.id.lnChoose, "field 'lnChoose'", LinearLayout.class);
    // No cast is needed here, because lineChoose is declared as a plain View.
    target.lineChoose = Utils.findRequiredView(source, R.id.lineChoose, "field 'lineChoose'");
    target.tvGemsRecharge = Utils.findRequiredViewAsType(source, R.id.tvGemsRecharge, "field 'tvGemsRecharge'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnReCharge, "field 'btnReCharge' and method 'onClick'");
    target.btnReCharge = Utils.castView(view, R.id.btnReCharge, "field 'btnReCharge'", LinearLayout.class);
    view2131296352 = view;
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
    DiscoveryFragmentFilter target = this.target;
    // Clearing target first makes any later unbind call fail fast instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the layout.
    target.container = null;
    target.ivAvatar = null;
    target.tvName = null;
    target.tvLocation = null;
    target.lnUser = null;
    target.cameraPreview = null;
    target.tvGems = null;
    target.btnOptionalMatching = null;
    target.tvFilterTitle = null;
    target.btnMatchingAll = null;
    target.tvPriceFemale = null;
    target.btnMatchingFemale = null;
    target.tvPriceMale = null;
    target.btnMatchingMale = null;
    target.rlFilterGender = null;
    target.lnChoose = null;
    target.lineChoose = null;
    target.tvGemsRecharge = null;
    target.btnReCharge = null;

    // Removing each listener drops the reference from the view back to the fragment before the
    // saved field is cleared.
    view2131296528.setOnClickListener(null);
    view2131296528 = null;
    view2131296691.setOnClickListener(null);
    view2131296691 = null;
    view2131296348.setOnClickListener(null);
    view2131296348 = null;
    view2131296343.setOnClickListener(null);
    view2131296343 = null;
    view2131296344.setOnClickListener(null);
    view2131296344 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;
    view2131296595.setOnClickListener(null);
    view2131296595 = null;
    view2131296352.setOnClickListener(null);
    view2131296352 = null;
  }
}
