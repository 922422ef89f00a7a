/*
 * Binds the item-history fragment's views by ID from the inflated root, wires their clicks, and
 * undoes both on unbind. The constructor looks up each required view and stores it in the target's
 * field. For eight of those views it also keeps its own reference and attaches a listener that
 * forwards to the target's single onClick(View). unbind may be called once; afterwards the
 * target's view fields are null and those eight views no longer call back into it.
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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import welnera.mew.R;

public class ItemHistoryFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind; null here marks the bindings as already
   * cleared.
   */
  private ItemHistoryFragment target;

  /**
   * This field and the seven below keep each clickable view, so unbind can still remove its
   * listener after the target's own fields have been nulled.
   */
  private View view7f0900da;

  private View view7f090061;

  private View view7f090043;

  private View view7f090063;

  private View view7f090038;

  private View view7f090037;

  private View view7f090044;

  private View view7f090048;

  /**
   * Must run on the UI thread, before the fragment reads any of these fields. A missing or
   * mistyped view aborts binding with an exception partway through.
   */
  @UiThread
  public ItemHistoryFragment_ViewBinding(final ItemHistoryFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is absent from source, and the description string is what
    // appears in that error. castView then throws if the view is not of the declared type.
    view = Utils.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = Utils.castView(view, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    view7f0900da = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks. Every clickable view here calls
    // the same target.onClick(p0), so the fragment must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnReport, "field 'btnReport' and method 'onClick'");
    target.btnReport = Utils.castView(view, R.id.btnReport, "field 'btnReport'", ImageView.class);
    view7f090061 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'onClick'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ImageView.class);
    view7f090043 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The views bound from here without a listener become fields only, and the binding keeps no
    // reference to them for unbind.
    target.lb1 = Utils.findRequiredViewAsType(source, R.id.lb1, "field 'lb1'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvLocation'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    // line is bound as a plain View, so no cast is needed.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.ivFriendStatus = Utils.findRequiredViewAsType(source, R.id.ivFriendStatus, "field 'ivFriendStatus'", ImageView.class);
    target.tvAddFriend = Utils.findRequiredViewAsType(source, R.id.tvAddFriend, "field 'tvAddFriend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAddFriend, "field 'btnAddFriend' and method 'onClick'");
    target.btnAddFriend = Utils.castView(view, R.id.btnAddFriend, "field 'btnAddFriend'", LinearLayout.class);
    view7f090038 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvAccept = Utils.findRequiredViewAsType(source, R.id.tvAccept, "field 'tvAccept'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAccept, "field 'btnAccept' and method 'onClick'");
    target.btnAccept = Utils.castView(view, R.id.btnAccept, "field 'btnAccept'", LinearLayout.class);
    view7f090037 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvDenied = Utils.findRequiredViewAsType(source, R.id.tvDenied, "field 'tvDenied'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnDenied, "field 'btnDenied' and method 'onClick'");
    target.btnDenied = Utils.castView(view, R.id.btnDenied, "field 'btnDenied'", LinearLayout.class);
    view7f090044 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvSendMessage = Utils.findRequiredViewAsType(source, R.id.tvSendMessage, "field 'tvSendMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", LinearLayout.class);
    view7f090063 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Both this and progressbar are bound as RelativeLayout, so only layout-container methods are
    // available on them.
    target.rlFooterInformation = Utils.findRequiredViewAsType(source, R.id.rlFooterInformation, "field 'rlFooterInformation'", RelativeLayout.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btnFacebook, "field 'btnFacebook' and method 'onClick'");
    target.btnFacebook = Utils.castView(view, R.id.btnFacebook, "field 'btnFacebook'", ImageView.class);
    view7f090048 = view;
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
    ItemHistoryFragment target = this.target;
    // A second call throws, because the first call nulls target before clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the view hierarchy; code in the
    // fragment that reads them afterwards gets null.
    target.ivAvatar = null;
    target.btnReport = null;
    target.btnDelete = null;
    target.lb1 = null;
    target.tvName = null;
    target.tvLocation = null;
    target.tvTime = null;
    target.line = null;
    target.ivFriendStatus = null;
    target.tvAddFriend = null;
    target.btnAddFriend = null;
    target.tvAccept = null;
    target.btnAccept = null;
    target.tvDenied = null;
    target.btnDenied = null;
    target.tvSendMessage = null;
    target.btnSendMessage = null;
    target.rlFooterInformation = null;
    target.progressbar = null;
    target.btnFacebook = null;

    // Listeners are detached through the binding's own references, because the target fields were
    // just cleared, and each reference is then dropped.
    view7f0900da.setOnClickListener(null);
    view7f0900da = null;
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
    view7f090043.setOnClickListener(null);
    view7f090043 = null;
    view7f090038.setOnClickListener(null);
    view7f090038 = null;
    view7f090037.setOnClickListener(null);
    view7f090037 = null;
    view7f090044.setOnClickListener(null);
    view7f090044 = null;
    view7f090063.setOnClickListener(null);
    view7f090063 = null;
    view7f090048.setOnClickListener(null);
    view7f090048 = null;
  }
}
