/*
 * Shows a list of gem transactions in a RecyclerView, one item_transaction row each with the
 * package name, price and creation date. onCreateViewHolder inflates a row, ViewHolder binds its
 * views through ButterKnife, and onBindViewHolder fills the three text views from the list entry
 * at that position. The list is kept by reference, not copied.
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

public class GemsTransactionAdapter extends RecyclerView.Adapter<GemsTransactionAdapter.ViewHolder> {

    private Context context = Application.getInstance().getApplicationContext();

    private List<Gems> gems;

    private LayoutInflater inflater;

    private OnGemsBuySelected onGemsBuySelected;

    public GemsTransactionAdapter(List<Gems> gems) {
        this.gems = gems;
        inflater = LayoutInflater.from(context);
    }

    public void setOnGemsBuySelected(OnGemsBuySelected onGemsBuySelected) {
        this.onGemsBuySelected = onGemsBuySelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This local variable shadows the list field, so the field is reached through this.gems.
        Gems gems = this.gems.get(position);

        // Values are joined as plain text: a package name "100" with price 9.99 shows "100 Gems"
        // and "$9.99", and the date string is shown as it is.
        holder.tvGemsName.setText(gems.getPackage_name() + " Gems");
        holder.tvMoneyPurchase.setText("$" + gems.getTransaction_price());
        holder.tvTime.setText(gems.getCreate_date());
    }

    @Override
    public int getItemCount() {
        return gems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivGems)
        ImageView ivGems;
        @BindView(R.id.tvGemsName)
        TextView tvGemsName;
        @BindView(R.id.tvTime)
        TextView tvTime;
        @BindView(R.id.tvMoneyPurchase)
        TextView tvMoneyPurchase;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnGemsBuySelected {
        void onGemsBuy(Gems gems);
    }
}
