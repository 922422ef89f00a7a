/*
 * Binds MatchingGroupFragment's pager, skip button and progress ring by ID, and wires the skip
 * button to the fragment's no-argument onClick. unbind is valid once: it nulls the three fields
 * and detaches that listener through the binding's own stored reference.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;
import welnera.mew.view.progressbar.percentage.CircularProgress;

public class MatchingGroupFragment_ViewBinding implements Unbinder {
  private MatchingGroupFragment target;

  /**
   * Kept so unbind can detach the skip listener after target.btnSkip has been nulled.
   */
  private View view7f090066;

  @UiThread
  public MatchingGroupFragment_ViewBinding(final MatchingGroupFragment target, View source) {
    this.target = target;

    View view;
    target.vpMatching = Utils.findRequiredViewAsType(source, R.id.vpMatching, "field 'vpMatching'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btnSkip, "field 'btnSkip' and method 'onClick'");
    target.btnSkip = Utils.castView(view, R.id.btnSkip, "field 'btnSkip'", TextView.class);
    view7f090066 = view;
    // The clicked view is discarded, because the target's onClick takes no arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.progressbarConnecting = Utils.findRequiredViewAsType(source, R.id.progressbarConnecting, "field 'progressbarConnecting'", CircularProgress.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchingGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpMatching = null;
    target.btnSkip = null;
    target.progressbarConnecting = null;

    view7f090066.setOnClickListener(null);
    view7f090066 = null;
  }
}
