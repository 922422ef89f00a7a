/*
 * Binds the views and click handler of an Other dialog to a source view and releases them again.
 * The constructor stores each looked-up view in target's fields and wires the button to
 * target.onClick. unbind undoes this and may run only once.
 */
package welnera.mew.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

public class Other_ViewBinding implements Unbinder {
  private Other target;

  private View view2131296328;

  @UiThread
  public Other_ViewBinding(final Other target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.tvTitleName = Utils.findRequiredViewAsType(source, R.id.tvTitleName, "field 'tvTitleName'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvTitleMajor = Utils.findRequiredViewAsType(source, R.id.tvTitleMajor, "field 'tvTitleMajor'", TextView.class);
    target.tvMajor = Utils.findRequiredViewAsType(source, R.id.tvMajor, "field 'tvMajor'", TextView.class);
    // The button is kept as a plain View so the same reference can hold the listener and be stored
    // in view2131296328 for unbind.
    view = Utils.findRequiredView(source, R.id.btnFacebook, "field 'btnFacebook' and method 'onClick'");
    target.btnFacebook = Utils.castView(view, R.id.btnFacebook, "field 'btnFacebook'", TextView.class);
    view2131296328 = view;
    // The debouncing listener drops repeat taps arriving in quick succession, so a fast double tap
    // calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Other target = this.target;
    // target is cleared first, so a second unbind fails here instead of touching fields already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.ivAvatar = null;
    target.line = null;
    target.tvTitleName = null;
    target.tvName = null;
    target.tvTitleMajor = null;
    target.tvMajor = null;
    target.btnFacebook = null;

    view2131296328.setOnClickListener(null);
    view2131296328 = null;
  }
}
