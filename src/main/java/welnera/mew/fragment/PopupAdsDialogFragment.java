/*
 * Shows one image, whose address comes from the app config, in a dialog without a title. It
 * reports which of its two views was tapped and then dismisses itself. There is no onCancel
 * override, so closing it with Back or an outside tap reports nothing. show adds the fragment with
 * a state-loss-tolerant commit and ignores repeat calls.
 */
package welnera.mew.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.utils.PicassoUtils;

/**
 * The cross-promotion image from Config. A tap on the image reports OK (the caller opens the
 * promoted app's store page); the close button reports CANCEL.
 */
public class PopupAdsDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final int OK = 0;
    public static final int CANCEL = 1;

    private OnActionListener onActionListener;

    public PopupAdsDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public static PopupAdsDialogFragment newInstance() {
        PopupAdsDialogFragment fragment = new PopupAdsDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_ads, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Drops the dialog's title bar so that only the layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView ivAds = view.findViewById(R.id.ivAds);
        // The image comes from the app config at the moment the view is created.
        PicassoUtils.with(getContext(), Application.getInstance().getConfig().getPopup_android_image(), ivAds);
        ivAds.setOnClickListener(this);
        view.findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // A second show on an instance that is already added would add the same fragment twice, so
        // it is ignored.
        if (isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss lets show run after the host has saved its state, where commit
        // would throw. The added dialog may then be missing after the state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // The image maps to OK and any other view, here btnClose, maps to CANCEL. With no
        // listener, the tap only dismisses the dialog.
        if (onActionListener != null) onActionListener.onClicked(view.getId() == R.id.ivAds ? OK : CANCEL);
        getDialog().dismiss();
    }
}
