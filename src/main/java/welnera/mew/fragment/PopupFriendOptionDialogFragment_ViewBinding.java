/*
 * Links PopupFriendOptionDialogFragment's block button, divider line and report button fields to
 * views in its layout, and routes taps on both buttons to the fragment's onClick. unbind clears
 * the three fields and both listeners and may be called only once.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

public class PopupFriendOptionDialogFragment_ViewBinding implements Unbinder {
  private PopupFriendOptionDialogFragment target;

  /**
   * Kept only so unbind can remove the buttons' click listeners.
   */
  private View btnBlockView;
  private View btnReportView;

  @UiThread
  public PopupFriendOptionDialogFragment_ViewBinding(final PopupFriendOptionDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; castView checks that the view is a
    // TextView.
    view = Utils.findRequiredView(source, R.id.btnBlock, "field 'btnBlock' and method 'onClick'");
    target.btnBlock = Utils.castView(view, R.id.btnBlock, "field 'btnBlock'", TextView.class);
    btnBlockView = view;
    // The debouncing listener drops rapid repeat taps, so the callback does not run twice for one
    // action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The divider field is a plain View, so no type check is needed.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    view = Utils.findRequiredView(source, R.id.btnReport, "field 'btnReport' and method 'onClick'");
    target.btnReport = Utils.castView(view, R.id.btnReport, "field 'btnReport'", TextView.class);
    btnReportView = view;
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
    PopupFriendOptionDialogFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBlock = null;
    target.line = null;
    target.btnReport = null;

    btnBlockView.setOnClickListener(null);
    btnBlockView = null;
    btnReportView.setOnClickListener(null);
    btnReportView = null;
  }
}
