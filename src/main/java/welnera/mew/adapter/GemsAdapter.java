/*
 * Lists purchasable Gems packages in a RecyclerView, one item_gems row each showing the package
 * name and price. A tap anywhere on a row goes to an optional OnGemsBuySelected listener. The list
 * is kept by reference and read directly by getItemCount and onBindViewHolder, so the caller must
 * notify the adapter after changing it.
 */
package welnera.mew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.model.Gems;

public class GemsAdapter extends RecyclerView.Adapter<GemsAdapter.ViewHolder> {

    private Context context = Application.getInstance().getApplicationContext();

    private OnGemsBuySelected onGemsBuySelected;
    private LayoutInflater inflater;
    private List<Gems> gems;

    public GemsAdapter(List<Gems> gems) {
        this.gems = gems;
        inflater = LayoutInflater.from(context);
    }

    public void setOnGemsBuySelected(OnGemsBuySelected onGemsBuySelected) {
        this.onGemsBuySelected = onGemsBuySelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_gems, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Gems gem = gems.get(position);
        holder.tvGemsNumberPurchase.setText(gem.getPackage_name());
        // The price is joined to "$" as plain text with no currency formatting; for example, a
        // price of 4.99 shows as "$4.99".
        holder.btnBuy.setText("$" + gem.getPackage_price());

        // The whole row is the click target, not just btnBuy. The listener field is checked when
        // the click happens, so setting it after binding still works, and the gem comes from this
        // bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGemsBuySelected == null)
                    return;
                onGemsBuySelected.onGemsBuy(gem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gems.size();
    }

    /**
     * ivGems, topLine and lineRight are bound here but not changed by onBindViewHolder, so they
     * show whatever the layout gives them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivGems)
        ImageView ivGems;
        @BindView(R.id.topLine)
        View topLine;
        @BindView(R.id.lineRight)
        View lineRight;
        @BindView(R.id.tvGemsNumberPurchase)
        TextView tvGemsNumberPurchase;
        @BindView(R.id.btnBuy)
        TextView btnBuy;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnGemsBuySelected {
        void onGemsBuy(Gems gems);
    }
}
