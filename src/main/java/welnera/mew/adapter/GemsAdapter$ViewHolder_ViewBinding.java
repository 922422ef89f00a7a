/*
 * Fills the five view fields of a GemsAdapter.ViewHolder from a gems row by resource id and clears
 * them on unbind. Views used as typed widgets are cast to ImageView or TextView, and each lookup
 * throws, naming the field, if the id is missing. A second unbind throws IllegalStateException
 * because target is already null.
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

public class GemsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GemsAdapter.ViewHolder target;

  @UiThread
  public GemsAdapter$ViewHolder_ViewBinding(GemsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivGems = Utils.findRequiredViewAsType(source, R.id.ivGems, "field 'ivGems'", ImageView.class);
    // lineRight is stored as a plain View, so findRequiredView only checks that it exists and does
    // no cast.
    target.lineRight = Utils.findRequiredView(source, R.id.lineRight, "field 'lineRight'");
    target.tvGemsNumberPurchase = Utils.findRequiredViewAsType(source, R.id.tvGemsNumberPurchase, "field 'tvGemsNumberPurchase'", TextView.class);
    target.btnBuy = Utils.findRequiredViewAsType(source, R.id.btnBuy, "field 'btnBuy'", TextView.class);
    target.topLine = Utils.findRequiredView(source, R.id.topLine, "field 'topLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GemsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivGems = null;
    target.lineRight = null;
    target.tvGemsNumberPurchase = null;
    target.btnBuy = null;
    target.topLine = null;
  }
}
