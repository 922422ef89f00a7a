/*
 * Shows the caller held in the arguments and vibrates until the popup closes. newInstance stores
 * each new popup in a static field, which getInstance returns. A button tap reports its code and
 * then dismisses. onDismiss stops the vibration and reports DECLINE for every other way of
 * closing. report lets only the first code through, so after a tap the later DECLINE from
 * onDismiss is dropped.
 */
package welnera.mew.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import welnera.mew.R;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.model.Account;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

/**
 * In-app incoming call: the caller's avatar and name while the phone vibrates. ACCEPT (1) or
 * DECLINE (0); any other close (Back, outside tap, dismiss by the host) reports DECLINE, so the
 * host can clear its in-call flag.
 */
public class PopupCallInComingGa extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the caller's Account.
     */
    private static final String ACCOUNT = "account";
    public static final int DECLINE = 0;
    public static final int ACCEPT = 1;

    // The instance of the latest newInstance; a blank one before any call.
    private static PopupCallInComingGa instance;

    private OnActionListener onActionListener;
    private Vibrator vibrator;
    /**
     * Set by the first report, per instance, so each new popup can report once.
     */
    private boolean reported;

    public static PopupCallInComingGa getInstance() {
        // With no call made yet, this creates an instance without arguments.
        if (instance == null) instance = new PopupCallInComingGa();
        return instance;
    }

    public static PopupCallInComingGa newInstance(Account caller) {
        Bundle args = new Bundle();
        args.putParcelable(ACCOUNT, caller);
        // Replaces the static instance, so getInstance returns the popup created most recently.
        instance = new PopupCallInComingGa();
        instance.setArguments(args);
        return instance;
    }

    public PopupCallInComingGa setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_call_in_coming, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reads back the Account that newInstance stored.
        Account account = getArguments().getParcelable(ACCOUNT);
        PicassoUtils.with(getContext(), Utils.getAvatarAccountNormal(account), R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, view.findViewById(R.id.ivAvatar));
        ((TextView) view.findViewById(R.id.tvName)).setText(account.getName());
        view.findViewById(R.id.btnAccept).setOnClickListener(this);
        view.findViewById(R.id.btnDenied).setOnClickListener(this);

        // Same pattern as CallIncomingActivity, repeated until the popup closes.
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Alternating durations in milliseconds, starting with a 0 ms wait before the first 500 ms
        // buzz. One pass adds up to 7500 ms.
        long[] pattern = {0, 500, 1000, 500, 1000, 1000, 500, 500, 1500, 500, 500};
        // Repeat index 0 restarts the pattern from its start until cancel is called.
        vibrator.vibrate(pattern, 0);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // btnAccept maps to ACCEPT, and any other view, here btnDenied, maps to DECLINE.
        report(view.getId() == R.id.btnAccept ? ACCEPT : DECLINE);
        // This dismiss triggers onDismiss. Its DECLINE is dropped because reported is already
        // true.
        getDialog().dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // vibrator is set only once the view exists, so a dismiss before then skips the cancel.
        if (vibrator != null) vibrator.cancel();
        // Covers Back, outside taps and dismissal by the host. It is ignored if a button already
        // reported.
        report(DECLINE);
    }

    // Reports once; later closes of the same popup report nothing.
    private void report(int code) {
        if (reported) return;
        reported = true;
        if (onActionListener != null) onActionListener.onClicked(code);
    }
}
