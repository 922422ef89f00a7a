/*
 * Shows a titled dialog holding the Facebook login button and a separate logout text, choosing
 * which one is visible by whether a current Facebook access token exists. Logging out through the
 * Facebook button turns the token null, which the token tracker sees; tapping the logout text
 * takes the same path by hand. Either way the saved "user_token" is set to empty and the listener,
 * if set and the fragment is still attached, receives OK. The tracker is created in onViewCreated
 * and stopped in onDestroyView.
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

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import welnera.mew.R;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;

public class PopupFacebookDialogFragment extends DialogFragment {
    /**
     * Argument key for the dialog's title text.
     */
    private static final String TITLE = "title";
    public static final int OK = 0;
    public static final int CANCEL = 1;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.btnLogin)
    LoginButton btnLogin;
    @BindView(R.id.btnLogout)
    TextView btnLogout;


    private OnActionListener onActionListener;
    private CallbackManager callbackManager;
    private AccessTokenTracker fbTracker;

    public PopupFacebookDialogFragment setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
        return this;
    }

    public static PopupFacebookDialogFragment newInstance(String title) {
        Bundle args = new Bundle();
        PopupFacebookDialogFragment fragment = new PopupFacebookDialogFragment();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_facebook, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        tvTitle.setText(getArguments().getString(TITLE));
        // With a token the logout text is gone and the login button shows; without one the logout
        // text shows and the login button is invisible but still takes up its space.
        btnLogout.setVisibility(AccessToken.getCurrentAccessToken() != null ? View.GONE : View.VISIBLE);
        btnLogin.setVisibility(AccessToken.getCurrentAccessToken() != null ? View.VISIBLE : View.INVISIBLE);

        callbackManager = CallbackManager.Factory.create();
        // Asks Facebook for the profile, birthday and location read permissions when the login
        // button is used.
        btnLogin.setReadPermissions(Arrays.asList("public_profile", "user_birthday", "user_location"));
        // The Facebook tracker starts listening as soon as it is built, which is why only a stop
        // call appears below.
        fbTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                // Only the change to no token, a logout, is handled; a new login is ignored.
                if (currentAccessToken == null) {
                    // The saved token is cleared even if the listener is missing or the activity
                    // is already gone; only the OK callback depends on them.
                    SharedPreferencesUtils.getInstance().saveDataString("user_token", "");
                    if (onActionListener == null || getActivity() == null) return;
                    onActionListener.onClicked(OK);
                }
            }
        };

    }

    @Override
    public void onDestroyView() {
        // Stops the tracker so token changes no longer reach this fragment after its view is
        // destroyed.
        fbTracker.stopTracking();
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Skips a second add when already shown; commitAllowingStateLoss allows showing after the
        // activity has saved its state.
        if (isAdded()) return;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.btnLogout)
    public void onClick() {
        // Same effect as the tracker's logout path: the saved token is cleared, then OK is sent if
        // possible.
        SharedPreferencesUtils.getInstance().saveDataString("user_token", "");
        if (onActionListener == null || getActivity() == null) return;
        onActionListener.onClicked(OK);
    }
}
