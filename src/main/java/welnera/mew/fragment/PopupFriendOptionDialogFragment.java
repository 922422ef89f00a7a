/*
 * Shows a small dialog offering to block or report an account passed to newInstance. A tap on
 * either option hands that account and an action code to the FriendAdapter.OnOptionClicked
 * callback, then dismisses the dialog. When no callback has been set, taps do nothing and the
 * dialog stays open.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import welnera.mew.R;
import welnera.mew.adapter.FriendAdapter;
import welnera.mew.model.Account;

public class PopupFriendOptionDialogFragment extends DialogFragment {
    /**
     * Argument key for the account the options apply to, stored as a Parcelable.
     */
    public static final String ACCOUNT = "account";
    /**
     * Action codes handed to onOption to say which button was tapped.
     */
    public static final int REPORT = 0;
    public static final int BLOCK = 1;

    @BindView(R.id.btnBlock)
    TextView btnBlock;
    @BindView(R.id.line)
    View line;
    @BindView(R.id.btnReport)
    TextView btnReport;

    private FriendAdapter.OnOptionClicked onOptionClicked;

    /**
     * Returns this so it can be chained between newInstance and show.
     */
    public PopupFriendOptionDialogFragment setOnActionListener(FriendAdapter.OnOptionClicked onOptionClicked) {
        this.onOptionClicked = onOptionClicked;
        return this;
    }

    public static PopupFriendOptionDialogFragment newInstance(Account account) {
        Bundle args = new Bundle();
        args.putParcelable(ACCOUNT, account);
        PopupFriendOptionDialogFragment fragment = new PopupFriendOptionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_friend_option, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Skips a second add when already shown; commitAllowingStateLoss allows showing after the
        // activity has saved its state.
        if(isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @OnClick({R.id.btnBlock, R.id.btnReport})
    public void onClick(View view) {
        // Returning here also skips the dismiss below, so the dialog stays open without a
        // callback.
        if (onOptionClicked == null) return;
        switch (view.getId()) {
            case R.id.btnBlock:
                // The account is read from the arguments on each tap, so it survives the fragment
                // being recreated.
                onOptionClicked.onOption(getArguments().getParcelable(ACCOUNT), BLOCK);
                break;
            case R.id.btnReport:
                onOptionClicked.onOption(getArguments().getParcelable(ACCOUNT), REPORT);
                break;
        }
        // Reached for both buttons, after the callback has run.
        getDialog().dismiss();
    }
}
