/*
 * Full-screen incoming-call screen that wakes the device, shows over the lock screen, vibrates in
 * a loop and shows the caller's name and avatar until the user accepts or declines. It opens its
 * own socket.io connection: on connect it sends the stored token, and the accept and decline
 * buttons appear only after the server answers "authenticated". Socket events arrive off the UI
 * thread and are handed to it. There, "call" events end the screen when the caller hangs up or
 * answer a second caller as busy, and "message" events are stored locally. Accepting hands the
 * caller's account to VideoCallActivity, while declining sends a busy reply and ends the whole
 * process. onDestroy undoes the socket listeners, wake lock, keyguard and the shared Application
 * flags set up in onCreate.
 */
package welnera.mew.activity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.VideoCallFragment;
import welnera.mew.model.Account;
import welnera.mew.model.DataVideoCall;
import welnera.mew.model.Message;
import welnera.mew.model.MessageRecord;
import welnera.mew.request.LoginRequestManager;
import welnera.mew.request.callback.OnAccountResultCallBack;
import welnera.mew.sharedpreferences.SharedPreferencesUtils;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.HomeWatcher;
import welnera.mew.utils.MessageUtils;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;

public class CallIncomingActivity extends BaseActivity {
    private Socket socket;

    {
        // Runs at construction, before onCreate, so the socket object exists when initSocket uses
        // it; a malformed server address becomes a RuntimeException that stops the activity from
        // being created.
        try {
            socket = IO.socket(ApiConstant.SOCKET_SERVER);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finishes the activity registered as the app's main activity, which onCreate sets to this
     * screen, and then this screen itself.
     */
    private HomeWatcher.OnHomePressedListener onHomePressedListener = new HomeWatcher.OnHomePressedListener() {


        @Override
        public void onHomePressed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After onDestroy clears the registration, a home press finishes nothing.
                    if (Application.getInstance().getMainActivity() == null) return;
                    Application.getInstance().getMainActivity().finish();
                    try {
                        finish();
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        @Override
        public void onHomeLongPressed() {

        }
    };
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.ivMewRound)
    ImageView ivMewRound;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvLoading)
    TextView tvLoading;
    @BindView(R.id.lnAvatar)
    RelativeLayout lnAvatar;
    @BindView(R.id.btnDenied)
    ImageView btnDenied;
    @BindView(R.id.btnAccept)
    ImageView btnAccept;
    @BindView(R.id.lnControl)
    LinearLayout lnControl;
    private Vibrator vibrator;
    private HomeWatcher homeWatcher;
    /**
     * Caller's account, read from the launching intent; processOnCallReceiver swaps it briefly but
     * restores it before returning.
     */
    private Account account;
    private boolean isAccept;

    /**
     * Drops "call" events with no payload, since processOnCallReceiver reads args[0].
     */
    private Emitter.Listener onCall = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args.length == 0) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processOnCallReceiver(args);
                }
            });
        }
    };
    /**
     * messageProcess reads args[0], so each "message" event is expected to carry a payload.
     */
    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageProcess(args);
                }
            });
        }
    };
    /**
     * Used for both connect errors and connect timeouts; it only logs, so the buttons stay hidden.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLog.d(CallIncomingActivity.this, getString(R.string.event_on_connect_error));
        }
    };
    /**
     * First step of the handshake: after connecting, sends "authenticate" with the token saved
     * under "user_token"; the "authenticated" and "unauthorized" listeners handle the outcome.
     */
    private Emitter.Listener onConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                socket.emit("authenticate", new JSONObject("{token: " + SharedPreferencesUtils.getInstance().getStringFromSharedPreferences("user_token") + "}"));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Announces the user online and reveals the buttons; this runs on the socket thread, which is
     * why updateButtonCall posts to the UI thread.
     */
    private Emitter.Listener authenticated = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            socket.emit("online friend");
            updateButtonCall(true);
        }
    };


    /**
     * Only logs, so after a rejected token the buttons never appear and the user can leave only
     * with the home key.
     */
    private Emitter.Listener unauthorized = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLog.d("unauthorized");
        }
    };

    /**
     * Both are created in createWakeLocks; only the full lock is acquired, in wakeDevice, and
     * onDestroy releases it.
     */
    private PowerManager.WakeLock fullWakeLock;
    private PowerManager.WakeLock partialWakeLock;
    /**
     * Kept so onDestroy can re-enable the keyguard that wakeDevice disabled.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Application.getInstance().setMainActivity(this);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_call_in_coming);

        ButterKnife.bind(this);

        Application.getInstance().setMainActivity(this);

        // The socket starts before the intent is read; callbacks that use account are posted to
        // the UI thread and so run only after onCreate has set it.
        initSocket();
        // These flags let the window show over the lock screen and turn the screen on; the wake
        // lock and keyguard calls below do the same through system services.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        createWakeLocks();

        wakeDevice();

        // The launching intent must carry extras with the caller's Account under "userId"; without
        // it this line or the name lookup below throws.
        account = getIntent().getExtras().getParcelable("userId");

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrator timing in milliseconds, alternating off and on: wait 0, buzz 500, pause 1000,
        // buzz 500, and so on; repeat index 0 loops the pattern until cancel() in onClick or
        // onDestroy.
        long[] pattern = {0, 500, 1000, 500, 1000, 1000, 500, 500, 1500, 500, 500};
        vibrator.vibrate(pattern, 0);

        PicassoUtils.with(getApplicationContext(), Utils.getAvatarAccountNormal(account), R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);
        tvName.setText(account.getName());


        tvName.setTextColor(getResources().getColor(R.color.text_color_video_Call));

        this.isAccept = false;

        // Home-key watching starts last and is stopped in onDestroy.
        homeWatcher = new HomeWatcher(getApplicationContext());
        homeWatcher.setOnHomePressedListener(onHomePressedListener);
        homeWatcher.startWatch();
    }

    /**
     * Accept leaves this screen open under VideoCallActivity and stops only the vibration; decline
     * reports busy to the caller and ends the process.
     */
    @OnClick({R.id.btnAccept, R.id.btnDenied})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAccept:
                Intent intent = new Intent(CallIncomingActivity.this, VideoCallActivity.class);
                intent.putExtra(VideoCallFragment.ACCOUNT_RECEIVER, account);
                // false marks this side as the receiver in the video call.
                intent.putExtra(VideoCallFragment.IS_CALLER, false);
                startActivity(intent);
                vibrator.cancel();
                break;
            case R.id.btnDenied:
                // Reply on the "accept" event with status 0 and the busy text, from the current
                // user to the caller; processOnCallReceiver sends the same reply to a second
                // caller.
                socket.emit("accept", Utils.responseCaller(Application.getInstance().getAccountUser().getUser_id(),
                        account.getUser_id(),
                        0,
                        Application.getInstance().getAccountUser(),
                        getString(R.string.call_user_busy)));
                exitInComingCall();
                break;
        }
    }

    /**
     * Back is swallowed, so the screen can only be left through the buttons, the home key or a
     * caller hang-up.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Buttons stay hidden until authentication succeeds. Listeners are registered before connect()
     * so the connect event is not missed, and inCall is set first so a second "call" while ringing
     * gets a busy reply.
     */
    private void initSocket() {
        updateButtonCall(false);

        Application.getInstance().setInCall(true);
        socket.on(Socket.EVENT_CONNECT, onConnected);
        socket.on("authenticated", authenticated);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        socket.on("connect_timeout", onConnectError);
        socket.on("unauthorized", unauthorized);
        socket.on("call", onCall);
        socket.on("message", onMessage);
        socket.connect();

        // Shares this connection through Application so other code can use the same socket.
        Application.getInstance().setSocketCommunication(socket);
    }

    private void messageProcess(Object... args) {
        String data = args[0].toString();
        final Message receiveMessage = new Gson().fromJson(data, Message.class);
        // Type 3 messages are ignored here
        if (Integer.parseInt(receiveMessage.getType()) == 3) {
            return;
        }

        // Messages from the current caller are stored at once with the caller's account; other
        // senders need their account fetched first.
        if (receiveMessage.getSender().equals(account.getUser_id())) {
            MessageUtils.updateToDatabase(receiveMessage, account);
        } else {
            // The fetched account is cached as a FriendTable row. Then, only for type "1", the
            // sender's MessageRecord is updated, or the message is stored against the friend if a
            // row is found, or a new record with one unread message is created. Failures are
            // ignored.
            LoginRequestManager.getInstance().getUserInFo(Integer.parseInt(receiveMessage.getSender()), new OnAccountResultCallBack() {
                @Override
                public void onSuccess(Account account) {
                    Application.getInstance().copyToRealmOrUpdate(new FriendTable(account));
                    if (receiveMessage.getType().equals("1")) {
                        MessageRecord messageRecord = Application.getInstance().getRealm().where(MessageRecord.class).equalTo("id", Integer.parseInt(receiveMessage.getSender())).findFirst();
                        if (messageRecord != null) {
                            MessageUtils.updateRecord(receiveMessage, messageRecord);
                        } else {
                            FriendTable friendTable = Application.getInstance().getRealm().where(FriendTable.class).equalTo("user_id", receiveMessage.getSender()).findFirst();
                            if (friendTable != null) {
                                MessageUtils.updateToDatabase(receiveMessage, friendTable.getFriend(), 1);
                            } else {
                                MessageRecord record = new MessageRecord();
                                record.setId(receiveMessage.getSender());
                                record.setUnread(1);

                                MessageUtils.updateRecord(receiveMessage, record);
                            }
                        }
                    }
                }

                @Override
                public void onFail(String message) {

                }
            });
        }
    }

    /**
     * Parses a "call" event, whose status must be numeric text; any exception, from bad JSON, a
     * non-numeric status or missing fields, ends the process through exitInComingCall.
     */
    private void processOnCallReceiver(Object... args) {
        try {
            String data = args[0].toString();
            DataVideoCall dataVideoCall = new Gson().fromJson(data, DataVideoCall.class);
            Account accountTemp = account;

            switch (Integer.parseInt(dataVideoCall.getStatus())) {
                case 0:
                    // The caller hung up before the call was answered
                    if (dataVideoCall.getSender().equals(account.getUser_id())) {
                        exitInComingCall();
                    }
                    break;
                case 1:
                    // Another call arrives while this one rings: answer it as busy
                    if (Application.getInstance().isInCall()) {
                        // account is swapped to the new caller only to build the reply and then
                        // restored, so accept and decline still target the ringing caller: ringing
                        // for user 7 and called by user 42, the busy reply goes to 42 and account
                        // is 7 again.
                        account = dataVideoCall.getData();
                        socket.emit("accept", Utils.responseCaller(Application.getInstance().getAccountUser().getUser_id(),
                                account.getUser_id(),
                                0,
                                Application.getInstance().getAccountUser(),
                                getString(R.string.call_user_busy)));
                        account = accountTemp;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            exitInComingCall();
        }
    }

    /**
     * Ends the whole app process, not just this screen, so onDestroy is not reached.
     */
    private void exitInComingCall() {
        this.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }


    /**
     * Shows both buttons when success is true and hides them otherwise; posted to the UI thread
     * because the authenticated listener calls it from the socket thread.
     */
    private void updateButtonCall(boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnAccept.setVisibility(!success ? View.INVISIBLE : View.VISIBLE);
                btnDenied.setVisibility(!success ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Reverses onCreate: vibration stops, the shared main-activity and in-call flags are
        // cleared, and the socket is disconnected with all its listeners removed so late events no
        // longer reach this destroyed activity.
        vibrator.cancel();
        Application.getInstance().setMainActivity(null);
        Application.getInstance().setInCall(false);
        if (socket != null) {
            socket.connected();
            socket.disconnect();
            socket.off(Socket.EVENT_CONNECT, onConnected);
            socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            socket.off("connect_timeout", onConnectError);
            socket.off("authenticated", authenticated);
            socket.off("unauthorized", unauthorized);
            socket.off("call", onCall);
            socket.off("message", onMessage);
        }
        homeWatcher.stopWatch();
        // The full lock is released only if held, and the keyguard disabled in wakeDevice is
        // re-enabled.
        if (fullWakeLock.isHeld()) fullWakeLock.release();
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }


    /**
     * Must run before wakeDevice, which acquires fullWakeLock; ACQUIRE_CAUSES_WAKEUP turns the
     * screen on when the lock is acquired.
     */
    protected void createWakeLocks() {
        // Full lock turns the screen on; partial lock keeps the CPU running
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        fullWakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Loneworker - FULL WAKE LOCK");
        partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Loneworker - PARTIAL WAKE LOCK");
    }

    /**
     * Wakes the screen and disables the keyguard
     */
    @SuppressLint("InvalidWakeLockTag")
    public void wakeDevice() {
        // Acquired without a timeout, so it stays held until onDestroy releases it.
        fullWakeLock.acquire();

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();
    }

}
