/*
 * Shows the session account's gem balance, then loads gem packages into a three-column grid and
 * the user's transactions into a list, each asynchronously. A package tap starts the billing flow
 * for that package id. After a paid result, a transaction code is created for the package's gem
 * count and then redeemed. The balance that the redemption returns is written to the session
 * account, and both views refresh.
 */
package welnera.mew.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.adapter.GemsAdapter;
import welnera.mew.adapter.GemsTransactionAdapter;
import welnera.mew.model.Gems;
import welnera.mew.request.GemsRequestManager;

/**
 * Gems store: the balance, the packages on sale and the user's transactions. A package tap goes
 * to the store; only a paid purchase is credited, through a backend transaction code.
 */
public class PurchaseActivity extends BaseActivity {
    private TextView tvGems;
    private RecyclerView rcGems;
    private RecyclerView rcTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        tvGems = findViewById(R.id.tvGems);
        rcGems = findViewById(R.id.rcGems);
        rcTransaction = findViewById(R.id.rcTransaction);
        rcGems.setLayoutManager(new GridLayoutManager(this, 3));
        rcTransaction.setLayoutManager(new LinearLayoutManager(this));
        showBalance();

        GemsRequestManager.getGemsPackages(new GemsRequestManager.OnGemsListCallBack() {
            @Override
            public void onSuccess(List<Gems> gems) {
                GemsAdapter adapter = new GemsAdapter(gems);
                // Each package tap goes to buy with that package.
                adapter.setOnGemsBuySelected(gem -> buy(gem));
                rcGems.setAdapter(adapter);
            }

            @Override
            public void onFail(String message) {
                // A failed package load leaves the grid empty and shows the message.
                ToastLocal(message, LENGTH_SHORT);
            }
        });
        loadTransactions();
    }

    private void showBalance() {
        // Read from the session account on each call; for example, coin 120 shows "120 Gems".
        tvGems.setText(Application.getInstance().getAccountUser().getCoin() + " Gems");
    }

    /**
     * Builds a new adapter on each reply, so a call after a purchase replaces the whole list.
     */
    private void loadTransactions() {
        GemsRequestManager.getGemsTransactions(new GemsRequestManager.OnGemsListCallBack() {
            @Override
            public void onSuccess(List<Gems> gems) {
                rcTransaction.setAdapter(new GemsTransactionAdapter(gems));
            }

            @Override
            public void onFail(String message) {
                ToastLocal(message, LENGTH_SHORT);
            }
        });
    }

    private void buy(Gems gem) {
        BillingClient.launchBillingFlow(gem.getPackage_id(), paid -> {
            // A declined or failed payment only shows a message, and nothing reaches the backend.
            if (!paid) {
                ToastLocal("The purchase did not go through", LENGTH_SHORT);
                return;
            }
            GemsRequestManager.createTransactionCode(gem.getGems(), code ->
                    GemsRequestManager.updateTransactionCode(code, coin -> {
                        // Other screens that read the session account see the new balance.
                        Application.getInstance().getAccountUser().setCoin(coin);
                        showBalance();
                        loadTransactions();
                    }));
        });
    }
}
