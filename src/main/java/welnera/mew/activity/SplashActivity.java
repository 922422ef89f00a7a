/*
 * Runs the app's entry screen, which gates startup on runtime permissions, a server config check
 * and a login step before handing off to the main screen. onCreate can first purge Realm
 * conversations, then checks the eight permissions and calls getAppConfig. The config answer
 * either shows a maintenance or update popup, or goes on to log in with a stored token, Facebook,
 * Google sign-in or the device identifier. A successful login stores the account, loads the friend
 * list, checks offline messages and then starts the next activity with the launch "type" extra.
 * The isAlive flag follows onStart/onStop so that late callbacks skip fragment and UI work, and
 * configDropped makes onResume ask for the config again.
 */
package welnera.mew.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.CreateProfileDialogFragment;
import welnera.mew.fragment.DialogPermissionsRequirement;
import welnera.mew.fragment.PopupAppConfigDialogFragment;
import welnera.mew.fragment.PopupMessageDialogFragment;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.fragment.callback.OnCreateProfile;
import welnera.mew.model.Account;
import welnera.mew.model.Config;
import welnera.mew.model.FacebookAccount;
import welnera.mew.model.Friend;
import welnera.mew.model.Message;
import welnera.mew.model.MessageRecord;
import welnera.mew.request.AppRequestManager;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.MessageRequestManager;
import welnera.mew.request.callback.ConfigResponseListener;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.request.callback.OnFriendListCallBack;
import welnera.mew.request.callback.OnLoginResultCallBack;
import welnera.mew.request.callback.StatusCallBackListener;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.OneSignalUtils;
import welnera.mew.utils.PermissionsUtils;
import welnera.mew.utils.Utils;

/**
 * Acts as the listener for the permission dialog's buttons (onClicked) and as the failure listener
 * for the auto-managed Google API client.
 */
