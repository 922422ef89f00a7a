/*
 * Shows the message from the arguments with two buttons and reports the choice through report. A
 * button tap reports its code and dismisses. onCancel reports CANCEL for Back or an outside tap.
 * Dismissing from code does not run onCancel, so each close reports a single code.
 */
package welnera.mew.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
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

/**
 * The message with OK (0) and Cancel (1). Back or an outside tap reports CANCEL, so every close
 * reports a code.
 */
public class PopupMessageDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the text shown in tvMessage.
     */
    private static final String MESSAGE = "message";
    public static final int OK = 0;
    public static final int CANCEL = 1;

    private OnActionListener onActionListener;

    public PopupMessageDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public static PopupMessageDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        PopupMessageDialogFragment fragment = new PopupMessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_message, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getArguments().getString(MESSAGE));
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Guards against adding the same instance twice.
        if (isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // btnOK maps to OK and any other view, here btnCancel, maps to CANCEL.
        report(view.getId() == R.id.btnOK ? OK : CANCEL);
        // Does not trigger onCancel, so CANCEL is not reported a second time.
        getDialog().dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only for Back or an outside tap.
        super.onCancel(dialog);
        // A Back or outside-tap close thus reports the same code as the Cancel button.
        report(CANCEL);
    }

    private void report(int code) {
        // With no listener set, nothing is reported.
        if (onActionListener != null) onActionListener.onClicked(code);
    }
}
