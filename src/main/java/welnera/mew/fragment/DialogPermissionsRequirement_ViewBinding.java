/*
 * Connects DialogPermissionsRequirement to its layout. The constructor looks up the message text,
 * the center view and both buttons by id, stores them in the fragment's fields, and sends button
 * clicks to its onClick through debouncing listeners. unbind clears the fields and listeners, and
 * throws if called a second time.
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

public class DialogPermissionsRequirement_ViewBinding implements Unbinder {
  private DialogPermissionsRequirement target;

  private View viewBtnOK;

  private View viewBtnCancel;

  @UiThread
  public DialogPermissionsRequirement_ViewBinding(final DialogPermissionsRequirement target,
      View source) {
    this.target = target;

    View view;
    target.tvAlertContent = Utils.findRequiredViewAsType(source, R.id.tvAlertContent, "field 'tvAlertContent'", TextView.class);
    // center is only required to exist; it is kept as a plain View with no type check.
    target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
    view = Utils.findRequiredView(source, R.id.btnOK, "field 'btnOK' and method 'onClick'");
    target.btnOK = Utils.castView(view, R.id.btnOK, "field 'btnOK'", TextView.class);
    // The button views are kept here so unbind can detach their listeners. For OK, the fragment
    // later replaces this listener, and unbind clears whatever listener is set at that point.
    viewBtnOK = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogPermissionsRequirement target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAlertContent = null;
    target.center = null;
    target.btnOK = null;
    target.btnCancel = null;

    viewBtnOK.setOnClickListener(null);
    viewBtnOK = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
