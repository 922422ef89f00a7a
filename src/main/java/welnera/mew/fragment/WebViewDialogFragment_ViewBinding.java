/*
 * Wires the dialog_webview views into a WebViewDialogFragment. The constructor looks up the
 * required views, assigns header, webView and btnHidden on the target, and routes clicks on
 * btnHidden and btnOut through debouncing listeners to target.onClick, which drop rapid repeat
 * clicks. unbind reverses all of this and may run only once.
 */
package welnera.mew.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

public class WebViewDialogFragment_ViewBinding implements Unbinder {
  private WebViewDialogFragment target;

  private View btnHiddenView;
  private View btnOutView;

  @UiThread
  public WebViewDialogFragment_ViewBinding(final WebViewDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, and the quoted text names the requiring
    // member in that error. btnHidden is both a field and a click source, so it is looked up once
    // and reused for both.
    view = Utils.findRequiredView(source, R.id.btnHidden, "field 'btnHidden' and method 'onClick'");
    target.btnHidden = Utils.castView(view, R.id.btnHidden, "field 'btnHidden'", ImageView.class);
    btnHiddenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    // btnOut is only a click source here, so no field is assigned. The view is kept so that unbind
    // can clear its listener.
    view = Utils.findRequiredView(source, R.id.btnOut, "method 'onClick'");
    btnOutView = view;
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
    WebViewDialogFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnHidden = null;
    target.header = null;
    target.webView = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the target fragment.
    btnHiddenView.setOnClickListener(null);
    btnHiddenView = null;
    btnOutView.setOnClickListener(null);
    btnOutView = null;
  }
}
