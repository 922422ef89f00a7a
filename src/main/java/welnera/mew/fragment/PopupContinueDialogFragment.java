/*
 * Has no listener and reports nothing. The store button opens PurchaseActivity and both buttons
 * then close the dialog. show ignores repeat calls and commits even after state is saved.
 */
package welnera.mew.fragment;

import android.content.Intent;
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
import welnera.mew.activity.PurchaseActivity;

/**
 * Shown from the break-time countdown's Continue: the break goes on; "Get gems" opens the store.
 */
public class PopupContinueDialogFragment extends DialogFragment implements View.OnClickListener {

    public static PopupContinueDialogFragment newInstance() {
        PopupContinueDialogFragment fragment = new PopupContinueDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_continue, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view.findViewById(R.id.btnStore).setOnClickListener(this);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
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
        // The activity starts first, and the dialog is dismissed in either case.
        if (view.getId() == R.id.btnStore) startActivity(new Intent(getActivity(), PurchaseActivity.class));
        getDialog().dismiss();
    }
}
