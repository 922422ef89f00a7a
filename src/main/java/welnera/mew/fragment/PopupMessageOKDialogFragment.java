/*
 * Shows the message from the arguments with one button, which reports OK and dismisses. There is
 * no onCancel override, so Back or an outside tap closes it without a report. The setter returns
 * this so that it can be chained after newInstance. show ignores repeat calls and commits even
 * after state is saved.
 */
package welnera.mew.fragment;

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
 * The message with a single OK, which reports OK and closes.
 */
public class PopupMessageOKDialogFragment extends DialogFragment {
    private static final String MESSAGE = "message";
    /**
     * The only code this dialog ever reports.
     */
    public static final int OK = 0;

    private OnActionListener onActionListener;

    public PopupMessageOKDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public static PopupMessageOKDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        // Kept in the arguments, so the framework restores the text when it recreates the
        // fragment.
        args.putString(MESSAGE, message);
        PopupMessageOKDialogFragment fragment = new PopupMessageOKDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_message_ok, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getArguments().getString(MESSAGE));
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, and a null one skips the report but still lets
                // the dialog close.
                if (onActionListener != null) onActionListener.onClicked(OK);
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Guards against adding the same instance twice.
        if (isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        // Unlike commit, this does not throw once the host has saved its state.
        ft.commitAllowingStateLoss();
    }
}
