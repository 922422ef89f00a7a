/*
 * Keeps the auto_delete preference in step with a switch and opens the About page in a web dialog.
 * Log-out goes through a confirmation popup; on OK it restarts the app at SplashActivity in a new
 * task.
 */
package welnera.mew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import welnera.mew.R;
import welnera.mew.fragment.PopupFacebookDialogFragment;
import welnera.mew.fragment.WebViewDialogFragment;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.ApiConstant;

/**
 * Settings: the auto_delete preference that SplashActivity reads, the About page and log-out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Switch swAutoDelete = findViewById(R.id.swAutoDelete);
        // The switch starts from the stored value, and each toggle is saved at once, with no
        // separate save step.
        swAutoDelete.setChecked(SharedPreferencesUtils.getInstance().getBooleanFromSharedPreferences("auto_delete"));
        swAutoDelete.setOnCheckedChangeListener((button, isChecked) ->
                SharedPreferencesUtils.getInstance().saveBoolean("auto_delete", isChecked));
        findViewById(R.id.tvAbout).setOnClickListener(this);
        findViewById(R.id.tvLogout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvAbout:
                // Closing the page also backs out of this screen (WebViewDialogFragment.onDismiss).
                WebViewDialogFragment.newInstance(ApiConstant.PAGE_URL + "about", "About")
                        .show(getSupportFragmentManager(), null);
                break;
            case R.id.tvLogout:
                PopupFacebookDialogFragment.newInstance("Log out").setOnActionListener(action -> {
                    // The popup has already cleared user_token.
                    if (action != PopupFacebookDialogFragment.OK) return;
                    Intent intent = new Intent(this, SplashActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes every activity of the task, so
                    // Back cannot return to screens of the logged-out session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }).show(getSupportFragmentManager(), null);
                break;
        }
    }
}
