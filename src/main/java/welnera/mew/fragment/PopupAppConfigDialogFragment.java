/*
 * Offers two choices in a dialog without a title and sends the chosen code to OnActionListener
 * through report. Button taps report and then dismiss. onCancel covers Back and outside taps. A
 * dismiss call does not go through onCancel, so a button tap reports once. show ignores repeat
 * calls and commits even after state is saved.
 */
package welnera.mew.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import welnera.mew.R;
import welnera.mew.fragment.callback.OnActionListener;

/**
 * Shown when the app config could not be fetched: RETRY (0) or QUIT (1). Back or an outside tap
 * reports QUIT.
 */
public class PopupAppConfigDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int RETRY = 0;
    public static final int QUIT = 1;

    private OnActionListener onActionListener;

    public PopupAppConfigDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public static PopupAppConfigDialogFragment newInstance() {
        PopupAppConfigDialogFragment fragment = new PopupAppConfigDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_app_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Guards against adding the same instance twice.
        if (isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        // Unlike commit, this does not throw when the host has already saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // btnOK maps to RETRY, and any other view, here btnCancel, maps to QUIT.
        report(view.getId() == R.id.btnOK ? RETRY : QUIT);
        // Dismissing from code does not trigger onCancel, so this tap produces no second report.
        getDialog().dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only for Back or an outside tap, never after a button tap.
        super.onCancel(dialog);
        report(QUIT);
    }

    private void report(int code) {
        // With no listener set, a close is reported to no one.
        if (onActionListener != null) onActionListener.onClicked(code);
    }
}
