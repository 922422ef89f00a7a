/*
 * Runs a live one-to-one session with the receiver account passed in the launching intent. Socket
 * event handlers move onto the UI thread and pass typing, chat and WebRTC signalling (offer,
 * answer, candidate, leave) to listeners that the fragments register through the setters. Outgoing
 * chat, typing and signalling from ChatLiveFragment come back through the implemented callbacks
 * and are emitted on the shared socket with sender and receiver ids. A two-page ViewPager holds
 * the chat page and the matching page, and handlers subscribed in onCreate are removed in
 * onDestroy.
 */
package welnera.mew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.adapter.MatchingViewPagerAdapter;
import welnera.mew.fragment.BaseFragment;
import welnera.mew.fragment.ChatLiveFragment;
import welnera.mew.fragment.MatchingFragment;
import welnera.mew.fragment.callback.OnRTCClientListener;
import welnera.mew.fragment.callback.OnRTCEmitDataListener;
import welnera.mew.fragment.callback.OnReceiverListener;
import welnera.mew.fragment.callback.OnSendClickListener;
import welnera.mew.fragment.callback.OnTypingCallBack;
import welnera.mew.fragment.callback.OnUserRematching;
import welnera.mew.model.Account;
import welnera.mew.model.Message;
import welnera.mew.utils.AppLog;

