/*
 * Runs the app's main tabbed screen: four footer tabs (friends, messages, history, discovery), one
 * Socket.IO connection to the configured chat server, and the random-matching flow that leads into
 * live and video calls. onCreate creates and connects the socket, registers a listener per server
 * event, loads two interstitial ads, builds the tab fragments once and picks the first tab from
 * the "type" intent extra. Socket callbacks run off the main thread, so handlers that touch views
 * or fragments hop over with runOnUiThread. Fragments register themselves through the public
 * setters to receive typing, incoming-message, friend-action and online-status events. Matching
 * runs as follows: emitMatchingServer sends "matching" and schedules a timeout, "connecting"
 * delivers the partner id, the partner's account is fetched, and after a fixed delay
 * LiveRTCActivity opens if the partner is still there. The flags isActive, isOnline and
 * isDiscovery are shared between these steps.
 */
package welnera.mew.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.melritra.DiscoveryFragmentFilter;
import org.json.JSONException;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.BaseFragment;
import welnera.mew.fragment.ChatLiveFragment;
import welnera.mew.fragment.FriendsFragment;
import welnera.mew.fragment.HistoryFragment;
import welnera.mew.fragment.MatchingFragment;
import welnera.mew.fragment.MatchingGroupFragment;
import welnera.mew.fragment.MessageDialogFragment;
import welnera.mew.fragment.MessageHistoryFragment;
import welnera.mew.fragment.PopupAdsDialogFragment;
import welnera.mew.fragment.PopupCallInComingGa;
import welnera.mew.fragment.PopupCountDownDialogFragment;
import welnera.mew.fragment.PopupMessageOKDialogFragment;
import welnera.mew.fragment.VideoCallFragment;
import welnera.mew.fragment.callback.OnActionListener;
import welnera.mew.fragment.callback.OnClickActionListener;
import welnera.mew.fragment.callback.OnFriendSendActionListener;
import welnera.mew.fragment.callback.OnMatchingSuccess;
import welnera.mew.fragment.callback.OnReceiverListener;
import welnera.mew.fragment.callback.OnSendClickListener;
import welnera.mew.fragment.callback.OnTypingCallBack;
import welnera.mew.fragment.callback.OnUserRematching;
import welnera.mew.model.Account;
import welnera.mew.model.Action;
import welnera.mew.model.DataVideoCall;
import welnera.mew.model.Friend;
import welnera.mew.model.History;
import welnera.mew.model.Message;
import welnera.mew.model.MessageRecord;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.MessageRequestManager;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.request.callback.OnUserStatusChangeListener;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.Constant;
import welnera.mew.utils.HomeWatcher;
import welnera.mew.utils.LocationUtils;
import welnera.mew.utils.MessageUtils;
import welnera.mew.utils.OneSignalUtils;
import welnera.mew.utils.Utils;
import welnera.mew.utils.sharedpreferences.SharedPreferenceHelper;

/**
 * Implements the callback interfaces it hands to its own fragments, so typing, rematch,
 * friend-action, list-click and send events raised inside those fragments come back here and go
 * out over the socket.
 */
