/*
 * Takes a Friend through the arguments and offers three options. onViewCreated labels the action
 * button by using the friend's type as an index into ACTION_LABELS, and hides the button when the
 * label is null. onClick maps the tapped view to one of the three codes, passes the Friend and the
 * code to FriendAdapter.OnOptionClicked, and dismisses. show ignores repeat calls and commits even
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
import welnera.mew.adapter.FriendAdapter;
import welnera.mew.model.Friend;

/**
 * Report (0), block (1) or the relationship action (2) for the Friend given to newInstance. The
 * action's label follows the friend's type; type 3 (request received) has no action.
 */
public class PopupFriendSettingDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the Friend. It is public, unlike the keys of the other popups.
     */
    public static final String FRIEND = "friend";
    public static final int REPORT = 0;
    public static final int BLOCK = 1;
    public static final int ACTION = 2;
    // Labels by friend type: 0 none, 1 friend, 2 request sent, 3 request received, 4 blocked.
    private static final String[] ACTION_LABELS = {"Add friend", "Unfriend", "Cancel request", null, "Unblock"};

    /**
     * Receives the Friend together with the option code.
     */
    private FriendAdapter.OnOptionClicked onOptionClicked;

    public PopupFriendSettingDialogFragment setOnActionListener(FriendAdapter.OnOptionClicked onOptionClicked) {
        this.onOptionClicked = onOptionClicked;
        return this;
    }

    public static PopupFriendSettingDialogFragment newInstance(Friend friend) {
        Bundle args = new Bundle();
        args.putParcelable(FRIEND, friend);
        PopupFriendSettingDialogFragment fragment = new PopupFriendSettingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popup_friend_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Friend friend = getArguments().getParcelable(FRIEND);
        TextView btnAction = view.findViewById(R.id.btnAction);
        // The type is used directly as an index, so it must be from 0 to 4, or the lookup throws.
        // For example, type 2 gives "Cancel request" and type 3 gives null.
        String label = ACTION_LABELS[friend.getTypeFriend()];
        btnAction.setText(label);
        // GONE removes the button from the layout, so only report and block remain.
        btnAction.setVisibility(label == null ? View.GONE : View.VISIBLE);
        btnAction.setOnClickListener(this);
        view.findViewById(R.id.btnReport).setOnClickListener(this);
        view.findViewById(R.id.btnBlock).setOnClickListener(this);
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
        // As in PopupFriendOptionDialogFragment: without a listener a tap does nothing.
        if (onOptionClicked == null) return;
        int id = view.getId();
        // The Friend is read again from the arguments; no field holds it.
        Friend friend = getArguments().getParcelable(FRIEND);
        // btnReport maps to 0, btnBlock to 1, and any other view, here btnAction, to 2.
        onOptionClicked.onOption(friend, id == R.id.btnReport ? REPORT : id == R.id.btnBlock ? BLOCK : ACTION);
        // Reached only when a listener exists, so without one the dialog stays open.
        getDialog().dismiss();
    }
}
