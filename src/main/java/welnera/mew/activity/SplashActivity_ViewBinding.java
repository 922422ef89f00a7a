/*
 * Looks up each view the splash screen uses from a source view and stores it in the activity's
 * fields, then routes clicks on the Google and device login buttons to the activity's onClick
 * through debouncing listeners. The one-argument constructor searches the window's decor view.
 * unbind reverses this by clearing the fields and detaching both listeners, and it may run only
 * once.
 */
package welnera.mew.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;

import welnera.mew.R;

public class SplashActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; once it is null, the bindings count as cleared.
   */
  private SplashActivity target;

  /**
   * Kept so that unbind can remove the click listener from the Google login view.
   */
  private View view7f090055;

  private View view7f090054;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // Searches the whole window, so the content view must already be set; otherwise the required
    // lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an error naming the field if the id is absent, and the AsType
    // form also throws if the view has the wrong type.
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", LoginButton.class);
    target.activitySplash = Utils.findRequiredViewAsType(source, R.id.activity_splash, "field 'activitySplash'", RelativeLayout.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", RelativeLayout.class);
    target.ivMewLogo = Utils.findRequiredViewAsType(source, R.id.ivMewLogo, "field 'ivMewLogo'", ImageView.class);
    target.ivBackgroundSplash = Utils.findRequiredViewAsType(source, R.id.ivBackgroundSplash, "field 'ivBackgroundSplash'", ImageView.class);
    target.svSplash = Utils.findRequiredViewAsType(source, R.id.sv_splash, "field 'svSplash'", ScrollView.class);
    target.center = Utils.findRequiredView(source, R.id.center, "field 'center'");
    target.centerTop = Utils.findRequiredView(source, R.id.centerTop, "field 'centerTop'");
    target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tvLoading, "field 'tvLoading'", TextView.class);
    // Fetched as a plain View first so the same reference can be cast into the field and also kept
    // for removing the listener later.
    view = Utils.findRequiredView(source, R.id.btnLoginGoogle, "field 'btnLoginGoogle' and method 'onClick'");
    target.btnLoginGoogle = Utils.castView(view, R.id.btnLoginGoogle, "field 'btnLoginGoogle'", TextView.class);
    view7f090055 = view;
    // Rapid repeated clicks are dropped. Both buttons call the same target.onClick, which must
    // tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLoginDevice, "field 'btnLoginDevice' and method 'onClick'");
    target.btnLoginDevice = Utils.castView(view, R.id.btnLoginDevice, "field 'btnLoginDevice'", TextView.class);
    view7f090054 = view;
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
    SplashActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogin = null;
    target.activitySplash = null;
    target.progressbar = null;
    target.ivMewLogo = null;
    target.ivBackgroundSplash = null;
    target.svSplash = null;
    target.center = null;
    target.centerTop = null;
    target.tvLoading = null;
    target.btnLoginGoogle = null;
    target.btnLoginDevice = null;

    // Detaching the listeners stops the views from holding callbacks into the activity.
    view7f090055.setOnClickListener(null);
    view7f090055 = null;
    view7f090054.setOnClickListener(null);
    view7f090054 = null;
  }
}