public class LiveRTCActivity extends BaseActivity implements OnSendClickListener, OnTypingCallBack,
        OnRTCEmitDataListener, OnUserRematching {

    @BindView(R.id.vpChatLive)
    ViewPager vpChatLive;
    @BindView(R.id.activity_live_rtc)
    RelativeLayout activityLiveRtc;

    private ChatLiveFragment chatLiveFragment;
    private MatchingFragment matchingFragment;

    /**
     * Order matters: index 0 is the chat page and index 1 the matching page, which the page
     * listener and the typing guards rely on.
     */
    private List<BaseFragment> fragments;
    private MatchingViewPagerAdapter matchingViewPagerAdapter;
    private Account accountReceiver;
    /**
     * Stays empty until onCreate reads the receiver. sendMessageClick treats empty as having no
     * partner, and messageProcess compares incoming senders against it.
     */
    private String currentReceiverID = "";
    /**
     * Set to true by the first back press and reset to false 2000 ms later by doubleClickToExit.
     */
    private Boolean doubleBackToExitPressedOnce;

    /**
     * Filled in by fragments through the setters below. Each handler checks for null, so events
     * that arrive before a listener is registered are dropped.
     */
    private OnReceiverListener onReceiverListener;
    private OnTypingCallBack onTypingReceiverCallBack;
    private OnRTCClientListener onRTCClientListener;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (chatLiveFragment == null) return;
            // Selecting page 1 makes the chat fragment leave, but only when it allows leaving. In
            // every other case, including landing on page 0, the pager is set back to the chat
            // page.
            if (chatLiveFragment.isCanLeaving() && position == 1) chatLiveFragment.doLeft();
            else vpChatLive.setCurrentItem(0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private Emitter.Listener typing = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The pager read and the fragment callback run on the UI thread through runOnUiThread,
            // while the log line below runs at once on the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The partner's typing indicator is passed on only while the chat page is
                    // shown.
                    if (vpChatLive.getCurrentItem() == 0) {
                        if (onTypingReceiverCallBack != null) onTypingReceiverCallBack.onTyping();
                    }
                }
            });
            AppLog.d(LiveRTCActivity.this, "typing");
        }
    };

    private Emitter.Listener stopTyping = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Mirrors the typing handler: a stop is passed on only while page 0 is
                    // current.
                    if (vpChatLive.getCurrentItem() == 0) {
                        if (onTypingReceiverCallBack != null)
                            onTypingReceiverCallBack.onStopTyping();
                    }
                }
            });
            AppLog.d(LiveRTCActivity.this, "stopTyping");
        }
    };

    private Emitter.Listener left = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Like the other handlers, left() runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    left();
                }
            });
        }
    };

    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // args is final so the posted runnable can capture the socket payload.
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
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d(LiveRTCActivity.this, "Offer Receiver Socket: " + args[0].toString());
                    SessionDescription sessionDescription = null;
                    try {
                        // The payload's string form must be JSON with an "offer" object holding
                        // "sdp". If parsing fails, the stack trace is printed and
                        // sessionDescription stays null, but it is still passed to onOffer.
                        JSONObject jsonObject = (new JSONObject(args[0].toString())).getJSONObject("offer");
                        sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, jsonObject.getString("sdp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (onRTCClientListener == null) return;
                    onRTCClientListener.onOffer(sessionDescription);
                }
            });
        }
    };

    private Emitter.Listener onAnswer = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d(LiveRTCActivity.this, "Answer Receiver Socket: " + args[0].toString());
                    SessionDescription sessionDescription = null;
                    try {
                        // Same shape as the offer handler, using the "answer" key and building an
                        // ANSWER description.
                        JSONObject jsonObject = (new JSONObject(args[0].toString())).getJSONObject("answer");
                        sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, jsonObject.getString("sdp"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (onRTCClientListener == null) return;
                    onRTCClientListener.onAnswer(sessionDescription);
                }
            });
        }
    };

    private Emitter.Listener onCandidate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.d(LiveRTCActivity.this, "Candidate Receiver Socket: " + args[0].toString());
                    try {
                        JSONObject jsonObject = (new JSONObject(args[0].toString())).getJSONObject("candidate");
                        // Builds the candidate from the sdpMid, sdpMLineIndex (an int) and
                        // candidate fields. Unlike offer and answer, a parse failure here skips
                        // the listener call entirely.
                        IceCandidate iceCandidate = new IceCandidate(jsonObject.getString("sdpMid"), jsonObject.getInt("sdpMLineIndex"), jsonObject.getString("candidate"));
                        if (onRTCClientListener == null) return;
                        onRTCClientListener.onCandidate(iceCandidate);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    private Emitter.Listener onLeave = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            // Logged on the calling thread, before the hop to the UI thread.
            AppLog.d(LiveRTCActivity.this, "Leave Receiver Socket");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onRTCClientListener == null) return;
                    onRTCClientListener.onLeave();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the title removal and
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_rtc);
        // Fills vpChatLive and activityLiveRtc from the layout that was just set, so it must
        // follow setContentView.
        ButterKnife.bind(this);

        chatLiveFragment = ChatLiveFragment.newInstance();
        // The activity registers itself as the fragment's sink for sends, typing, signalling and
        // rematching.
        chatLiveFragment.setOnSendClickListener(this);
        chatLiveFragment.setOnTypingCallBack(this);
        chatLiveFragment.setOnRTCEmitDataListener(this);
        chatLiveFragment.setOnUserRematching(this);
        doubleBackToExitPressedOnce = false;
        matchingFragment = MatchingFragment.newInstance();

        try {
            Bundle bundle = new Bundle();
            // If the intent has no extras or no receiver account, this throws. The catch then
            // clears accountReceiver and skips every socket subscription below, so no events
            // arrive and currentReceiverID stays empty.
            accountReceiver = getIntent().getExtras().getParcelable(ChatLiveFragment.ACCOUNT_RECEIVER);
            currentReceiverID = accountReceiver.getUser_id();
            bundle.putParcelable(ChatLiveFragment.ACCOUNT_RECEIVER, accountReceiver);
            chatLiveFragment.setArguments(bundle);

            // Subscriptions happen only after the receiver is known. onDestroy removes these same
            // listener instances.
            Application.getInstance().getSocketCommunication().on("offer", onOffer);
            Application.getInstance().getSocketCommunication().on("answer", onAnswer);
            Application.getInstance().getSocketCommunication().on("candidate", onCandidate);
            Application.getInstance().getSocketCommunication().on("leave", onLeave);
            Application.getInstance().getSocketCommunication().on("message", onMessage);
            Application.getInstance().getSocketCommunication().on("left", left);
            Application.getInstance().getSocketCommunication().on("typing", typing);
            Application.getInstance().getSocketCommunication().on("stop typing", stopTyping);
        } catch (Exception e) {
            // After a failure the pager is still built below, but with no receiver and no socket
            // events.
            accountReceiver = null;
            Toast.makeText(getApplicationContext(), R.string.some_thing_fucking_wrong, Toast.LENGTH_SHORT).show();
        }

        fragments = new ArrayList<>();
        fragments.add(chatLiveFragment);
        fragments.add(matchingFragment);

        matchingViewPagerAdapter = new MatchingViewPagerAdapter(getSupportFragmentManager(), fragments);
        vpChatLive.setAdapter(matchingViewPagerAdapter);
        vpChatLive.setOnPageChangeListener(onPageChangeListener);
        // The session always opens on the chat page.
        vpChatLive.setCurrentItem(0);

    }

    /**
     * Each setter replaces the previously registered listener, so only the last fragment to
     * register receives events.
     */
    public void setOnReceiverListener(OnReceiverListener listener) {
        this.onReceiverListener = listener;
    }

    public void setOnTypingReceiverCallBack(OnTypingCallBack callBack) {
        this.onTypingReceiverCallBack = callBack;
    }

    public void setOnRTCClientListener(OnRTCClientListener listener) {
        this.onRTCClientListener = listener;
    }

    /**
     * The partner's "left" event ends the same way as the "leave" signalling event, in
     * onRTCClientListener.onLeave.
     */
    public void left() {

        if (onRTCClientListener == null) return;
        onRTCClientListener.onLeave();
    }

    /**
     * Called on the UI thread from onMessage. It turns the first socket argument into a Message
     * with Gson, and does nothing when no receiver listener is set.
     */
    private void messageProcess(Object... args) {
        if (onReceiverListener == null) return;
        try {
            String jsonData = args[0].toString();

            Gson gson = new Gson();
            Message message = gson.fromJson(jsonData, Message.class);

            // Only deliver messages coming from the current chat partner
            if (currentReceiverID.equals(message.getSender())) {
                onReceiverListener.onReceiver(message);
            }

        } catch (Exception e) {
            // Malformed payloads that make Gson throw are logged here and the message is dropped.
            AppLog.e(this, e.toString());
        }
    }

    @Override
    public void onSendClick(Message message) {
        sendMessageClick(message);
    }

    private void sendMessageClick(Message message) {
        // Only type "1" messages with blank text are dropped; other types pass even when empty.
        // For example, "   " with type "1" returns here, while "" with type "2" goes on.
        if (message.getMessage().trim().equals("") && message.getType().equals("1")) {
            return;
        }
        // Nothing is sent before a partner id is known.
        if (currentReceiverID.equals("")) {
            return;
        }
        sendMessage(message.getMessage().trim(), message.getType());
    }

    public void sendMessage(String content, final String type) {
        // When the socket is missing or disconnected, the message is dropped without queuing.
        if (Application.getInstance().getSocketCommunication() == null) return;
        if (!Application.getInstance().getSocketCommunication().connected()) {
            return;
        }
        content = content.trim();
        JSONObject data = new JSONObject();
        try {
            // Emits {"sender": own id, "receiver": partner id, "message": trimmed text, "type":
            // type} under the "message" event.
            data.put("sender", Application.getInstance().getAccountUser().getUser_id())
                    .put("receiver", currentReceiverID)
                    .put("message", content)
                    .put("type", type);
            Application.getInstance().getSocketCommunication().emit("message", data);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onTyping() {
        // Sends only sender and receiver ids. The socket is checked for null here, not for being
        // connected.
        JSONObject data = new JSONObject();
        try {
            data.put("sender", Application.getInstance().getAccountUser().getUser_id());
            data.put("receiver", currentReceiverID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Application.getInstance().getSocketCommunication() == null) return;
        Application.getInstance().getSocketCommunication().emit("typing", data);
    }

    @Override
    public void onStopTyping() {
        // Same payload as onTyping, emitted under the "stop typing" event.
        JSONObject data = new JSONObject();
        try {
            data.put("sender", Application.getInstance().getAccountUser().getUser_id());
            data.put("receiver", currentReceiverID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Application.getInstance().getSocketCommunication().emit("stop typing", data);
    }

    @Override
    public void onSendData(String event, JSONObject data) {
        // Relays signalling payloads built by the fragment under the event name it chooses; they
        // are dropped while disconnected.
        if (!Application.getInstance().getSocketCommunication().connected()) return;
        Application.getInstance().getSocketCommunication().emit(event, data);
        AppLog.d(this, "Send: " + event + " - " + data.toString());
    }

    @Override
    public void onRematching() {
        // Tells the partner with a bare "left" event when connected, then returns RESULT_OK to the
        // caller and finishes.
        if (Application.getInstance().getSocketCommunication() != null && Application.getInstance().getSocketCommunication().connected())
            Application.getInstance().getSocketCommunication().emit("left");
        // Moving to page 1 goes through onPageSelected, which may call doLeft on the chat fragment
        // before finish.
        vpChatLive.setCurrentItem(1);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBackpressedProcess();
    }

    private void onBackpressedProcess() {
        // The current fragment gets the first chance to consume back.
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.onBackPress()) return;
        // With an empty back stack, back is ignored unless the chat fragment allows leaving.
        // Leaving then needs a second press within the reset window.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {

            if (!chatLiveFragment.isCanLeaving()) return;
            doubleClickToExit();
        } else super.onBackPressed();
    }

    private void doubleClickToExit() {

        // A second press while the flag is set asks the chat fragment to leave instead of
        // finishing directly. For example, presses at 0 s and 1.5 s leave, while a press at 2.5 s
        // counts as a first press again.
        if (doubleBackToExitPressedOnce) {
            chatLiveFragment.doLeft();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.back_out_room, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Once the field is null, onPageSelected ignores any page event that comes in late.
        chatLiveFragment = null;
        if (Application.getInstance().getSocketCommunication() != null) {
            // Each off call passes the same listener instance that was registered in onCreate.
            Application.getInstance().getSocketCommunication().off("offer", onOffer);
            Application.getInstance().getSocketCommunication().off("answer", onAnswer);
            Application.getInstance().getSocketCommunication().off("candidate", onCandidate);
            Application.getInstance().getSocketCommunication().off("leave", onLeave);
            Application.getInstance().getSocketCommunication().off("message", onMessage);
            Application.getInstance().getSocketCommunication().off("left", left);
            Application.getInstance().getSocketCommunication().off("typing", typing);
            Application.getInstance().getSocketCommunication().off("stop typing", stopTyping);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the application's current activity on every resume.
        Application.getInstance().setMainActivity(this);
    }

    @Override
    protected void onStop() {
        // Each stop, such as the app going to the background, makes the chat fragment leave the
        // session.
        if (chatLiveFragment != null) chatLiveFragment.doLeft();
        super.onStop();
    }
}
