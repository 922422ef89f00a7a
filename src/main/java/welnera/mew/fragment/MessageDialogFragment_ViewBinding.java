/*
 * Connects MessageDialogFragment to its inflated layout. Each view is looked up by id in the
 * source view, checked against its field's type and stored in the fragment's field. Four of them
 * (message list, back, buzz, video call) also get a debouncing click listener that forwards to the
 * fragment's onClick. Those four views are kept here so unbind can remove their listeners. unbind
 * nulls every bound field and detaches the listeners; a second call throws IllegalStateException
 * because the target is cleared first.
 */
package welnera.mew.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

import welnera.mew.R;

public class MessageDialogFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; null after unbind, which is how a repeated unbind is detected.
   */
  private MessageDialogFragment target;

  /**
   * Kept only so unbind can remove the click listener from each of these views.
   */
  private View rcChatClickView;
  private View btnBackClickView;
  private View btnBuzzClickView;
  private View btnVideoCallClickView;

  @UiThread
  public MessageDialogFragment_ViewBinding(final MessageDialogFragment target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw, and the quoted description names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.rcChatMessage, "field 'rcChatMessage' and method 'onClick'");
    target.rcChatMessage = Utils.castView(view, R.id.rcChatMessage, "field 'rcChatMessage'", RecyclerView.class);
    rcChatClickView = view;
    // The debouncing listener ignores further clicks that follow the first in quick succession, so
    // a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a handler need only the lookup. The typed variant also casts, and fails if the
    // layout's view has another class.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.etChatSender = Utils.findRequiredViewAsType(source, R.id.etChatSender, "field 'etChatSender'", EditText.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", CircularImageView.class);
    target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvTyping = Utils.findRequiredViewAsType(source, R.id.tvTyping, "field 'tvTyping'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
    btnBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.rlUserInfo = Utils.findRequiredViewAsType(source, R.id.rlUserInfo, "field 'rlUserInfo'", RelativeLayout.class);
    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.ivThumb, "field 'ivThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnBuzz, "field 'btnBuzz' and method 'onClick'");
    target.btnBuzz = Utils.castView(view, R.id.btnBuzz, "field 'btnBuzz'", TextView.class);
    btnBuzzClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnVideoCall, "field 'btnVideoCall' and method 'onClick'");
    target.btnVideoCall = Utils.castView(view, R.id.btnVideoCall, "field 'btnVideoCall'", ImageView.class);
    btnVideoCallClickView = view;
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
    MessageDialogFragment target = this.target;
    // Clearing the target first makes any later unbind fail here instead of touching views that
    // are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcChatMessage = null;
    target.line = null;
    target.etChatSender = null;
    target.ivAvatar = null;
    target.line2 = null;
    target.container = null;
    target.tvName = null;
    target.tvTyping = null;
    target.btnBack = null;
    target.rlUserInfo = null;
    target.ivThumb = null;
    target.btnBuzz = null;
    target.btnVideoCall = null;

    // Removing the listeners drops the references to the fragment that the click handlers hold.
    rcChatClickView.setOnClickListener(null);
    rcChatClickView = null;
    btnBackClickView.setOnClickListener(null);
    btnBackClickView = null;
    btnBuzzClickView.setOnClickListener(null);
    btnBuzzClickView = null;
    btnVideoCallClickView.setOnClickListener(null);
    btnVideoCallClickView = null;
  }
}
