/*
 * Links PopupFacebookDialogFragment's title, login button and logout text fields to views in its
 * layout, and routes taps on the logout text to the fragment's onClick. unbind clears the fields
 * and the listener and may be called only once.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;

import welnera.mew.R;

public class PopupFacebookDialogFragment_ViewBinding implements Unbinder {
  private PopupFacebookDialogFragment target;

  /**
   * Kept so unbind can remove the logout text's click listener.
   */
  private View btnLogoutView;

  @UiThread
  public PopupFacebookDialogFragment_ViewBinding(final PopupFacebookDialogFragment target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", LoginButton.class);
    View view;
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.btnLogout, "field 'btnLogout' and method 'onClick'");
    target.btnLogout = Utils.castView(view, R.id.btnLogout, "field 'btnLogout'", TextView.class);
    btnLogoutView = view;
    // The debouncing listener drops rapid repeat taps, so one tap clears the token and notifies
    // once.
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
    PopupFacebookDialogFragment target = this.target;
    // A second unbind throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnLogin = null;
    target.btnLogout = null;

    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
  }
}
