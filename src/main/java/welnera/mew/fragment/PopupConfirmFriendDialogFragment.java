/*
 * Builds a removal question from the name in the arguments and reports which of the two buttons
 * was tapped before dismissing. There is no onCancel override, so Back or an outside tap closes
 * the dialog without a report. show ignores repeat calls and commits even after state is saved.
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
 * Asks whether to remove the named friend: OK (0) confirms, CANCEL (1) keeps the friendship.
 */
public class PopupConfirmFriendDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the friend's name shown in the question.
     */
    private static final String NAME = "name";
    public static final int OK = 0;
    public static final int CANCEL = 1;

    private OnActionListener onActionListener;

    public PopupConfirmFriendDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public static PopupConfirmFriendDialogFragment newInstance(String name) {
        Bundle args = new Bundle();
        // Kept in the arguments, so the framework restores the name when it recreates the
        // fragment.
        args.putString(NAME, name);
        PopupConfirmFriendDialogFragment fragment = new PopupConfirmFriendDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_confirm_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((TextView) view.findViewById(R.id.tvMessage)).setText("Remove " + getArguments().getString(NAME) + " from friends?");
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
        // btnOK maps to OK and any other view, here btnCancel, maps to CANCEL. The dialog closes
        // even without a listener.
        if (onActionListener != null) onActionListener.onClicked(view.getId() == R.id.btnOK ? OK : CANCEL);
        getDialog().dismiss();
    }
}
