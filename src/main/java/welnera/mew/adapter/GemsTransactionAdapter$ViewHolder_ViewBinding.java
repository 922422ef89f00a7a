/*
 * Binds the four views of a transaction row into GemsTransactionAdapter.ViewHolder fields by
 * resource id and clears them again in unbind. Each lookup throws, naming the field, if the id is
 * missing or the view has another type. unbind may run once; a second call throws
 * IllegalStateException because target has already been set to null.
 */
package welnera.mew.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import welnera.mew.R;

public class GemsTransactionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GemsTransactionAdapter.ViewHolder target;

  @UiThread
  public GemsTransactionAdapter$ViewHolder_ViewBinding(GemsTransactionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivGems = Utils.findRequiredViewAsType(source, R.id.ivGems, "field 'ivGems'", ImageView.class);
    target.tvGemsName = Utils.findRequiredViewAsType(source, R.id.tvGemsName, "field 'tvGemsName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvMoneyPurchase = Utils.findRequiredViewAsType(source, R.id.tvMoneyPurchase, "field 'tvMoneyPurchase'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GemsTransactionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGems = null;
    target.tvGemsName = null;
    target.tvTime = null;
    target.tvMoneyPurchase = null;
  }
}
