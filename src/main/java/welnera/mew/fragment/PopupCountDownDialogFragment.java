/*
 * Shows a dialog whose timer counts down from a given number of seconds and closes it when time
 * runs out, offering either a rewarded video ad or a move on to another popup. Pressing the ad
 * button shows the shared rewarded ad and asks GemsRequestManager for a transaction code. The
 * reward and the code can come back in either order; whichever arrives second leads to
 * updateTransactionCode for a "Gems" reward, and its result becomes the account's coin value. When
 * the ad closes, the listener gets OK and the dialog is dismissed. The fragment's resume, pause
 * and destroy are forwarded to the ad object.
 */
package welnera.mew.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.request.GemsRequestManager;
import welnera.mew.request.callback.StringCallBack;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

public class PopupCountDownDialogFragment extends DialogFragment implements RewardedVideoAdListener {
    /**
     * Argument key under which newInstance stores the countdown length in seconds, read back in
     * onViewCreated.
     */
    private static final String TITLE = "title";
    /**
     * OK is the code passed to onActionListener when the rewarded ad closes.
     */
    public static final int OK = 0;
    public static final int CANCEL = 1;

    /**
     * ButterKnife fills these from the inflated layout in onCreateView; they hold views only
     * between bind and unbind.
     */
    @BindView(R.id.ivMewRound) ImageView ivMewRound;
    @BindView(R.id.ivAvatar) CircularImageView ivAvatar;
    @BindView(R.id.tvOut) TextView tvOut;
    @BindView(R.id.tvCountDown) TextView tvCountDown;
    @BindView(R.id.plz) TextView plz;
    @BindView(R.id.tvContinue) TextView tvContinue;
    @BindView(R.id.plzRl) RelativeLayout plzRl;
    @BindView(R.id.chrCountDown) TextView chrCountDown;

    private OnActionListener onActionListener;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Last reward received, kept so the transaction-code callback can redeem it when the code
     * arrives after the reward.
     */
    private RewardItem rewardItem;
    /**
     * Empty means no code yet; onRewarded skips the server update while it stays empty.
     */
    private String transactionCode = "";


    private StringCallBack onCreateTransactionCodeResult = new StringCallBack() {
        @Override
        public void onResult(String value) {
            // An empty result leaves transactionCode empty, so a later reward still triggers no
            // update.
            if (value.equals("") || isDetached()) return;
            transactionCode = value;
            // The reward came first: redeem it now.
            if (rewardItem != null) onRewarded(rewardItem);
        }
    };

    /**
     * Countdown length in seconds, taken from the arguments.
     */
    private long time;
    /**
     * Cancelled in onDismiss so ticks stop once the dialog is gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * Stores the value returned by the update call as the account's coin balance, unless the
     * fragment has been detached.
     */
    private StringCallBack onUpdateTransactionListener = new StringCallBack() {
        @Override
        public void onResult(String value) {
            if (isDetached())
                return;

            Application.getInstance().getAccountUser().setCoin(value);
        }
    };

    /**
     * Returns this so it can be chained between newInstance and show.
     */
    public PopupCountDownDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public static PopupCountDownDialogFragment newInstance(long seconds) {
        Bundle args = new Bundle();
        PopupCountDownDialogFragment fragment = new PopupCountDownDialogFragment();
        args.putLong(TITLE, seconds);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_count_down, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside cancels the dialog, which also dismisses it and so stops the timer
        // through onDismiss.
        getDialog().setCanceledOnTouchOutside(true);
        // Registers this fragment as the ad listener before the ad button can be pressed.
        initAds();

        time = getArguments().getLong(TITLE);
        // Shows the configured matching count as both parts of a fraction, e.g. 5 becomes "5/5".
        tvCountDown.setText(Application.getInstance().getConfig().getMatching_count() + "/" + Application.getInstance().getConfig().getMatching_count());
        PicassoUtils.with(getContext(), Utils.getAvatarAccountSmall(Application.getInstance().getAccountUser()), R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);

        // Ticks every 1000 ms over time * 1000 ms; for time 90 the timer runs 90000 ms.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                // The second part equals seconds % 60; e.g. 75400 ms left gives 75 s, 75 / 60 = 1
                // and 75 - 60 = 15, shown as "01:15".
                chrCountDown.setText(String.format("%02d:%02d", (seconds) / 60, (seconds) - ((seconds) / 60) * 60));
            }

            @Override
            public void onFinish() {
                // The dialog can be gone by the time the timer ends, so a null dialog is left
                // alone.
                if (getDialog() == null) return;
                getDialog().dismiss();
            }
        };
        countDownTimer.start();
    }

    private void initAds() {
        // The ad object comes from Application; setting the listener routes its callbacks to this
        // fragment.
        rewardedVideoAd = Application.getInstance().getRewardedVideoAd();
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The timer is only created in onViewCreated, so a dismissal before that has nothing to
        // cancel.
        if (countDownTimer == null) return;
        countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        rewardedVideoAd.resume(getContext());
        super.onResume();
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(getContext());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        rewardedVideoAd.destroy(getContext());
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Skips a second add when the fragment is already shown; commitAllowingStateLoss lets the
        // add go through even after the activity has saved its state.
        if (isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @OnClick({R.id.btnAds, R.id.btnContinue})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAds:
                showAds();
                break;
            case R.id.btnContinue:
                // Opens the next popup first, then dismisses this one, which also cancels the
                // timer.
                PopupContinueDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), null);
                getDialog().dismiss();
                break;
        }
    }

    private void showAds() {
        try {
            // A transaction code is requested only after the ad is shown. A reward that comes
            // before the code is redeemed when the code arrives.
            if (rewardedVideoAd.isLoaded()) {
                rewardedVideoAd.show();
                // Asked right after show so the code can be ready when the reward arrives.
                GemsRequestManager.createTransactionCode("9", onCreateTransactionCodeResult);
            } else {
                Toast.makeText(getContext(), "There is no Ad, please wait for an hour", Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "There is no Ad, please wait for an hour", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("RewardedVideo", "closed na");
        // OK is reported whether or not a reward was earned; the catch covers a null dialog once
        // the fragment is gone.
        try {
            if (onActionListener != null)
                onActionListener.onClicked(OK);

            getDialog().dismiss();
        } catch (Exception e) {

        }

    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Stored before the check so a reward that beats the transaction code can be redeemed when
        // the code arrives.
        rewardItem = reward;
        String rewardMessage =
                "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount();
        Log.i("RewardedVideo", "Rewarded:  " + rewardMessage);

        // Only "Gems" rewards with a known code reach the server; any other type is just logged.
        if ("Gems".equals(reward.getType()) && !transactionCode.equals("")) {
            GemsRequestManager.updateTransactionCode(transactionCode, onUpdateTransactionListener);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("RewardedVideoCompleted", "closed na");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    /**
     * Remaining listener callbacks are required by RewardedVideoAdListener and do nothing here.
     */
    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i("RewardedVideoCompleted", "closed na");

    }
}