public class CommunicationActivity extends BaseActivity implements OnTypingCallBack, OnUserRematching,
        OnFriendSendActionListener, OnClickActionListener, OnSendClickListener
{
    /**
     * Put as true on the intent that opens LiveRTCActivity after a successful match.
     */
    public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";
    /**
     * Receivers registered from outside through the setters below. Each stays null until set, and
     * every socket handler that forwards to one of them checks for null first, so events that
     * arrive before a fragment registers are dropped.
     */
    private OnFriendSendActionListener onFriendSendActionListener;
    private OnReceiverListener onReceiverListener;
    private OnTypingCallBack onTypingReceiverCallBack;
    private OnUserStatusChangeListener onUserStatusChangeListener;

    /**
     * Only one listener of each kind is held; a later call replaces the earlier one.
     */
    public void setOnFriendSendActionListener(OnFriendSendActionListener onFriendSendActionListener)
    {
        this.onFriendSendActionListener = onFriendSendActionListener;
    }

    public void setOnTypingReceiverCallBack(OnTypingCallBack onTypingReceiverCallBack)
    {
        this.onTypingReceiverCallBack = onTypingReceiverCallBack;
    }

    public void setOnReceiverListener(OnReceiverListener onReceiverListener)
    {
        this.onReceiverListener = onReceiverListener;
    }

    public void setOnUserStatusChangeListener(OnUserStatusChangeListener onUserStatusChangeListener)
    {
        this.onUserStatusChangeListener = onUserStatusChangeListener;
    }

    /**
     * Delays in milliseconds for Handler.postDelayed. 3000 is the wait between showing a matched
     * account and opening the live session. 550 is the wait between switching to the matching page
     * and resetting the UI and sending the request. 2000 is the window in which a second back
     * press exits.
     */
    public static final int DELAY_TIME_TO_GO = 3000;
    public static final int DELAY_TIME_TO_REMATCH = 550;
    public static final int DELAY_TIME_TO_EXIT = 2000;
    /**
     * Written into the "action" field of outgoing friend actions; incoming "action" events are
     * forwarded only when their action equals this value.
     */
    public static final int FRIEND_ACTION = 290;
    /**
     * Request code for the live session started in onAccountMatchingSuccess.
     */
    public static final int CODE_RTC_ACTIVITY = 231;
    /**
     * Tab positions. They index Constant.HEADER_TITLE, and isGoLeft compares them, so their order
     * decides the slide direction when switching tabs.
     */
    private static final int FRIEND = 0;
    private static final int MESSAGE = 1;
    private static final int HISTORY = 2;
    private static final int DISCOVERY = 3;
    /**
     * Created and connected in initSocket, also published through Application, and disconnected
     * with all handlers removed in onDestroy.
     */
    private Socket socket;
    /**
     * Gives anonymous listeners and runnables a reference to the activity, since inside them this
     * means the listener itself.
     */
    private CommunicationActivity communicationActivity = this;
    private LocationUtils locationUtils;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialOpenAds;
    private String currentReceiverID;
    /**
     * Caller of the pending incoming call. The popup listener uses it to answer decline or accept,
     * and a hang-up is matched against it.
     */
    private Account accountCallInComing;
    private MatchingFragment matchingFragment;
    private HistoryFragment historyFragment;
    private FriendsFragment contactFragment;
    private DiscoveryFragmentFilter discoveryFragment;
    private MessageHistoryFragment messageHistoryFragment;
    private MatchingGroupFragment matchingGroupFragment;
    private MessageDialogFragment messageDialogFragment;
    /**
     * User id of the friend whose chat dialog was last opened, "" until then. Incoming typing
     * events are filtered against it, outgoing typing events are addressed to it, and messages are
     * routed by it.
     */
    private String currentChatBox;
    /**
     * Value of the "type" intent extra; initData normalises it to "" when it is missing.
     */
    private String typeAction;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Application.getInstance().setMainActivity(this);
        // requestWindowFeature has to come before setContentView, which is why the window is set
        // up before super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication);
        // Fills the @BindView fields at the end of the class; none of them may be touched before
        // this call.
        ButterKnife.bind(this);
        // Counts app launches. The opening ad is shown only when this counter is above 1, so the
        // first launch (0 becomes 1) never shows it.
        SharedPreferenceHelper.saveInteger("openApp", SharedPreferenceHelper.getInteger("openApp", 0) + 1);
        initSocket();
        iniAdsOpen();
        iniAds();
        initData();
        showAdsSmartApp();
    }

    /**
     * Answers the promotion popup: OK opens the store page for the configured popup app id, and
     * other results are ignored.
     */
    private OnActionListener onPopupAdsResponse = new OnActionListener()
    {
        @Override
        public void onClicked(int result)
        {
            switch (result)
            {
                case PopupAdsDialogFragment.OK:
                    Application.getInstance().startGooglePlay(communicationActivity, Application.getInstance().getConfig().getPopup_android_id());
                    break;
            }
        }
    };

    /**
     * Receives GPS fixes from LocationUtils, started in initData.
     */
    private LocationUtils.LocationUtilsListener locationUtilsListener = new LocationUtils.LocationUtilsListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // For each fix, the location is posted, users around it are queried, and then
            // removeLocation is called, in that order.
            AppLog.d("LocationMew", location.getLatitude() + " " + location.getLongitude());
            locationUtils.postLocation(location);
            locationUtils.getUserAround(10, location);
            locationUtils.removeLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle)
        {
            AppLog.d("LocationMew", "provider: " + provider + " Status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            AppLog.d("LocationMew", "providerEnable: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            AppLog.d("LocationMew", "providerDisable: " + provider);
        }

        @Override
        public void onCancel()
        {

        }
    };

    /**
     * Sets up the interstitial that interrupts matching every Admob_frequency matches, and also
     * stores a rewarded-video instance on Application.
     */
    private void iniAds()
    {
        Application.getInstance().setRewardedVideoAd(MobileAds.getRewardedVideoAdInstance(this));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Application.getInstance().getConfig().getAdmob_id());
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                iniAds();
                requestNewInterstitial();
                emitMatchingServer();
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
            }
        });
        requestNewInterstitial();
    }

    /**
     * Sets up the ad that may be shown when the user starts matching. Its unit id comes from a
     * string resource instead of the config, and it is loaded only once, here.
     */
    private void iniAdsOpen()
    {
        mInterstitialOpenAds = new InterstitialAd(this);
        mInterstitialOpenAds.setAdUnitId(getString(R.string.admob_ids));
        mInterstitialOpenAds.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed()
            {
                onStartMatching();
            }
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
            }
        });
        mInterstitialOpenAds.loadAd(new AdRequest.Builder().build());
    }

    private HomeWatcher homeWatcher;
    /**
     * The Home button ends the screen. The activity registered as main (normally this one, set in
     * onCreate and onResume) is finished, then this one, and any exception from finish is
     * swallowed.
     */
    private HomeWatcher.OnHomePressedListener onHomePressedListener = new HomeWatcher.OnHomePressedListener()
    {
        @Override
        public void onHomePressed()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (Application.getInstance().getMainActivity() != null)
                        Application.getInstance().getMainActivity().finish();
                    try
                    {
                        finish();
                    } catch (Exception e)
                    {
                    }
                }
            });
        }

        @Override
        public void onHomeLongPressed()
        {

        }
    };

    /**
     * Shows the promotion popup only when the config allows ads and isAppAvailable reports that
     * the promoted app id is not available.
     */
    private void showAdsSmartApp()
    {
        if (Application.getInstance().getConfig().isCanShowAds() &&
                !Application.getInstance().isAppAvailable(Application.getInstance().getConfig().getPopup_android_id()))
            PopupAdsDialogFragment.newInstance().setOnActionListener(onPopupAdsResponse).show(getSupportFragmentManager(), null);
    }

    /**
     * Reacts to page changes in the matching group. DISCOVERY leaves the server queue, MATCHING
     * starts a search (possibly after an ad), and SKIP drops the current partner.
     */
    private OnActionListener onMatchingChangeListener = new OnActionListener()
    {
        @Override
        public void onClicked(int result)
        {
            switch (result)
            {
                case MatchingGroupFragment.DISCOVERY:
                    isOnline = false;
                    emitLeftServer();
                    break;
                case MatchingGroupFragment.MATCHING:
                    int matchCount = SharedPreferencesUtils.getInstance().getIntegerFromSharedPreferences("matching_count");

                    // The opening ad is used only when it is loaded, this is not the first launch,
                    // and matching_count is still below Admob_frequency. For example, with
                    // frequency 5, count 2, openApp 3 and a loaded ad, the ad shows and matching
                    // starts when it closes. With count 5, matching starts at once.
                    if (mInterstitialOpenAds.isLoaded() && SharedPreferenceHelper.getInteger("openApp", 0) > 1 && matchCount < Application.getInstance().getConfig().getAdmob_frequency())
                    {
                        mInterstitialOpenAds.show();
                    } else
                    {
                        onStartMatching();
                    }
                    break;
                case MatchingGroupFragment.SKIP:
                    onSkip();
                    break;
            }
        }

    };

    /**
     * Payload is a JSON array of user ids, e.g. [12,40], which becomes the list [12, 40] handed to
     * FriendRequestManager. Parse errors are logged and the list is left untouched.
     */
    private Emitter.Listener onlineFriend = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, getString(R.string.online_friend_log));
            try
            {
                Gson gson = new Gson();
                Integer[] integerList = gson.fromJson(args[0].toString(), Integer[].class);
                FriendRequestManager.getManager().setFriendOnlineList(Arrays.asList(integerList));
            } catch (Exception e)
            {
                e.printStackTrace();
                AppLog.e(communicationActivity, e.toString());
            }
        }
    };

    /**
     * The server reports that the receiver of something this user sent is offline;
     * sendMessageOffline turns the payload into a push notification or an offline message.
     */
    private Emitter.Listener receiverOffline = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, getString(R.string.receiver_offline) + " " + args[0]);
            sendMessageOffline(args);
        }
    };
    private Emitter.Listener offline = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, getString(R.string.offline_log) + " " + args[0]);
            // Parsing args[0] + "" accepts both a numeric and a string id, e.g. 42 or "42" both
            // give 42. The manager is updated even when no status listener is registered.
            Integer user = Integer.parseInt(args[0] + "");
            FriendRequestManager.getManager().updateUserOffline(user);
            if (onUserStatusChangeListener == null) return;
            onUserStatusChangeListener.offlineChange(user);
        }
    };

    private Emitter.Listener online = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, getString(R.string.online_log) + " " + args[0]);
            Integer user = Integer.parseInt(args[0] + "");
            FriendRequestManager.getManager().updateUserOnline(user);
            if (onUserStatusChangeListener == null) return;
            onUserStatusChangeListener.onlineChange(user);
        }
    };
    /**
     * Parsing, database writes and fragment calls in messageProcess all run on the UI thread.
     */
    private Emitter.Listener onMessage = new Emitter.Listener()
    {
        @Override
        public void call(final Object... args)
        {
            communicationActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    messageProcess(args);
                }
            });
        }
    };
    private Emitter.Listener onLeft = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            // The partner left. Clearing isOnline makes the pending go-live runnable in
            // onAccountMatchingSuccess rematch instead. While paused the flag is kept, and that
            // runnable then does nothing because isActive is false.
            if (!isActive) return;
            isOnline = false;
        }
    };
    /**
     * Created in initData on the main thread, so every runnable posted to it runs there.
     */
    private Handler handler;

    private Emitter.Listener onCall = new Emitter.Listener()
    {
        @Override
        public void call(final Object... args)
        {
            // Empty call payloads are ignored.
            if (args.length == 0) return;
            communicationActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    processOnCallReceiver(args);
                }
            });
        }
    };
    /**
     * Answer to the incoming-call popup. DECLINE clears the in-call flag and sends "accept"
     * carrying the DECLINE code and a busy text to the caller. ACCEPT opens VideoCallActivity as
     * the callee, leaving the in-call flag set.
     */
    private OnActionListener onCallInComingListener = new OnActionListener()
    {
        @Override
        public void onClicked(int result)
        {
            switch (result)
            {
                case PopupCallInComingGa.DECLINE:
                    Application.getInstance().setInCall(false);
                    socket.emit("accept", Utils.responseCaller(
                            Application.getInstance().getAccountUser().getUser_id(),
                            accountCallInComing.getUser_id(), result,
                            Application.getInstance().getAccountUser(),
                            getString(R.string.call_user_busy)
                    ));
                    break;
                case PopupCallInComingGa.ACCEPT:
                    Intent intent = new Intent(communicationActivity, VideoCallActivity.class);
                    intent.putExtra(VideoCallFragment.ACCOUNT_RECEIVER, accountCallInComing);
                    intent.putExtra(VideoCallFragment.IS_CALLER, false);
                    startActivity(intent);
                    break;
            }
        }
    };
    private Emitter.Listener typing = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            if (args.length == 0) return;
            // Only typing from the user whose chat is open is shown. org.json's getString also
            // returns a numeric sender as text, so {"sender":17} matches currentChatBox "17".
            // Malformed JSON leaves isShow false and the event is dropped.
            String data = args[0].toString();
            boolean isShow = false;
            try
            {
                JSONObject object = new JSONObject(data);
                String sender = object.getString("sender");
                if (sender.equals(currentChatBox))
                    isShow = true;
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            if (!isShow) return;
            communicationActivity.runOnUiThread(() -> {
                // Reaches the dialog only while it is attached and has registered a typing
                // receiver.
                if (messageDialogFragment.isAdded() && onTypingReceiverCallBack != null)
                    onTypingReceiverCallBack.onTyping();
            });
            AppLog.d(communicationActivity, "typing");
        }
    };

    private Emitter.Listener stopTyping = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            // Same filter as typing. A parse error returns at once instead of falling through with
            // isShow false.
            if (args.length == 0) return;
            String data = args[0].toString();
            boolean isShow = false;
            try
            {
                JSONObject object = new JSONObject(data);
                String sender = object.getString("sender");
                if (sender.equals(currentChatBox))
                    isShow = true;
            } catch (JSONException e)
            {
                e.printStackTrace();
                return;
            }
            if (!isShow) return;
            communicationActivity.runOnUiThread(() -> {
                if (messageDialogFragment.isAdded() && onTypingReceiverCallBack != null)
                    onTypingReceiverCallBack.onStopTyping();
            });
            AppLog.d(communicationActivity, "stopTyping");
        }
    };

    /**
     * Authentication refusal is only logged; no state changes.
     */
    private Emitter.Listener unauthorized = args -> AppLog.d(communicationActivity, getString(R.string.event_unauthorizer));

    /**
     * Posted by onStartMatching after DELAY_TIME_TO_REMATCH. It resets the matching UI and sends a
     * new request, but only if a matching callback is registered.
     */
    private Runnable onLeftRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (onMatchingSuccess != null)
            {
                onMatchingSuccess.onReMatching();
                emitMatchingServer();
            }
        }
    };

    private Emitter.Listener connecting = new Emitter.Listener()
    {
        @Override
        public void call(final Object... args)
        {
            // The server paired this user. The event is dropped unless it has a payload, the
            // matching group is the current fragment, and its pager is on MATCHING.
            if (args.length < 1) return;
            if (!(getCurrentFragment() instanceof MatchingGroupFragment)) return;
            if (matchingGroupFragment.getStatusPager() != MatchingGroupFragment.MATCHING)
                return;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onConnecting(args);
                }
            });
        }
    };

    private Emitter.Listener action = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, args[0].toString());
            try
            {
                Gson gson = new Gson();
                Action action = gson.fromJson(args[0].toString(), Action.class);

                // Only friend actions are forwarded. Any parse error, including a malformed
                // payload, is swallowed.
                if (action.getAction() == FRIEND_ACTION)
                {
                    if (onFriendSendActionListener == null) return;
                    onFriendSendActionListener.onFriendAction(action.getSender(), action.getType(), action.getInfo());
                }
            } catch (Exception e)
            {

            }
        }
    };
    /**
     * Third step of the handshake: once authenticated, ask for the online friend list, which comes
     * back as "online friend".
     */
    private Emitter.Listener authenticated = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, getString(R.string.event_authenticated));
            socket.emit("online friend");
        }
    };
    private Emitter.Listener onConnectError = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, getString(R.string.event_on_connect_error));
        }
    };
    /**
     * First step of the handshake: on connect, send "authenticate" with the stored user token
     * wrapped in a JSON object.
     */
    private Emitter.Listener onConnected = new Emitter.Listener()
    {
        @Override
        public void call(Object... args)
        {
            AppLog.d(communicationActivity, getString(R.string.event_on_connected));
            try
            {
                socket.emit("authenticate", new JSONObject("{token: " + SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token") + "}"));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * UI callback that shows a matched account (onMatching) or goes back to searching
     * (onReMatching); registered through setOnMatchingSuccess.
     */
    private OnMatchingSuccess onMatchingSuccess;
    /**
     * True from emitMatchingServer until emitLeftServer runs on a connected socket.
     * processOnCallReceiver reads it on failure to decide whether to resume matching.
     */
    private boolean isDiscovery;
    /**
     * True between onResume and onPause. It gates tab switching, the partner-left event and
     * opening the live session.
     */
    private boolean isActive = false;
    /**
     * True from the moment a partner id arrives in onConnecting until the partner leaves, the user
     * skips, or a non-discovery tab opens. The delayed check in onAccountMatchingSuccess reads it
     * to decide whether to go live.
     */
    private boolean isOnline;
    /**
     * Result of fetching the matched user's account. Success proceeds only if the group is
     * attached and still on MATCHING; failure sends a new matching request.
     */
    private OnAccountResultCallBack onUserMatchingInFo= new OnAccountResultCallBack()
    {
        @Override
        public void onSuccess(Account account)
        {
            if (matchingGroupFragment.isAdded() && matchingGroupFragment.getStatusPager() == MatchingGroupFragment.MATCHING)
            {
                matchingGroupFragment.setSkipVisible(true);
                onAccountMatchingSuccess(account);
            }
        }
        @Override
        public void onFail(String error)
        {
            emitMatchingServer();
        }
    };
    /**
     * Search timeout scheduled by emitMatchingServer. If still searching, it leaves the queue,
     * switches to discovery and shows the configured timeout message. It is cancelled by
     * emitLeftServer, by a new request, and when a live session opens.
     */
    private Runnable matchingCountdown = new Runnable()
    {
        @Override
        public void run()
        {
            if (!matchingGroupFragment.isAdded()) return;
            if (!(matchingGroupFragment.getStatusPager() == MatchingGroupFragment.MATCHING))
                return;
            emitLeftServer();
            matchingGroupFragment.changePager(MatchingGroupFragment.DISCOVERY);
            PopupMessageOKDialogFragment.newInstance(Application.getInstance().getConfig().getMatching_timeout_message())
                    .setOnActionListener(onMatchingTimeOut).show(getSupportFragmentManager(), null);
        }
    };
    /**
     * Closing the timeout popup switches the group to discovery again.
     */
    private OnActionListener onMatchingTimeOut = new OnActionListener()
    {
        @Override
        public void onClicked(int result)
        {
            matchingGroupFragment.changePager(MatchingGroupFragment.DISCOVERY);
        }
    };

    /**
     * Builds every tab fragment once; tab switches reuse these same instances.
     */
    private void initData()
    {
        matchingFragment = MatchingFragment.newInstance();
        historyFragment = HistoryFragment.newInstance();
        contactFragment = FriendsFragment.newInstance();
        discoveryFragment = DiscoveryFragmentFilter.newInstance();
        messageDialogFragment = MessageDialogFragment.newInstance();
        messageHistoryFragment = MessageHistoryFragment.newInstance();
        messageHistoryFragment.setOnClickActionListener(this);
        matchingGroupFragment = MatchingGroupFragment.newInstance();
        // Starting position for isGoLeft, matching the discovery tab opened by default.
        currentFooterMenuPosition = DISCOVERY;
        handler = new Handler();

        btnSetting.setVisibility(View.GONE);
        doubleBackToExitPressedOnce = false;

        historyFragment.setOnFriendSendActionListener(this);
        historyFragment.setOnClickActionListener(this);
        contactFragment.setOnClickActionListener(this);
        contactFragment.setOnFriendSendActionListener(this);
        // Location tracking starts with the screen and reports to locationUtilsListener.
        locationUtils = LocationUtils.getInstance();
        locationUtils.initLocationService();
        locationUtils.startGPSLocation(this, locationUtilsListener);
        currentChatBox = "";
        messageDialogFragment.setOnSendClickListener(this);
        messageDialogFragment.setOnTypingCallBack(this);
        // Pages of the matching group in order: discovery first, matching second.
        List<BaseFragment> list = new ArrayList<>();
        list.add(discoveryFragment);
        list.add(matchingFragment);
        matchingGroupFragment.setFragments(list);
        matchingGroupFragment.setOnActionListener(onMatchingChangeListener);

        try
        {
            // getExtras() is null when no extras were passed; the resulting exception is caught,
            // so a missing bundle and a missing "type" both end up as "".
            typeAction = getIntent().getExtras().getString("type");
        } catch (Exception e)
        {
            typeAction = "";
        }

        if (typeAction == null)
        {
            typeAction = "";
        }
        // "" opens the discovery tab and "message" opens the messages tab. Any other value adds no
        // fragment here.
        switch (typeAction)
        {
            case "":
                addFragmentNonBackStack(matchingGroupFragment, true);
                updateFooterViewButton(btnDiscovery);
                tvHeader.setText(Constant.HEADER_TITLE[DISCOVERY]);
                break;
            case "message":
                if (!(getCurrentFragment() instanceof MessageHistoryFragment))
                {
                    isActive = true; // openFragment skips while inactive; onResume follows
                    openFragment(btnMessage, messageHistoryFragment, MESSAGE);
                    tvHeader.setText(Constant.HEADER_TITLE[MESSAGE]);
                    isOnline = false;
                }
                break;
        }
        // Watches for the Home button until onDestroy stops it.
        homeWatcher = new HomeWatcher(getApplicationContext());
        homeWatcher.setOnHomePressedListener(onHomePressedListener);
        homeWatcher.startWatch();
    }


    public void updateMessageNotification()
    {
        messageHistoryFragment.refresh(); // the Messages tab follows the same records
        // Sums the unread field over every MessageRecord in Realm. 0 hides the badge, 1 to 9 shows
        // the number, and more shows "9+"; e.g. records with 2, 5 and 4 unread give 11, shown as
        // "9+". INVISIBLE keeps the badge's layout space.
        Number number = Application.getInstance().getRealm().where(MessageRecord.class).sum("unread");
        if (number.intValue() > 0)
        {
            tvMessageUnread.setVisibility(View.VISIBLE);
            tvMessageUnread.setText(number.intValue() > 9 ? "9+" : "" + number.intValue() + "");
        } else
        {
            tvMessageUnread.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Lets fragments replace the header title.
     */
    public void setTitleHeader(String title)
    {
        tvHeader.setText(title);
    }

    /**
     * Drops the current partner: leaves the server queue, hides the skip button, clears isOnline
     * and resets the matching UI. It sends no new request itself.
     */
    private void onSkip()
    {
        emitLeftServer();
        matchingGroupFragment.setSkipVisible(false);
        isOnline = false;
        if (onMatchingSuccess == null) return;
        onMatchingSuccess.onReMatching();
    }

    /**
     * Opens the chat-server socket from the configured URL; a malformed URL is rethrown unchecked.
     */
    private void initSocket()
    {
        try
        {
            if (Application.getInstance().getConfig() == null)
            {
                Toast.makeText(Application.getInstance().getApplicationContext(), R.string.init_wrong, Toast.LENGTH_SHORT).show();
                finish();
            }
            socket = IO.socket(Application.getInstance().getConfig().getChat_server());
        } catch (URISyntaxException e)
        {
            throw new RuntimeException(e);
        }

        // Handlers are registered before connect() so the connect event itself reaches
        // onConnected. onDestroy removes each of them again.
        socket.on(Socket.EVENT_CONNECT, onConnected);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        socket.on("authenticated", authenticated);
        socket.on("online friend", onlineFriend);
        socket.on("offline", offline);
        socket.on("online", online);
        socket.on("unauthorized", unauthorized);
        socket.on("connecting", connecting);
        socket.on("action", action);
        socket.on("message", onMessage);
        socket.on("typing", typing);
        socket.on("left", onLeft);
        socket.on("call", onCall);
        socket.on("receiver offline", receiverOffline);
        socket.on("stop typing", stopTyping);
        socket.connect();

        // Publishes the socket through Application so other screens can share this connection.
        Application.getInstance().setSocketCommunication(socket);
    }

    /**
     * A payload with "status" is a call notification: status 0 or 1 is pushed to "receiver" as "0"
     * or "1", and other statuses are ignored. For example, {"receiver":"8","status":1} posts
     * ("8","1"). Otherwise it is read as a Message, and only type 1 is handed to
     * MessageRequestManager. All exceptions are swallowed.
     */
    private void sendMessageOffline(Object... args){
        if (args.length == 0) return;
        if(args[0] == null) return;
        try
        {
            Gson gson = new Gson();
            JSONObject object = new JSONObject(args[0].toString());
            if (object.has("status"))
            {
                switch (object.optInt("status", 0))
                {
                    case 0:
                        OneSignalUtils.postNotificationCall(object.optString("receiver"), "0");
                        break;
                    case 1:
                        OneSignalUtils.postNotificationCall(object.optString("receiver"), "1");
                        break;
                }
            } else
            {
                Message message = gson.fromJson(args[0].toString(), Message.class);
                if (Integer.parseInt(message.getType()) == 1)
                {
                    MessageRequestManager.getInstance().sendMessageOffline(message);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Any call event first drops the current match through onSkip. The status is parsed as an
     * integer: 0 is a hang-up and 1 is a new call. A bad payload or non-numeric status lands in
     * the catch, which resumes matching only when isDiscovery is still set.
     */
    private void processOnCallReceiver(Object... args)
    {
        try
        {
            String data = args[0].toString();
            DataVideoCall dataVideo = new Gson().fromJson(data, DataVideoCall.class);
            onSkip();
            Account oldAccount = accountCallInComing;
            switch (Integer.parseInt(dataVideo.getStatus()))
            {
                case 0:
                    // A hang-up matters only while the incoming-call popup is showing, and it
                    // closes the popup only when it comes from the caller that popup belongs to.
                    if (!PopupCallInComingGa.getInstance().isAdded()) return;
                    if (dataVideo.getSender().equals(accountCallInComing.getUser_id()))
                    {
                        Application.getInstance().setInCall(false);
                        PopupCallInComingGa.getInstance().dismiss();
                    }
                    break;
                case 1:
                    if (Application.getInstance().isInCall())
                    {
                        // Already in a call: answer busy and keep the current caller
                        accountCallInComing = dataVideo.getData();
                        // The busy reply uses result 0. Restoring oldAccount afterwards leaves the
                        // popup's caller unchanged.
                        socket.emit("accept", Utils.responseCaller(
                                Application.getInstance().getAccountUser().getUser_id(),
                                accountCallInComing.getUser_id(), 0,
                                Application.getInstance().getAccountUser(),
                                getString(R.string.call_user_busy)));
                        accountCallInComing = oldAccount;
                        break;
                    }
                    // Stores the caller before the popup is shown, so the popup listener answers
                    // the right user.
                    accountCallInComing = dataVideo.getData();
                    Application.getInstance().setInCall(true);
                    PopupCallInComingGa.newInstance(accountCallInComing).setOnActionListener(onCallInComingListener).show(getSupportFragmentManager(), null);
                    break;

            }
        } catch (Exception e)
        {
            if (isDiscovery)
                emitMatchingServer();
        }
    }


    /**
     * The arguments are ignored. The partner left or the live session ended, so the search starts
     * again.
     */
    private void onLeftUser(Object... args)
    {
        AppLog.d(communicationActivity, getString(R.string.event_left));
        onStartMatching();
    }

    /**
     * Shows the matching page at once, and after DELAY_TIME_TO_REMATCH onLeftRunnable resets the
     * UI and sends the request. Exceptions are swallowed.
     */
    private void onStartMatching()
    {
        try
        {
            matchingGroupFragment.changePager(MatchingGroupFragment.MATCHING);
            handler.postDelayed(onLeftRunnable, DELAY_TIME_TO_REMATCH);
        } catch (Exception e)
        {
        }
    }

    private void onConnecting(Object... args)
    {
        try
        {
            // args[0] is the partner's numeric id. If it equals the user's own id, e.g. own "25"
            // and payload 25, the server paired the user with themselves, so the UI resets and a
            // new request goes out. A parse failure also sends a new request.
            int matchedUserId = Integer.parseInt(args[0].toString());
            if (!Application.getInstance().getAccountUser().getUser_id().equals(matchedUserId + ""))
            {
                // Shows a match is found before its account details arrive; onUserMatchingInFo
                // fills them in.
                onMatchingSuccess.onMatching(null);
                isOnline = true;
                currentReceiverID = matchedUserId + "";
                LoginRequestManager.getInstance().getUserInFo(matchedUserId, onUserMatchingInFo);
            } else
            {
                onMatchingSuccess.onReMatching();
                matchingGroupFragment.setSkipVisible(false);
                emitMatchingServer();
            }
        } catch (Exception e)
        {
            emitMatchingServer();
        }
    }

    public void setOnMatchingSuccess(OnMatchingSuccess onMatchingSuccess)
    {
        this.onMatchingSuccess = onMatchingSuccess;
    }

    /**
     * Sends one matching request. It does nothing unless the group is attached and on MATCHING.
     * setReady(false) is undone when a type 3 message arrives in messageProcess.
     */
    private void emitMatchingServer()
    {
        if (!(matchingGroupFragment.isAdded() && matchingGroupFragment.getStatusPager() == MatchingGroupFragment.MATCHING))
            return;
        int matchCount = SharedPreferencesUtils.getInstance().getIntegerFromSharedPreferences("matching_count");
        Application.getInstance().setReady(false);
        isDiscovery = true;
        // Every Admob_frequency requests the counter is reset to 0 and an ad is shown instead.
        // With frequency 3 and count 3, no request is sent now, and the ad's close handler calls
        // back here with count 0.
        if (matchCount >= Application.getInstance().getConfig().getAdmob_frequency())
        {
            SharedPreferencesUtils.getInstance().saveInteger("matching_count", 0);
            showAds();
            return;
        }

        // Cancels the previous timeout so only one countdown from this path is pending.
        handler.removeCallbacks(matchingCountdown);

        if (!checkValidateMatching()) return;
        // matching_type "" asks for anyone, and "f" or "m" sends the gender. Any other value emits
        // nothing, though the event is still logged and the timeout still scheduled.
        switch (SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("matching_type"))
        {
            case "":
                socket.emit("matching");
                break;

            case "f":
            case "m":
                matchingPremium(SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("matching_type"));
                break;
        }
        logMatchingEvent();
        // matching_timeout is in seconds; e.g. 20 schedules the countdown after 20000 ms.
        handler.postDelayed(matchingCountdown, Application.getInstance().getConfig().getMatching_timeout() * 1000);
    }

    /**
     * Sends "matching" with a body such as {"gender":"f"}.
     */
    private void matchingPremium(String gender){
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("gender", gender);
            socket.emit("matching",jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Reports each matching request as a "select_content" analytics event through Application.
     */
    private void logMatchingEvent(){
        Bundle params = new Bundle();
        params.putString("item_id", "android");
        params.putString("item_name", "android");
        params.putString("content_type", "matching");
        Application.getInstance().pushEvent("select_content", params);
    }

    /**
     * Returns whether a request may be sent now; each refusal also switches the group to
     * discovery. Accounts of type "1" skip all checks.
     */
    private boolean checkValidateMatching()
    {
        if (Application.getInstance().getAccountUser().getType().equals("1")) return true;
        // A gender-filtered search needs at least the configured match price in coins, parsed from
        // the account's coin string. Otherwise the user gets a toast and no request.
        if (!SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("matching_type").equals("") &&
                Integer.parseInt(Application.getInstance().getAccountUser().getCoin()) < Application.getInstance().getConfig().getPrice().getMatch())
        {
            if (!matchingGroupFragment.isAdded()) return false;

            matchingGroupFragment.changePager(MatchingGroupFragment.DISCOVERY);
            ToastLocal(getString(R.string.you_need_more_gems), Toast.LENGTH_SHORT);
            return false;
        }
        // Rate limit: start_matching holds the window start in epoch seconds, and
        // matching_countdounn counts live sessions opened since then, incremented in
        // onAccountMatchingSuccess.
        long timeStartMatching = SharedPreferencesUtils.getInstance().getLongFromSharedPreferences("start_matching");
        int timeMinutes = Utils.getMinutes((System.currentTimeMillis() / 1000) - timeStartMatching);
        if (SharedPreferencesUtils.getInstance().getIntegerFromSharedPreferences("matching_countdounn") >= Application.getInstance().getConfig().getMatching_count()
                && (timeMinutes < Application.getInstance().getConfig().getMatching_break_time()))
        {

            if (!matchingGroupFragment.isAdded()) return false;
            // The popup gets the seconds left in the break; with a break time of 10 minutes and
            // 240 s elapsed it receives 600 - 240 = 360.
            PopupCountDownDialogFragment.newInstance((Application.getInstance().getConfig().getMatching_break_time() * 60) - ((System.currentTimeMillis() / 1000) - timeStartMatching))
                    .setOnActionListener(new OnActionListener()
            {
                @Override
                public void onClicked(int result)
                {
                    Application.getInstance().setRewardedVideoAd(MobileAds.getRewardedVideoAdInstance(getApplicationContext()));
                }
            }).show(getSupportFragmentManager(), null);
            matchingGroupFragment.changePager(MatchingGroupFragment.DISCOVERY);
            return false;
        }
        // Once the break time has passed, the window restarts now with the counter at 0.
        if (timeMinutes >= Application.getInstance().getConfig().getMatching_break_time())
        {
            SharedPreferencesUtils.getInstance().saveLong("start_matching", System.currentTimeMillis() / 1000);
            SharedPreferencesUtils.getInstance().saveInteger("matching_countdounn", 0);
        }
        return true;
    }

    /**
     * Shows the matched account, then after DELAY_TIME_TO_GO checks whether the partner is still
     * there.
     */
    private void onAccountMatchingSuccess(final Account account)
    {
        if (onMatchingSuccess != null)
            onMatchingSuccess.onMatching(account);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The partner left during the delay: request again if still searching, and reset
                // the UI either way.
                if (!isOnline)
                {
                    if(matchingGroupFragment.getStatusPager() == MatchingGroupFragment.MATCHING)
                    emitMatchingServer();
                    onMatchingSuccess.onReMatching();
                    matchingGroupFragment.setSkipVisible(false);
                } else
                {
                    // While paused the match is dropped without going live. Otherwise a History
                    // entry keyed by the partner's id and the current time is saved, and the
                    // timeout is cancelled.
                    if (!isActive) return;
                    Application.getInstance().copyToRealmOrUpdate(new History(Integer.parseInt(account.getUser_id()), System.currentTimeMillis(), account));
                    handler.removeCallbacks(matchingCountdown);
                    // Each opened live session counts toward the ad frequency and the break-time limit.
                    for (String key : new String[]{"matching_count", "matching_countdounn"})
                        SharedPreferencesUtils.getInstance().saveInteger(key, SharedPreferencesUtils.getInstance().getIntegerFromSharedPreferences(key) + 1);
                    // Started for result so that a RESULT_OK return restarts matching through
                    // onActivityResult.
                    Intent intent = new Intent(communicationActivity, LiveRTCActivity.class);
                    intent.putExtra(INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED, true);
                    intent.putExtra(ChatLiveFragment.ACCOUNT_RECEIVER, account);
                    startActivityForResult(intent, CODE_RTC_ACTIVITY);
                }
            }
        }, DELAY_TIME_TO_GO);

    }

    private int currentFooterMenuPosition;

    /**
     * Shows the frequency ad if it is loaded. Otherwise it goes straight back to
     * emitMatchingServer, which sends the request because the counter was just reset, and logs one
     * more event.
     */
    private void showAds()
    {
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        } else
        {
            emitMatchingServer();
            logMatchingEvent();
        }
    }


    /**
     * Loads a new ad into the current frequency interstitial.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any activity returning RESULT_OK restarts matching, whatever the request code.
        if (resultCode == RESULT_OK)
        {
            onLeftUser(new Object());
        }
    }

    @Override
    public void onBackPressed()
    {
        onBackpressedProcess();
    }

    private Boolean doubleBackToExitPressedOnce = false;

    /**
     * The first press sets the flag and shows a hint, and a second press within DELAY_TIME_TO_EXIT
     * finishes. After that the delayed runnable clears the flag again.
     */
    private void doubleClickToExit()
    {
        if (doubleBackToExitPressedOnce)
        {
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.press_again), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                doubleBackToExitPressedOnce = false;
            }
        }, DELAY_TIME_TO_EXIT);
    }

    /**
     * The current fragment handles back first; onBackPress returning true means it consumed the
     * press. Otherwise back pops the fragment stack, or on an empty stack asks for a double press.
     */
    private void onBackpressedProcess()
    {
        boolean process = true;
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null)
        {
            process = !currentFragment.onBackPress();
        }
        if (process)
        {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                doubleClickToExit();
            else
                super.onBackPressed();
        }
    }

    /**
     * Clears the main-activity reference, tells the server the user left if still connected,
     * disconnects, and removes each handler registered in initSocket.
     */
    @Override
    protected void onDestroy()
    {
        AppLog.d(communicationActivity, "Destroy");
        Application.getInstance().setMainActivity(null);
        if (socket != null)
        {
            if (socket.connected())
                emitLeftServer();
            socket.disconnect();
            socket.off(Socket.EVENT_CONNECT, onConnected);
            socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            socket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            socket.off("authenticated", authenticated);
            socket.off("unauthorized", unauthorized);
            socket.off("connecting", connecting);
            socket.off("action", action);
            socket.off("message", onMessage);
            socket.off("online friend", onlineFriend);
            socket.off("offline", offline);
            socket.off("online", online);
            socket.off("typing", typing);
            socket.off("left", onLeft);
            socket.off("call", onCall);
            socket.off("receiver offline", receiverOffline);
            socket.off("stop typing", stopTyping);
        }
        homeWatcher.stopWatch();
        super.onDestroy();
    }

    private void messageProcess(Object... args)
    {
        String data = args[0].toString();
        Gson gson = new Gson();
        final Message message = gson.fromJson(data, Message.class);
        // Type 3 only marks the user ready, the counterpart of setReady(false) in
        // emitMatchingServer. Other types go to the chat.
        if (Integer.parseInt(message.getType()) == 3)
            Application.getInstance().setReady(true);
        else
        {
            if (messageDialogFragment.isAdded())
            {
                // A message from the open chat is stored and shown only when the dialog has
                // registered a receiver; otherwise it is neither stored nor shown.
                if (currentChatBox.equals(message.getSender()))
                {
                    {
                        if (onReceiverListener != null)
                        {
                            MessageUtils.updateToDatabase(message, messageDialogFragment.getFriend());
                            onReceiverListener.onReceiver(message);
                        }
                    }
                } else
                {
                    // Messages from other senders affect the unread list only when their type is
                    // "1".
                    if (message.getType().equals("1"))
                    {
                        // Unread bookkeeping: an existing record is updated. Failing that, a known
                        // friend gets a record through updateToDatabase with 1. Otherwise a new
                        // record for the sender id starts at one unread.
                        MessageRecord messageRecord = Application.getInstance().getRealm().where(MessageRecord.class)
                                .equalTo("id", Integer.parseInt(message.getSender()))
                                .findFirst();
                        if (messageRecord != null)
                        {
                            MessageUtils.updateRecord(message, messageRecord);
                        } else
                        {
                            FriendTable friendTable = Application.getInstance().getRealm().where(FriendTable.class)
                                    .equalTo("user_id", message.getSender()).findFirst();

                            if (friendTable != null)
                            {
                                MessageUtils.updateToDatabase(message,friendTable.getFriend(), 1);
                            } else
                            {
                                messageRecord = new MessageRecord();
                                messageRecord.setId(message.getSender());
                                messageRecord.setUnread(1);
                                MessageUtils.updateRecord(message, messageRecord);
                            }
                        }
                        updateMessageNotification();
                    }
                }
            } else
            {
                // With the chat dialog closed, the sender's account is fetched first and cached as
                // a FriendTable row. The friend lookup below therefore usually finds it, unlike
                // the dialog-open path.
                LoginRequestManager.getInstance().getUserInFo(Integer.parseInt(message.getSender()), new OnAccountResultCallBack()
                {
                    @Override
                    public void onSuccess(Account account)
                    {
                        Application.getInstance().copyToRealmOrUpdate(new FriendTable(account));
                        if (message.getType().equals("1"))
                        {
                            MessageRecord messageRecord = Application.getInstance().getRealm().where(MessageRecord.class)
                                    .equalTo("id", Integer.parseInt(message.getSender()))
                                    .findFirst();
                            if (messageRecord != null)
                            {
                                MessageUtils.updateRecord(message, messageRecord);
                            } else
                            {
                                FriendTable friendTable = Application.getInstance().getRealm().where(FriendTable.class)
                                        .equalTo("user_id", message.getSender()).findFirst();

                                if (friendTable != null)
                                {
                                    MessageUtils.updateToDatabase(message,friendTable.getFriend(), 1);
                                } else
                                {
                                    messageRecord = new MessageRecord();
                                    messageRecord.setId(message.getSender());
                                    messageRecord.setUnread(1);
                                    MessageUtils.updateRecord(message, messageRecord);
                                }
                            }
                            updateMessageNotification();
                        }
                    }

                    @Override
                    public void onFail(String error)
                    {
                        AppLog.d(communicationActivity, "Nhận sai cmnr");
                    }
                });
            }
        }
    }

    private boolean isMatchingFragment()
    {
        return matchingGroupFragment.isAdded() && matchingGroupFragment.getStatusPager() == MatchingGroupFragment.MATCHING && isActive;
    }

    /**
     * A tab switch happens only when that tab is not already showing. Leaving always sends "left"
     * to quit the matching queue. The friends, history and messages tabs also clear isOnline, but
     * discovery does not. When the activity is inactive, openFragment does nothing, while "left"
     * and the title are still applied.
     */
    @OnClick({R.id.btnSetting, R.id.menuFriend, R.id.menuMessage, R.id.menuHistory, R.id.menuDiscovery})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnSetting:
                startSetting();
                break;
            case R.id.menuHistory:
                if (!(getCurrentFragment() instanceof HistoryFragment))
                {
                    openFragment(btnHistory, historyFragment, HISTORY);
                    emitLeftServer();
                    tvHeader.setText(Constant.HEADER_TITLE[HISTORY]);
                    isOnline = false;

                }
                break;
            case R.id.menuFriend:
                if (!(getCurrentFragment() instanceof FriendsFragment))
                {
                    openFragment(btnFriend, contactFragment, FRIEND);
                    emitLeftServer();
                    tvHeader.setText(Constant.HEADER_TITLE[FRIEND]);
                    isOnline = false;
                }
                break;
            case R.id.menuMessage:
                if (!(getCurrentFragment() instanceof MessageHistoryFragment))
                {
                    openFragment(btnMessage, messageHistoryFragment, MESSAGE);
                    emitLeftServer();
                    tvHeader.setText(Constant.HEADER_TITLE[MESSAGE]);
                    isOnline = false;
                }
                break;
            case R.id.menuDiscovery:
                if (!(getCurrentFragment() instanceof MatchingGroupFragment))
                {
                    openFragment(btnDiscovery, matchingGroupFragment, DISCOVERY);
                    emitLeftServer();
                    tvHeader.setText(Constant.HEADER_TITLE[DISCOVERY]);
                }
                break;
        }

    }


    private void startSetting()
    {
        Intent intent = new Intent(communicationActivity, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Does nothing while disconnected. In that case the timeout stays scheduled and isDiscovery
     * keeps its value.
     */
    private void emitLeftServer()
    {
        if (!socket.connected()) return;
        socket.emit("left");
        handler.removeCallbacks(matchingCountdown);
        isDiscovery = false;
    }


    /**
     * Tells the open chat's user that this user is typing; onStopTyping below sends the matching
     * stop event.
     */
    @Override
    public void onTyping()
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("sender", Application.getInstance().getAccountUser().getUser_id());
            data.put("receiver", currentChatBox);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        socket.emit("typing", data);
    }


    @Override
    public void onStopTyping()
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("sender", Application.getInstance().getAccountUser().getUser_id());
            data.put("receiver", currentChatBox);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        socket.emit("stop typing", data);
    }


    /**
     * The event name comes from the event_left string resource. Matching then restarts through
     * onLeftUser.
     */
    @Override
    public void onRematching()
    {
        socket.emit(getString(R.string.event_left));
        onLeftUser(new Object());
    }

    @Override
    public void onFriendAction(String receiver, int action, Friend friend)
    {
        sendFriendAction(receiver,action, friend);
    }

    /**
     * Called by the friends, history and message lists; args must be a Friend. The chat is marked
     * read and becomes the typing and message target even when the dialog is already showing, in
     * which case the method returns before reopening it.
     */
    @Override
    public void onClicked(Object args)
    {
        Friend friend = (Friend) args;
        MessageUtils.updateRead(Integer.parseInt(friend.getUser_id()));
        currentChatBox = friend.getUser_id();
        if (messageDialogFragment.isAdded()) return;
        messageDialogFragment.show(getSupportFragmentManager(),null);
        messageDialogFragment.setFriendCommunication(friend, null);
        updateMessageNotification();
    }

    @Override
    public void onSendClick(Message message)
    {
        sendMessageClick(message);
    }

    /**
     * Blank text is dropped only for type "1" messages; other types are sent even with empty text.
     */
    private void sendMessageClick(Message message){
        if (message.getMessage().trim().equals("")
                && message.getType().equals("1"))
            return;
        sendMessage(message);
    }

    /**
     * Silently drops the message while disconnected. The text is trimmed before sending, e.g. "
     * hi " is sent as "hi".
     */
    public void sendMessage(Message message)
    {
        if (!socket.connected()) return;
        String content = message.getMessage().trim();
        JSONObject data = new JSONObject();
        try
        {
            data.put("sender", Application.getInstance().getAccountUser().getUser_id())
                    .put("receiver", message.getReceiver())
                    .put("message", content)
                    .put("type", message.getType());
            socket.emit("message", data);
        } catch (JSONException e)
        {

        }

    }

    /**
     * Sends the friend's profile under "info" along with sender, receiver, FRIEND_ACTION and the
     * action type; the receiving side forwards it through the "action" handler above. A JSON error
     * sends nothing.
     */
    public void sendFriendAction(String receiver, int type, Friend friend)
    {
        JSONObject data = new JSONObject();
        try
        {
            JSONObject friendJson = new JSONObject();
            friendJson.put("type", friend.getTypeFriend());
            friendJson.put("name", friend.getName());
            friendJson.put("facebook_id", friend.getFacebook_id());
            friendJson.put("location", friend.getLocation());
            friendJson.put("birthday", friend.getBirthday());
            friendJson.put("gender", friend.getGender());
            friendJson.put("user_id", friend.getUser_id());
            data.put("sender", Application.getInstance().getAccountUser().getUser_id())
                    .put("receiver", receiver)
                    .put("action", FRIEND_ACTION)
                    .put("type", type)
                    .put("info", friendJson);
            socket.emit("action", data);
        } catch (JSONException e)
        {
        }
    }

    /**
     * Marks the screen active, takes back the main-activity slot that Home handling uses, and
     * refreshes the unread badge.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isActive = true;
        Application.getInstance().setMainActivity(this);
        updateMessageNotification();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isActive = false;
        AppLog.d("Life Cycle", "Pause");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AppLog.d("Life Cycle", "Stop");
    }

    /**
     * A no-op while inactive, which is why initData sets isActive before opening the messages tab.
     * The settings button shows only on the friends tab.
     */
    private void openFragment(ImageView view, BaseFragment fragment, int newPosition)
    {
        if (!isActive) return;
        updateFooterViewButton(view);
        addFragmentNonBackStack(fragment, true, isGoLeft(newPosition));
        currentFooterMenuPosition = newPosition;
        btnSetting.setVisibility(fragment instanceof FriendsFragment ? View.VISIBLE : View.GONE);
    }


    /**
     * Slides left when moving to a lower tab position; e.g. from HISTORY (2) to FRIEND (0) gives
     * true.
     */
    private Boolean isGoLeft(int newPosition)
    {
        return newPosition < currentFooterMenuPosition;
    }

    /**
     * The header bar is hidden on the discovery tab and shown on the others.
     */
    private void highlightMenu(ImageView view)
    {
        switch (view.getId())
        {
            case R.id.btnMessage:
                showHeaderBar(true);
                tvMenuMessage.setTextColor(getResources().getColor(R.color.text_mew_blue));
                view.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_messages_selected));
                break;
            case R.id.btnFriend:
                showHeaderBar(true);
                view.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_friends_selected));
                tvMenuFriends.setTextColor(getResources().getColor(R.color.text_mew_blue));
                break;
            case R.id.btnDiscovery:
                showHeaderBar(false);
                tvMenuDiscovery.setTextColor(getResources().getColor(R.color.text_mew_blue));
                view.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_discovery_selected));
                break;
            case R.id.btnHistory:
                showHeaderBar(true);
                tvMenuHistory.setTextColor(getResources().getColor(R.color.text_mew_blue));
                view.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_history_selected));
                break;
        }
    }

    /**
     * Resets every footer icon and label to the unselected look before highlighting the chosen
     * one.
     */
    private void updateFooterViewButton(ImageView view)
    {
        btnFriend.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_friends));
        btnMessage.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_messages));
        btnHistory.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_history));
        btnDiscovery.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_discovery));
        tvMenuMessage.setTextColor(getResources().getColor(R.color.text_mew_black));
        tvMenuDiscovery.setTextColor(getResources().getColor(R.color.text_mew_black));
        tvMenuFriends.setTextColor(getResources().getColor(R.color.text_mew_black));
        tvMenuHistory.setTextColor(getResources().getColor(R.color.text_mew_black));
        highlightMenu(view);
    }

    public void showHeaderBar(boolean isVisible)
    {
            header.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Views bound by ButterKnife.bind in onCreate; they are null before that call.
     */
    @BindView(R.id.tvMenuMessage)
    TextView tvMenuMessage;
    @BindView(R.id.tvMenuFriends)
    TextView tvMenuFriends;
    @BindView(R.id.tvMenuHistory)
    TextView tvMenuHistory;
    @BindView(R.id.tvMenuDiscovery)
    TextView tvMenuDiscovery;
    @BindView(R.id.btnMessage)
    ImageView btnMessage;
    @BindView(R.id.btnFriend)
    ImageView btnFriend;
    @BindView(R.id.btnHistory)
    ImageView btnHistory;
    @BindView(R.id.btnDiscovery)
    ImageView btnDiscovery;
    @BindView(R.id.v_content_home)
    FrameLayout vContentHome;
    @BindView(R.id.footer)
    LinearLayout footer;
    @BindView(R.id.btnSetting)
    ImageView btnSetting;
    @BindView(R.id.header)
    CardView header;
    @BindView(R.id.menuMessage)
    RelativeLayout menuMessage;
    @BindView(R.id.menuFriend)
    RelativeLayout menuFriend;
    @BindView(R.id.menuHistory)
    RelativeLayout menuHistory;
    @BindView(R.id.menuDiscovery)
    RelativeLayout menuDiscovery;
    @BindView(R.id.tvMessageUnread)
    TextView tvMessageUnread;
    @BindView(R.id.tvHeader)
    TextView tvHeader;
    @BindView(R.id.lineBottom)
    View lineBottom;
    @BindView(R.id.lineTop)
    View lineTop;
    @BindView(R.id.lnMessage)
    LinearLayout lnMessage;
}
