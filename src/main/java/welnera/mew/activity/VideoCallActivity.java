/*
 * Runs a video call screen. It shows one VideoCallFragment, filled with the receiver account and
 * caller flag taken from the launch intent, and links that fragment to the app's shared socket.
 * Incoming offer, answer, candidate, message and typing events are parsed and passed on the UI
 * thread to the listeners the fragment registers through the setters. Outgoing chat, typing and
 * signaling data from the fragment go out on the same socket. onCreate registers the socket
 * handlers; onDestroy removes them, sends a call-end event when a receiver is known and clears the
 * in-call flag. Leaving takes two back presses within two seconds.
 */
package welnera.mew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.fragment.BaseFragment;
import welnera.mew.fragment.VideoCallFragment;
import welnera.mew.fragment.callback.OnRTCClientListener;
import welnera.mew.fragment.callback.OnRTCEmitDataListener;
import welnera.mew.fragment.callback.OnReceiverListener;
import welnera.mew.fragment.callback.OnSendClickListener;
import welnera.mew.fragment.callback.OnTypingCallBack;
import welnera.mew.fragment.callback.OnUserRematching;
import welnera.mew.model.Account;
import welnera.mew.model.Message;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.Utils;

public class VideoCallActivity extends BaseActivity implements OnSendClickListener,
        OnTypingCallBack, OnRTCEmitDataListener, OnUserRematching {

    /**
     * Set by the fragment and given parsed offers, answers and ICE candidates. The signaling
     * handlers call it without a null check, so it must be set before signaling starts.
     */
    private OnRTCClientListener onRTCClientListener;
    /**
     * Receives chat messages; while it is null, incoming messages are dropped.
     */
    private OnReceiverListener onReceiverListener;
    /**
     * Typing notices are forwarded only when this is set and the call fragment is both current and
     * added.
     */
    private OnTypingCallBack onTypingReceiverCallBack;
    /**
     * User id of the other party. Incoming messages from any other sender are ignored, and
     * outgoing messages and typing events are addressed to this id.
     */
    private String currentReceiverID;
    private VideoCallFragment videoCallFragment;
    private Account accountReceiver;
    /**
     * Stays true for two seconds after the first back press; a second press in that window ends
     * the call.
     */
    private Boolean doubleBackToExitPressedOnce;
    /**
     * Socket callbacks can arrive off the main thread, so fragment state is touched only inside
     * runOnUiThread.
     */
    private Emitter.Listener typing = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentFragment() instanceof VideoCallFragment && videoCallFragment
                            .isAdded() && onTypingReceiverCallBack != null) {
                        onTypingReceiverCallBack.onTyping();
                    }
                }
            });
            AppLog.d(VideoCallActivity.this, "typing");
        }
    };
    private Emitter.Listener stopTyping = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentFragment() instanceof VideoCallFragment && videoCallFragment
                            .isAdded() && onTypingReceiverCallBack != null) {
                        onTypingReceiverCallBack.onStopTyping();
                    }
                }
            });
            AppLog.d(VideoCallActivity.this, "stopTyping");

        }
    };
    private Emitter.Listener left = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    /**
     * The raw event arguments are handed unchanged to messageProcess on the UI thread.
     */
    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageProcess(args);
                }
            });
        }
    };

    private Emitter.Listener onOffer = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d(VideoCallActivity.this, "Offer Receiver Socket: " + args[0]
                            .toString());
                    JSONObject data;
                    SessionDescription sessionDescription = null;
                    try {
                        // Expects a payload shaped like {"offer":{"sdp":...}}; only the sdp string
                        // is read, and it is typed as OFFER.
                        data = new JSONObject(args[0].toString());
                        JSONObject object = data.getJSONObject("offer");
                        sessionDescription = new SessionDescription(SessionDescription.Type
                                .OFFER, object
                                .getString("sdp"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    onRTCClientListener.onOffer(sessionDescription);
                }
            });
        }
    };

    private Emitter.Listener onAnswer = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    AppLog.d(VideoCallActivity.this, "Answer Receiver Socket: " + args[0]
                            .toString());
                    JSONObject data;
                    SessionDescription sessionDescription = null;
                    try {
                        data = new JSONObject(args[0].toString());
                        // Same shape as the offer, but read from the "answer" key and typed as
                        // ANSWER.
                        JSONObject object = data.getJSONObject("answer");
                        sessionDescription = new SessionDescription(SessionDescription.Type
                                .ANSWER, object
                                .getString("sdp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onRTCClientListener.onAnswer(sessionDescription);
                }
            });
        }
    };

    private Emitter.Listener onCandidate = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d(VideoCallActivity.this, "Candidate Receiver Socket: " + args[0]
                            .toString());
                    JSONObject data;
                    try {
                        data = new JSONObject(args[0].toString());
                        JSONObject candidateObj = data.getJSONObject("candidate");
                        // Reads sdpMid, sdpMLineIndex and candidate from the "candidate" object;
                        // if parsing fails, nothing is forwarded.
                        IceCandidate candidate = new IceCandidate(candidateObj.getString(
                                "sdpMid"), candidateObj.getInt("sdpMLineIndex"),
                                candidateObj.getString("candidate"));
                        onRTCClientListener.onCandidate(candidate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    };

    private Emitter.Listener onLeave = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            AppLog.d(VideoCallActivity.this, "Leave Receiver Socket");
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView. The flags let the call
        // screen show over the lock screen, wake the device and keep the screen on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager
                .LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams
                .FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call);

        videoCallFragment = VideoCallFragment.newInstance();
        // Wires the fragment's callbacks to this activity before the fragment is added, so they
        // are in place once it starts.
        videoCallFragment.setOnSendClickListener(this);
        videoCallFragment.setOnTypingCallBack(this);
        videoCallFragment.setOnRTCEmitDataListener(this);
        videoCallFragment.setOnUserRematching(this);
        // Registers this activity app-wide; onDestroy clears it again.
        Application.getInstance().setMainActivity(this);
        doubleBackToExitPressedOnce = false;
        try {
            Bundle data = new Bundle();
            // The intent must carry ACCOUNT_RECEIVER. If the extras or the account are missing,
            // the exception lands in the catch, which sets accountReceiver to null so that
            // onDestroy sends no call-end event.
            accountReceiver = getIntent().getExtras().getParcelable(VideoCallFragment
                    .ACCOUNT_RECEIVER);
            currentReceiverID = accountReceiver.getUser_id();
            data.putParcelable(VideoCallFragment.ACCOUNT_RECEIVER, accountReceiver);
            data.putBoolean(VideoCallFragment.IS_CALLER, getIntent().getExtras().getBoolean
                    (VideoCallFragment.IS_CALLER));
            videoCallFragment.setArguments(data);
            addFragmentNonBackStack(videoCallFragment, true);
            // Without a socket the fragment is still shown, but no socket handlers are registered.
            if (Application.getInstance().getSocketCommunication() == null) {
                Toast.makeText(getApplicationContext(), R.string.restart_mewmew, Toast
                        .LENGTH_SHORT).show();
                return;
            }
            // Each handler registered here is removed in onDestroy using the same listener
            // instance, which off needs in order to find it.
            Application.getInstance().getSocketCommunication().on("offer", onOffer);
            Application.getInstance().getSocketCommunication().on("answer", onAnswer);
            Application.getInstance().getSocketCommunication().on("candidate", onCandidate);
            Application.getInstance().getSocketCommunication().on("end call", onLeave);
            Application.getInstance().getSocketCommunication().on("message", onMessage);
            Application.getInstance().getSocketCommunication().on("left", left);
            Application.getInstance().getSocketCommunication().on("typing", typing);
            Application.getInstance().getSocketCommunication().on("stop typing", stopTyping);
        } catch (Exception e) {
            accountReceiver = null;
            Toast.makeText(getApplicationContext(), R.string.some_thing_fucking_wrong, Toast
                    .LENGTH_SHORT).show();
        }
    }

    public void setOnReceiverListener(OnReceiverListener onReceiverListener) {
        this.onReceiverListener = onReceiverListener;
    }

    public void setOnTypingReceiverCallBack(OnTypingCallBack onTypingCallBack) {
        this.onTypingReceiverCallBack = onTypingCallBack;
    }

    public void setOnRTCClientListener(OnRTCClientListener onRTCClientListener) {
        this.onRTCClientListener = onRTCClientListener;
    }

    public void left() {
        finish();
    }

    /**
     * Parses the first argument into a Message with Gson and forwards it only when its sender
     * equals currentReceiverID. Any parse error is logged and swallowed.
     */
    private void messageProcess (Object... args) {
        if (onReceiverListener == null)
            return;
        try {
            String data = args[0].toString();
            Gson gson = new Gson();
            Message message = gson.fromJson(data, Message.class);
            if (currentReceiverID.equals(message.getSender())) {
                onReceiverListener.onReceiver(message);
            } else {
                AppLog.d(this, "Éo phải thằng này");
            }
        } catch (Exception e) {
            AppLog.e(this, e.toString());
        }
    }

    @Override
    public void onSendClick(Message message) {
        sendMessageClick(message);
    }

    private void sendMessageClick(Message message) {
        // A blank message of type "1" is dropped, while other types pass even when blank. For
        // example, "  " with type "1" returns here, but "  " with type "2" is sent as "".
        if (message.getMessage().trim().equals("") && message.getType().equals("1")) {
            return;
        }
        // Nothing is sent while the receiver id is the empty string.
        if (this.currentReceiverID.equals("")) {
            return;
        }
        sendMessage(message.getMessage().trim(), message.getType());
    }

    /**
     * Returns silently when the socket is not connected. The payload carries the sender id,
     * receiver id, trimmed text and type.
     */
    public void sendMessage(String message, String type) {
        if (!Application.getInstance().getSocketCommunication().connected()) {
            return;
        }
        String msg = message.trim();

        JSONObject object = new JSONObject();
        try {
            object.put("sender", Application.getInstance().getAccountUser().getUser_id())
                    .put("receiver", currentReceiverID).put("message", msg)
                    .put("type", type);
            Application.getInstance().getSocketCommunication().emit("message", object);
        } catch (JSONException e) {
        }
    }


    @Override
    public void onTyping() {
        // Typing and stop-typing events carry only the sender and receiver ids.
        JSONObject object = new JSONObject();
        try {
            object.put("sender", Application.getInstance().getAccountUser().getUser_id());
            object.put("receiver", this.currentReceiverID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Application.getInstance().getSocketCommunication().emit("typing", object);
    }

    @Override
    public void onStopTyping() {
        JSONObject object = new JSONObject();
        try {
            object.put("sender", Application.getInstance().getAccountUser().getUser_id());
            object.put("receiver", this.currentReceiverID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Application.getInstance().getSocketCommunication().emit("stop typing", object);
    }

    @Override
    public void onSendData(String eventName, JSONObject data) {
        if (!Application.getInstance().getSocketCommunication().connected())
            return;
        Application.getInstance().getSocketCommunication().emit(eventName, data);
        AppLog.d(this, "Send: " + eventName + " - " + data.toString());
    }

    @Override
    public void onRematching() {
        // Rematching only finishes the activity; all teardown happens in onDestroy.
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackpressedProcess();
    }

    private void onBackpressedProcess() {
        BaseFragment currentFragment = getCurrentFragment();
        // The current fragment gets the first chance to consume the back press.
        if (currentFragment != null && currentFragment.onBackPress()) {
            return;
        }

        // With no back-stack entries, back does not close the screen directly but goes through the
        // two-press exit.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            doubleClickToExit();
        } else {
            super.onBackPressed();
        }
    }

    private void doubleClickToExit() {
        // A second press inside the window asks the fragment to leave instead of finishing here.
        if (doubleBackToExitPressedOnce) {
            videoCallFragment.doLeft();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.end_call, Toast.LENGTH_SHORT).show();
        // The flag resets after 2000 ms. For example, a press at 0 ms shows the toast, a press at
        // 1500 ms ends the call, and a press at 2500 ms would only show the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000L);
    }

    @Override
    protected void onDestroy() {
        videoCallFragment = null;
        Application.getInstance().setInCall(false);
        if (Application.getInstance().getSocketCommunication() != null) {
            if (accountReceiver != null) {
                // Notifies the receiver through a "call" event built by Utils.responseCaller with
                // 0 and the call_end text. This is skipped when the receiver account was never
                // read.
                Application.getInstance().getSocketCommunication().emit
                        ("call", Utils.responseCaller(
                                Application.getInstance().getAccountUser().getUser_id(),
                                accountReceiver.getUser_id(), 0, Application
                                        .getInstance().getAccountUser(), getString(R.string.call_end)));
            }
            // Removes the handlers so later socket events no longer reach this destroyed activity.
            Application.getInstance().getSocketCommunication().off("offer", onOffer);
            Application.getInstance().getSocketCommunication().off("answer", onAnswer);
            Application.getInstance().getSocketCommunication().off("candidate", onCandidate);
            Application.getInstance().getSocketCommunication().off("end call", onLeave);
            Application.getInstance().getSocketCommunication().off("message", onMessage);
            Application.getInstance().getSocketCommunication().off("left", left);
            Application.getInstance().getSocketCommunication().off("typing", typing);
            Application.getInstance().getSocketCommunication().off("stop typing", stopTyping);

        }
        // Clears the app-wide reference set in onCreate.
        Application.getInstance().setMainActivity(null);
        super.onDestroy();
    }
}