public class SplashActivity extends BaseActivity implements OnActionListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code that onActivityResult uses to recognise the Google sign-in result; it is tested
     * before REQUEST_PERMISSION_SETTING and before the Facebook fallback, so it must not equal
     * either.
     */
    private static final int RC_SIGN_IN = 0x303; // activity code signIn
    private static final int SLIDE_TIME = 80000;
    private static final String USER_INFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
    private static final String G_PLUS_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me";
    private static final String SCOPES = G_PLUS_SCOPE + " " + USER_INFO_SCOPE;
    // Layouts
    @BindView(R.id.btnLoginDevice)
    TextView btnLoginDevice;
    @BindView(R.id.btnLoginGoogle)
    TextView btnLoginGoogle;
    @BindView(R.id.ivMewLogo)
    ImageView ivMewLogo;
    @BindView(R.id.ivBackgroundSplash)
    ImageView ivBackgroundSplash;
    @BindView(R.id.btnLogin)
    LoginButton btnLogin;
    @BindView(R.id.sv_splash)
    ScrollView svSplash;
    @BindView(R.id.tvLoading)
    TextView tvLoading;
    @BindView(R.id.activity_splash)
    RelativeLayout activitySplash;
    @BindView(R.id.centerTop)
    View centerTop;
    @BindView(R.id.center)
    View center;
    @BindView(R.id.progressbar)
    RelativeLayout progressbar;
    // Objects And Variables
    private CallbackManager callbackManager;
    /**
     * Boxed flag that is true between onStart and onStop; onCreate sets it before any request is
     * sent, so callbacks can unbox it.
     */
    private Boolean isAlive;
    // Set when a config answer came while stopped; onResume asks again.
    private boolean configDropped;
    /**
     * Shown when a permission is still denied; this activity receives its OK and CANCEL clicks
     * through onClicked.
     */
    private DialogPermissionsRequirement dialogPermissionsRequirement;
    /**
     * Read once in onCreate; initDataFacebook uses it to tell a Facebook session apart from no
     * session at all.
     */
    private AccessToken accessToken;
    /**
     * Created only when the Facebook login finishes before a Profile is cached; profileChanged or
     * onDestroy stops it.
     */
    private ProfileTracker mProfileTracker;
    private CreateProfileDialogFragment createProfileDialogFragment;
    /**
     * Set by handleSignInResult before googleDeviceLogin is called, because
     * onGoogleLoginResult.onUserNotFound builds the new account from it.
     */
    private GoogleSignInAccount currentGoogleAccount;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Launch extra that is passed unchanged to the next activity; it stays null when the intent
     * has no extras, because the lookup exception is swallowed.
     */
    private String type;
    /**
     * Handles the server config answer, checked in this order: maintenance, then forced update,
     * then login.
     */
    private ConfigResponseListener configResponseListener = new ConfigResponseListener() {
        @Override
        public void onSuccess(Config config) {
            // Showing a dialog after onStop could hit a fragment transaction after state was
            // saved, so the answer is dropped and onResume asks again.
            if (!isAlive) {
                configDropped = true;
                return;
            }
            tvLoading.setText("");
            // Maintenance wins over an update requirement; both popups stop the flow until the
            // user reacts.
            if (config.hasMaintenance()) {
                PopupMessageDialogFragment.newInstance(config.getMaintenance_message())
                        .setOnActionListener(onMaintenance)
                        .show(getSupportFragmentManager(), null);
            } else if (config.hasUpdateRequire() && config.versionCodeInvalidate(pInfo.versionCode)) {
                PopupMessageDialogFragment.newInstance(getString(R.string.update_hint))
                        .setOnActionListener(onUpdateChecker)
                        .show(getSupportFragmentManager(), null);
            } else {
                // A stored token means a silent login will follow, so the buttons stay hidden;
                // initDataFacebook makes the final choice.
                if (SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token") != null) {
                    buttonLogInVisible(false);
                } else {
                    buttonLogInVisible(true);
                }
                startAppMew();
            }
        }

        @Override
        public void onFail(String errorMessage) {
            if (!isAlive) {
                configDropped = true;
                return;
            }
            setTextLoading("");
            // Lets the user retry the config fetch or quit; see
            // onGetAppConfigConfirmDialogListener.
            PopupAppConfigDialogFragment.newInstance()
                    .setOnActionListener(onGetAppConfigConfirmDialogListener)
                    .show(getSupportFragmentManager(), null);
        }
    };
    /**
     * Any button on the maintenance popup closes the screen.
     */
    private OnActionListener onMaintenance = new OnActionListener() {
        @Override
        public void onClicked(int actionCode) {
            finish();
        }
    };
    /**
     * OK sends the user to the store through Application, CANCEL closes the screen, and other
     * action codes are ignored.
     */
    private OnActionListener onUpdateChecker = new OnActionListener() {
        @Override
        public void onClicked(int actionCode) {
            switch (actionCode) {
                case PopupMessageDialogFragment.OK:
                    Application.getInstance().startGooglePlay(SplashActivity.this);
                    break;
                case PopupMessageDialogFragment.CANCEL:
                    finish();
                    break;
            }
        }
    };
    /**
     * RETRY goes back through getAppConfig, which shows the loading text again and reuses
     * configResponseListener.
     */
    private OnActionListener onGetAppConfigConfirmDialogListener = new OnActionListener() {
        @Override
        public void onClicked(int actionCode) {
            switch (actionCode) {
                case PopupAppConfigDialogFragment.RETRY:
                    getAppConfig();
                    break;
                case PopupAppConfigDialogFragment.QUIT:
                    finish();
                    break;
            }
        }
    };
    /**
     * Callback for the Facebook LoginButton, registered in initFacebookLogin. Cancel and error
     * only hide the progress bar and leave the login buttons as they were.
     */
    private FacebookCallback<LoginResult> loginResultFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            buttonLogInVisible(false);
            AppLog.d(SplashActivity.this, loginResult.toString());
            // Goes on to the Mew login, waiting for the Facebook Profile if it is not cached yet.
            onSuccessLoginFacebook();
        }

        @Override
        public void onCancel() {
            progressbar.setVisibility(View.GONE);
        }

        @Override
        public void onError(FacebookException error) {
            progressbar.setVisibility(View.GONE);
        }
    };
    /**
     * Result of the Mew login that follows a Facebook login; success and not-found lead to
     * different screens.
     */
    private OnLoginResultCallBack onLoginResultCallBack = new OnLoginResultCallBack() {
        @Override
        public void onSuccess(Account account) {
            AppLog.d(account.toString());
            Application.getInstance().setCurrentAccount(account);
            setTextLoading(getString(R.string.prepare));
            endPrepairToStart(CommunicationActivity.class);
        }

        @Override
        public void onFail(String failMessage) {
            Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
            progressbar.setVisibility(View.GONE);
            setTextLoading("");
            buttonLogInVisible(true);
            AppLog.e(failMessage);
        }

        @Override
        public void onUserNotFound() {
            progressbar.setVisibility(View.GONE);
            setTextLoading("");
            // An unknown user gets a profile-creation dialog filled with Facebook data, fetched
            // through onAccountFacebookResultCallBack.
            LoginRequestManager.getInstance().getFacebookUserInformation(onAccountFacebookResultCallBack);
        }
    };
    /**
     * Shared by the stored-token path (getUserInformation) and by the Google and device
     * account-creation calls; success goes straight to endPrepairToStart.
     */
    private OnAccountResultCallBack onAccountResultCallBack = new OnAccountResultCallBack() {
        @Override
        public void onSuccess(Account account) {
            setTextLoading(getString(R.string.prepare));
            Application.getInstance().setCurrentAccount(account);
            endPrepairToStart(CommunicationActivity.class);
        }

        @Override
        public void onFail(String failMessage) {
            AppLog.e(failMessage);
            setTextLoading("");
            Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
            buttonLogInVisible(true);
        }
    };
    /**
     * Receives the Facebook user data for an unknown user; the cast requires
     * getFacebookUserInformation to deliver a FacebookAccount.
     */
    private OnAccountResultCallBack onAccountFacebookResultCallBack = new OnAccountResultCallBack() {
        @Override
        public void onSuccess(Account account) {
            // Skips showing the dialog while stopped, since a fragment transaction then could
            // fail.
            if (!isAlive) return;
            createProfileDialogFragment = CreateProfileDialogFragment.newInstance((FacebookAccount) account);
            createProfileDialogFragment.setCallBack(onCreatedAccountCallBack);
            createProfileDialogFragment.show(getSupportFragmentManager(), null);
            setTextLoading("");
        }

        @Override
        public void onFail(String failMessage) {
            Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
            buttonLogInVisible(true);
            setTextLoading("");
            progressbar.setVisibility(View.GONE);
        }
    };
    /**
     * Result of the profile-creation dialog. A created account goes on like a login, and cancel
     * brings the login buttons back.
     */
    private OnCreateProfile onCreatedAccountCallBack = new OnCreateProfile() {
        @Override
        public void onCreateProfile(Account account) {
            setTextLoading("");
            Application.getInstance().setCurrentAccount(account);
            endPrepairToStart(CommunicationActivity.class);
        }

        @Override
        public void onCancel() {
            setTextLoading("");
            buttonLogInVisible(true);
            progressbar.setVisibility(View.GONE);
        }
    };
    /**
     * Result of the Google-email login; not-found creates a Mew account from currentGoogleAccount,
     * and its result goes to onAccountResultCallBack.
     */
    private OnLoginResultCallBack onGoogleLoginResult = new OnLoginResultCallBack() {
        @Override
        public void onUserNotFound() {
            if (!isAlive) return;
            tvLoading.setText(R.string.create_mew_account);
            LoginRequestManager.getInstance().createUserGoogleDevice(currentGoogleAccount, onAccountResultCallBack);
        }

        @Override
        public void onSuccess(Account account) {
            Application.getInstance().setCurrentAccount(account);
            setTextLoading(getString(R.string.prepare));
            endPrepairToStart(CommunicationActivity.class);
        }

        @Override
        public void onFail(String failMessage) {
            if (!isAlive) return;
            Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
            setTextLoading("");
            buttonLogInVisible(true);
        }
    };
    /**
     * Result of the device-identifier login; not-found creates an account from
     * createDeviceParameter with the "device" kind.
     */
    private OnLoginResultCallBack onDeviceAccountResponse = new OnLoginResultCallBack() {
        @Override
        public void onUserNotFound() {
            if (!isAlive) return;
            tvLoading.setText(R.string.create_mew_account);
            LoginRequestManager.getInstance().createUserGoogleDevice(LoginRequestManager.createDeviceParameter(), "device", onAccountResultCallBack);
        }

        @Override
        public void onSuccess(Account account) {
            Application.getInstance().setCurrentAccount(account);
            setTextLoading(getString(R.string.prepare));
            endPrepairToStart(CommunicationActivity.class);
        }

        @Override
        public void onFail(String failMessage) {
            if (!isAlive) return;
            Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
            setTextLoading("");
            buttonLogInVisible(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this and the
        // fullscreen flag come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Application.getInstance().setMainActivity(this);
        ButterKnife.bind(this);
        isAlive = true;
        // With "auto_delete" on, each conversation whose MessageRecord has unread 0 is removed.
        // For record id 42 and user id "7", messages sent 42→7 or 7→42 are deleted first, then the
        // record itself, in two transactions per record. It requires getAccountUser() to be
        // non-null whenever the preference is set.
        if (SharedPreferencesUtils.getInstance().getBooleanFromSharedPreferences("auto_delete")) {
            // Remove conversations whose record has no unread messages
            for (final MessageRecord record : Application.getInstance().getRealm().where(MessageRecord.class)
                    .equalTo("unread", Integer.valueOf(0))
                    .findAll()) {
                Application.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.where(Message.class)
                                .beginGroup()
                                .equalTo("sender", "" + record.getId())
                                .equalTo("receiver", Application.getInstance().getAccountUser().getUser_id())
                                .or()
                                .equalTo("sender", Application.getInstance().getAccountUser().getUser_id())
                                .equalTo("receiver", "" + record.getId())
                                .endGroup()
                                .findAll()
                                .deleteAllFromRealm();
                    }
                });
                Application.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.where(MessageRecord.class)
                                .equalTo("id", record.getId())
                                .findAll()
                                .deleteAllFromRealm();
                    }
                });
            }
        }
        try {
            // getExtras() is null when the launch has no extras; the exception is swallowed and
            // type keeps its previous value.
            type = getIntent().getExtras().getString("type", "");
        } catch (Exception e) {
        }
        // Buttons stay hidden until the config answer and the stored token decide whether a manual
        // login is needed.
        buttonLogInVisible(false);
        accessToken = AccessToken.getCurrentAccessToken();
        ivBackgroundSplash.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The Google client has to exist before the Google button can call signIn.
        initGoogleAuthentication();
        dialogPermissionsRequirement = DialogPermissionsRequirement.getInstance(getString(R.string.mew_permission_report));
        dialogPermissionsRequirement.setOnActionListener(SplashActivity.this);
        // The config fetch, and so the whole login chain, starts only once all eight permissions
        // are granted; otherwise the answer comes in onRequestPermissionsResult.
        if (isAllPermissionGranted()) {
            iniMew();
        } else {
            PermissionsUtils.activityRequestPermission(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, PermissionsUtils.MEW_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * INVISIBLE, not GONE, keeps the buttons' space so the layout does not shift when they toggle.
     */
    private void buttonLogInVisible(Boolean visible) {
        btnLogin.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        btnLoginGoogle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        btnLoginDevice.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void signIn() {
        // The result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void initGoogleAuthentication() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Checks the same eight permissions that onCreate requests; a single denied one returns false.
     */
    private boolean isAllPermissionGranted() {
        return (PermissionsUtils.isPermissionGranted(Manifest.permission.CAMERA)) &&
                (PermissionsUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                (PermissionsUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) &&
                (PermissionsUtils.isPermissionGranted(Manifest.permission.GET_ACCOUNTS)) &&
                (PermissionsUtils.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) &&
                (PermissionsUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) &&
                (PermissionsUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) &&
                PermissionsUtils.isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only answers to this screen's own request are handled; any other code is ignored.
        if (requestCode == PermissionsUtils.MEW_PERMISSION_REQUEST_CODE) {
            if (isAllPermissionGranted()) {
                iniMew();
            } else {
                // The isAdded check avoids adding the same dialog instance twice when denials
                // repeat; the isAlive check avoids a transaction while stopped.
                if (dialogPermissionsRequirement.isAdded()) return;
                if (!isAlive) return;
                dialogPermissionsRequirement.show(getSupportFragmentManager(), null);
            }
        }
    }

    private void iniMew() {
        getAppConfig();
    }

    private void setTextLoading(String text) {
        tvLoading.setText(text);
    }

    private void getAppConfig() {
        // Shows the loading text while the request runs; configResponseListener clears or replaces
        // it when the answer arrives.
        setTextLoading(getString(R.string.app_config));
        AppRequestManager.getInstance().getAppConfigManager(configResponseListener);
    }

    /**
     * The Facebook callback is registered before initDataFacebook, so a manual Facebook login
     * works once the buttons appear.
     */
    private void startAppMew() {
        initFacebookLogin();
        initDataFacebook();
    }

    /**
     * Three cases: no Facebook token and an empty "user_token" shows the login buttons; a Facebook
     * token with an empty "user_token" logs in through login(); a non-empty "user_token" loads the
     * account through getUserInformation. The equals calls require the stored value to be
     * non-null.
     */
    private void initDataFacebook() {
        if (accessToken == null
                && SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token").equals("")) {
            buttonLogInVisible(true);
            progressbar.setVisibility(View.GONE);
        } else if (SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token").equals("")) {
            setTextLoading(getString(R.string.login_mew));
            LoginRequestManager.getInstance().login(onLoginResultCallBack);
        } else {
            setTextLoading(getString(R.string.login_mew));
            LoginRequestManager.getInstance().getUserInformation(onAccountResultCallBack);
        }
    }

    private void initFacebookLogin() {
        // onActivityResult passes results with any other request code to this manager, which the
        // Facebook button needs to finish its login.
        callbackManager = CallbackManager.Factory.create();
        btnLogin.setReadPermissions(Arrays.asList("public_profile", "user_birthday", "user_location"));
        btnLogin.registerCallback(callbackManager, loginResultFacebookCallback);
    }

    /**
     * The Facebook login can finish before the Profile is loaded; in that case a tracker waits for
     * it before the Mew login starts.
     */
    private void onSuccessLoginFacebook() {
        if (Profile.getCurrentProfile() == null) {
            updateProfile();
        } else {
            LoginRequestManager.getInstance().login(onLoginResultCallBack);
        }
    }

    private void updateProfile() {
        // Creating a ProfileTracker starts tracking at once; profileChanged handles the first
        // profile change.
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                profileChanged(oldProfile, currentProfile);
            }
        };
    }

    private void profileChanged(Profile oldProfile, Profile currentProfile) {
        AppLog.d(SplashActivity.this, currentProfile.getFirstName());
        Profile.setCurrentProfile(currentProfile);
        // Tracking stops after the first change, so the Mew login runs only once.
        mProfileTracker.stopTracking();
        LoginRequestManager.getInstance().login(onLoginResultCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled when isDetach() reports true. Exceptions from any branch are
        // swallowed, so a failure leaves the screen unchanged.
        if (!isDetach()) {
            super.onActivityResult(requestCode, resultCode, data);
            try {
                if (requestCode == RC_SIGN_IN) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleSignInResult(result);
                } else if (requestCode == PermissionsUtils.REQUEST_PERMISSION_SETTING) {
                    // Back from the settings screen opened by the permission dialog: the
                    // permissions are checked again, as in onRequestPermissionsResult.
                    if (isAllPermissionGranted()) {
                        iniMew();
                    } else {
                        if (dialogPermissionsRequirement.isAdded()) return;
                        if (!isAlive) return;
                        dialogPermissionsRequirement.show(getSupportFragmentManager(), null);
                    }
                } else {
                    // The Facebook login result arrives here and goes to its callback manager.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
            }
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Returns without acting while stopped; the onStart note explains why a result still
        // arrives in time.
        if (!isAlive) return;
        if (result.isSuccess()) {
            buttonLogInVisible(false);
            // Signed in successfully, show authenticated UI.
            tvLoading.setText(R.string.sign_in_to_google);
            currentGoogleAccount = result.getSignInAccount();
            // Logs in by email using the code from getMD5MewMewCode; onGoogleLoginResult creates
            // the account if the user is unknown.
            LoginRequestManager.getInstance().googleDeviceLogin(Utils.getMD5MewMewCode(currentGoogleAccount.getEmail()), "email", currentGoogleAccount.getEmail(), onGoogleLoginResult);
        } else {
            // A failed or cancelled sign-in brings the buttons back and clears the loading text.
            buttonLogInVisible(true);
            tvLoading.setText("");
            Toast.makeText(Application.getInstance().getApplicationContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // isAlive is set before super.onResume, so callbacks fired during resume see the activity
        // as live.
        isAlive = true;
        super.onResume();
        // Repeats a config request whose answer was dropped while the activity was stopped.
        if (configDropped) {
            configDropped = false;
            getAppConfig();
        }
    }

    @Override
    protected void onStart() {
        // A sign-in result is delivered after onStart and before onResume.
        isAlive = true;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        // Stops a tracker still waiting for a Profile, so it does not outlive the activity.
        if (mProfileTracker != null) mProfileTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // From here on, config answers set configDropped, and other callbacks skip their fragment
        // and UI work.
        isAlive = false;
        super.onStop();
    }

    /**
     * Loads the friend list before leaving. On failure the progress bar is hidden and the buttons
     * shown, but the flow still goes on with an empty cache.
     */
    private void endPrepairToStart(final Class activityClass) {
        FriendRequestManager.getManager().getFriendList(new OnFriendListCallBack() {
            @Override
            public void onSuccess(List<Friend> friends) {
                FriendRequestManager.getManager().setAllFriends(new java.util.ArrayList<>(friends));
                startActivity(activityClass);
            }

            @Override
            public void onFail(String message) {
                progressbar.setVisibility(View.GONE);
                buttonLogInVisible(true);
                startActivity(activityClass);
            }
        });
    }

    /**
     * Overload taking a Class; it goes through the offline-message check first. Success and
     * failure both start the target with the "type" extra and finish this screen, but only while
     * the activity is started.
     */
    private void startActivity(final Class activityClass) {
        OneSignalUtils.replaceUserTag();
        MessageRequestManager.getInstance().checkMessageOffline(new StatusCallBackListener() {
            @Override
            public void onSuccess() {
                if (!isAlive) return;
                Intent intent = new Intent(SplashActivity.this, activityClass);
                intent.putExtra("type", type);
                startActivity(intent);
                finish();
                progressbar.setVisibility(View.GONE);
            }

            @Override
            public void onFail() {
                if (!isAlive) return;
                Intent intent = new Intent(SplashActivity.this, activityClass);
                intent.putExtra("type", type);
                startActivity(intent);
                finish();
                progressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Buttons of the permission dialog: OK opens the app settings, and the result comes back as
     * REQUEST_PERMISSION_SETTING; CANCEL finishes the activity and ends the process.
     */
    @Override
    public void onClicked(int actionCode) {
        switch (actionCode) {
            case DialogPermissionsRequirement.OK:
                PermissionsUtils.startSettingPermissionsActivity(this);
                break;
            case DialogPermissionsRequirement.CANCEL:
                finish();
                System.exit(0);
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(Application.getInstance().getApplicationContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * ButterKnife binds these clicks; the Facebook LoginButton uses its own registered callback
     * instead.
     */
    @OnClick({R.id.btnLoginDevice, R.id.btnLoginGoogle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLoginDevice:
                SignInDevice();
                break;
            case R.id.btnLoginGoogle:
                signIn();
                break;
        }
    }

    /**
     * Device login keyed on the IMEI from Application, using the same googleDeviceLogin call as
     * Google sign-in but with the "device_id" kind.
     */
    private void SignInDevice() {
        buttonLogInVisible(false);
        LoginRequestManager.getInstance().googleDeviceLogin(Utils.getMD5MewMewCode(Application.getInstance().getDeviceIMEI()), "device_id", Application.getInstance().getDeviceIMEI(), onDeviceAccountResponse);
    }
}
