/*
 * Shows a single alert dialog with a text message and OK/Cancel buttons, and reports the pressed
 * button to an OnActionListener as the OK or CANCEL code. One instance is shared through the
 * static permissionsRequirement field. getInstance creates it once and swaps in new message text
 * only while it is not added, and show adds it only while it is not added, so repeated requests do
 * not stack dialogs. The message travels as a string argument and is set on tvAlertContent in
 * onViewCreated.
 */
package welnera.mew.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnera.mew.R;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.utils.AppLog;

public class DialogPermissionsRequirement extends DialogFragment implements View.OnClickListener {


    /**
     * Holds the shared instance across calls. It stays set after dismissal, so later getInstance
     * calls reuse the same fragment.
     */
    public static DialogPermissionsRequirement permissionsRequirement = null;
    @BindView(R.id.tvAlertContent)
    TextView tvAlertContent;
    @BindView(R.id.center)
    View center;
    @BindView(R.id.btnOK)
    TextView btnOK;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    private OnActionListener onActionListener = null;
    public static final String CONTENT_TAG = "content_tag";
    /**
     * These codes are what onClicked receives: 96 for OK and 69 for Cancel.
     */
    public static final int CANCEL = 69;
    public static final int OK = 96;

    /**
     * While the shared dialog is added, the new text is not applied and the caller gets the
     * showing instance with its old message.
     */
    public static DialogPermissionsRequirement getInstance(String content_tag) {
        Bundle args = new Bundle();
        args.putString(CONTENT_TAG, content_tag);
        if (permissionsRequirement == null) {
            permissionsRequirement = new DialogPermissionsRequirement();
        }
        if (!permissionsRequirement.isAdded()) {
            permissionsRequirement.setArguments(args);
        }

        return permissionsRequirement;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_permissions_requirement, container, false);
        // ButterKnife.bind below assigns the same fields again from the same root view.
        tvAlertContent = rootView.findViewById(R.id.tvAlertContent);
        btnOK = rootView.findViewById(R.id.btnOK);
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getDialog().setCanceledOnTouchOutside(false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This replaces the debouncing listener that binding put on btnOK, so OK clicks reach
        // onClick directly, while Cancel keeps the bound listener.
        btnOK.setOnClickListener(this);
        tvAlertContent.setText(getArguments().getString(CONTENT_TAG));
    }

    /**
     * The isAdded check keeps a second show call from adding the fragment twice.
     * commitAllowingStateLoss lets it be added after the host saved its state, and any failure is
     * only logged.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            if (!permissionsRequirement.isAdded()) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }

        } catch (Exception e) {
            AppLog.e(e.toString());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @OnClick({R.id.btnOK, R.id.btnCancel})
    @Override
    public void onClick(View v) {
        // Each button dismisses first and then reports its code. With no listener set, the click
        // only closes the dialog.
        switch (v.getId()) {
            case R.id.btnOK:
                dismiss();
                if (onActionListener == null) return;
                onActionListener.onClicked(OK);
                break;
            case R.id.btnCancel:
                dismiss();
                if (onActionListener == null) return;
                onActionListener.onClicked(CANCEL);
                break;

        }
    }
}
