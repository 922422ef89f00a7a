/*
 * Runs one video session with a matched partner inside LiveRTCActivity. On view creation it reads
 * the partner's Account from the arguments and fills the partner card and the chat list. It
 * registers itself with the host for incoming chat, typing and signalling, and builds a peer
 * connection that renders the local camera and the remote stream, or a muted fetched video for a
 * bot. Offers, answers, candidates, leave notices and friend actions go out as JSON through
 * onRTCEmitDataListener; chat, buzzes and the ready marker go through onSendClickListener. Most
 * callbacks check isAdded or a nulled peerConnectionClient, because replies can arrive after the
 * session has closed.
 */
package welnera.mew.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.CommunicationActivity;
import welnera.mew.activity.LiveRTCActivity;
import welnera.mew.adapter.FriendAdapter;
import welnera.mew.adapter.KeyboardEmotionAdapter;
import welnera.mew.adapter.MessageRecycleViewAdapter;
import welnera.mew.fragment.callback.OnRTCClientListener;
import welnera.mew.fragment.callback.OnRTCEmitDataListener;
import welnera.mew.fragment.callback.OnReceiverListener;
import welnera.mew.fragment.callback.OnSendClickListener;
import welnera.mew.fragment.callback.OnTypingCallBack;
import welnera.mew.fragment.callback.OnUserRematching;
import welnera.mew.model.Account;
import welnera.mew.model.Friend;
import welnera.mew.model.Message;
import welnera.mew.request.BOTRequestManager;
import welnera.mew.request.FriendRequestManager;
import welnera.mew.request.callback.OnAddFriendCallBack;
import welnera.mew.request.callback.OnBOTVodResponse;
import welnera.mew.request.callback.OnFriendActionListener;
import welnera.mew.request.callback.OnFriendResult;
import welnera.mew.request.callback.StringCallBack;
import welnera.mew.table.FriendTable;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.MessageUtils;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.SmileUtils;
import welnera.mew.utils.Utils;
import welnera.mew.webrtc.PeerConnectionClient;
import welnera.mew.webrtc.PercentFrameLayout;
import welnera.mew.webrtc.callback.OnPeerConnectionCreated;

/**
 * The live session with a matched stranger, page 0 of LiveRTCActivity. Sibling of VideoCallFragment:
 * same signalling payloads, renderer setup, 5 s leave gate and end path (close, then
 * onPeerConnectionClosed, then onRematching).
 */
public class ChatLiveFragment extends BaseFragment implements TextView.OnEditorActionListener, OnReceiverListener,
        OnTypingCallBack, OnPeerConnectionCreated, OnRTCClientListener {

    /**
     * Key for the partner Account parcel. newInstance puts an empty Bundle, so the caller adds the
     * Account under this key before the view is created; initDataView reads it without a null
     * check.
     */
    public static String ACCOUNT_RECEIVER = "account_receiver";
    /**
     * Length of the leave gate in ms; see leavingRoom and leavingCountDown.
     */
    private static final int LEAVING_INTERVAL = 5 * 1000;
    /**
     * Duration of one heart's rise and fade, in ms.
     */
    private static final int HEART_DURATION = 2000;

    @BindView(R.id.ivBuzz)
    ImageView ivBuzz;
    @BindView(R.id.tvTyping)
    TextView tvTyping;
    @BindView(R.id.sfRemoteVideoRender)
    SurfaceViewRenderer sfRemoteVideoRender;
    @BindView(R.id.sfLocalVideoRender)
    SurfaceViewRenderer sfLocalVideoRender;
    @BindView(R.id.pfLocalVideoLayout)
    PercentFrameLayout pfLocalVideoLayout;
    @BindView(R.id.pfRemoteVideoLayout)
    PercentFrameLayout pfRemoteVideoLayout;
    @BindView(R.id.rlVideoViewMain)
    RelativeLayout rlVideoViewMain;
    @BindView(R.id.centerPoint)
    View centerPoint;
    @BindView(R.id.rcChat)
    RecyclerView rcChat;
    @BindView(R.id.edSenderChat)
    EditText edSenderChat;
    @BindView(R.id.btnGift)
    TextView btnGift;
    @BindView(R.id.btnSend)
    TextView btnSend;
    @BindView(R.id.lnChat)
    LinearLayout lnChat;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.ivAvatar)
    CircularImageView ivAvatar;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.lnUser)
    LinearLayout lnUser;
    @BindView(R.id.chatBox)
    RelativeLayout chatBox;
    /**
     * Twenty heart views, gathered into hearts and reused by flyHeart.
     */
    @BindView(R.id.fuckingHeart0)
    ImageView fuckingHeart0;
    @BindView(R.id.fuckingHeart1)
    ImageView fuckingHeart1;
    @BindView(R.id.fuckingHeart2)
    ImageView fuckingHeart2;
    @BindView(R.id.fuckingHeart3)
    ImageView fuckingHeart3;
    @BindView(R.id.fuckingHeart4)
    ImageView fuckingHeart4;
    @BindView(R.id.fuckingHeart5)
    ImageView fuckingHeart5;
    @BindView(R.id.fuckingHeart6)
    ImageView fuckingHeart6;
    @BindView(R.id.fuckingHeart7)
    ImageView fuckingHeart7;
    @BindView(R.id.fuckingHeart8)
    ImageView fuckingHeart8;
    @BindView(R.id.fuckingHeart9)
    ImageView fuckingHeart9;
    @BindView(R.id.fuckingHeart10)
    ImageView fuckingHeart10;
    @BindView(R.id.fuckingHeart11)
    ImageView fuckingHeart11;
    @BindView(R.id.fuckingHeart12)
    ImageView fuckingHeart12;
    @BindView(R.id.fuckingHeart13)
    ImageView fuckingHeart13;
    @BindView(R.id.fuckingHeart14)
    ImageView fuckingHeart14;
    @BindView(R.id.fuckingHeart15)
    ImageView fuckingHeart15;
    @BindView(R.id.fuckingHeart16)
    ImageView fuckingHeart16;
    @BindView(R.id.fuckingHeart17)
    ImageView fuckingHeart17;
    @BindView(R.id.fuckingHeart18)
    ImageView fuckingHeart18;
    @BindView(R.id.fuckingHeart19)
    ImageView fuckingHeart19;
    @BindView(R.id.rdMainBodyHeart)
    RelativeLayout rdMainBodyHeart;
    @BindView(R.id.btnLike)
    ImageView btnLike;
    @BindView(R.id.btnAddFriend)
    CircularImageView btnAddFriend;
    @BindView(R.id.addFriendProgressbar)
    ProgressBar addFriendProgressbar;
    @BindView(R.id.ivSwipe)
    ImageView ivSwipe;
    @BindView(R.id.btnEmotion)
    ImageView btnEmotion;
    @BindView(R.id.tabEditTextChatBox)
    RelativeLayout tabEditTextChatBox;
    @BindView(R.id.ivRemoteAvatar)
    ImageView ivRemoteAvatar;
    @BindView(R.id.tvConnecting)
    TextView tvConnecting;
    @BindView(R.id.rlMatchingConnecting)
    RelativeLayout rlMatchingConnecting;
    @BindView(R.id.btnReport)
    ImageView btnReport;

    /**
     * Set by the host. Chat, buzzes and the ready marker leave through this; onPeerCreated and
     * onSendClicked do nothing while it is null.
     */
    private OnSendClickListener onSendClickListener;
    private OnTypingCallBack onTypingCallBack;
    /**
     * Carries signalling, leave notices and friend actions. It is null-checked at most call sites,
     * while in doLeft a null is caught and disconnect still runs.
     */
    private OnRTCEmitDataListener onRTCEmitDataListener;
    /**
     * Called once the peer connection reports closed, to start the next match.
     */
    private OnUserRematching onUserRematching;
    /**
     * Set to null by disconnect; after that, offers, answers, candidates and makeACall are all
     * dropped.
     */
    private PeerConnectionClient peerConnectionClient;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Holds only the remote renderer, in the list form that createPeerConnection takes.
     */
    private final List<VideoRenderer.Callbacks> remoteRenderers = new ArrayList<>();
    private EglBase rootEglBase;
    private Handler handler;
    private Account accountRemote;
    private String idReceiver;
    // What this side's ready marker said: "1" if it made the offer, "0" if not, null before sending.
    private String readySent;
    /**
     * iceConnected picks the video layout. isMakeCall marks this side as the offerer, so its local
     * SDP goes out as an offer. isDisconnecting makes disconnect and doLeft run once. isLeaving
     * remembers a leave asked for inside the gate, and isCanLeaving opens the gate.
     * friendRequested blocks repeat add-friend requests.
     */
    private boolean iceConnected, isMakeCall, isDisconnecting, isLeaving, isCanLeaving, friendRequested;
    private List<Message> messages;
    private MessageRecycleViewAdapter messageRecycleViewAdapter;
    private LinearLayoutManager layoutManager;
    private MediaPlayer buzzMediaPlayer;
    private Animation buzzAnimation;
    private Animation buzzImageShow;
    private Vibrator vibrator;
    /**
     * Pool of the 20 heart views, reused in turn; heartIndex counts taps and picks the next one.
     */
    private ImageView[] hearts;
    private int heartIndex;
    /**
     * Built on the first emoji tap and reused afterwards.
     */
    private PopupWindow emotionPopup;

    public static ChatLiveFragment newInstance() {
        ChatLiveFragment fragment = new ChatLiveFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    public void setOnTypingCallBack(OnTypingCallBack onTypingCallBack) {
        this.onTypingCallBack = onTypingCallBack;
    }

    public void setOnRTCEmitDataListener(OnRTCEmitDataListener onRTCEmitDataListener) {
        this.onRTCEmitDataListener = onRTCEmitDataListener;
    }

    public void setOnUserRematching(OnUserRematching onUserRematching) {
        this.onUserRematching = onUserRematching;
    }

    /**
     * True once the gate has passed with no leave waiting.
     */
    public boolean isCanLeaving() {
        return isCanLeaving;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_live, container, false);
        // Binds the @BindView fields and the @OnClick handler to this view; everything in
        // onViewCreated needs them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initDataView runs first because it sets accountRemote and idReceiver, which
        // initRTCPeerToPeer reads.
        initDataView();
        initRTCPeerToPeer();
    }

    private void initDataView() {
        accountRemote = getArguments().getParcelable(ACCOUNT_RECEIVER);
        idReceiver = accountRemote.getUser_id();
        // Created on the thread running onViewCreated; callbacks from other threads post their UI
        // work through it.
        handler = new Handler();
        buzzMediaPlayer = MediaPlayer.create(getContext(), R.raw.buzz);
        buzzAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_buzz);
        buzzImageShow = AnimationUtils.loadAnimation(getContext(), R.anim.animation_scale_mew_buzz);
        // Shows and hides the buzz image around each shake.
        buzzAnimation.setAnimationListener(buzzAnimationListener);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        hearts = new ImageView[]{fuckingHeart0, fuckingHeart1, fuckingHeart2, fuckingHeart3, fuckingHeart4, fuckingHeart5,
                fuckingHeart6, fuckingHeart7, fuckingHeart8, fuckingHeart9, fuckingHeart10, fuckingHeart11, fuckingHeart12,
                fuckingHeart13, fuckingHeart14, fuckingHeart15, fuckingHeart16, fuckingHeart17, fuckingHeart18, fuckingHeart19};
        // Partner card and the connecting overlay.
        PicassoUtils.with(getContext(), Utils.getAvatarAccountNormal(accountRemote), R.drawable.icon_thumb_empty,
                R.drawable.icon_thumb_empty, ivAvatar);
        PicassoUtils.with(getContext(), Utils.getAvatarAccountNormal(accountRemote), R.drawable.icon_thumb_empty,
                R.drawable.icon_thumb_empty, ivRemoteAvatar);
        tvName.setText(accountRemote.getName());
        Application.getInstance().setTextLocationData(accountRemote, tvLocation);
        rlMatchingConnecting.setVisibility(View.VISIBLE);
        // Chat list over the video.
        messages = new ArrayList<>();
        // overVideo true gives translucent bubbles over the call.
        messageRecycleViewAdapter = new MessageRecycleViewAdapter(messages,
                Utils.getAvatarAccountSmall(Application.getInstance().getAccountUser()),
                Utils.getAvatarAccountSmall(accountRemote), true);
        rcChat.setAdapter(messageRecycleViewAdapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Rows fill from the bottom, as in a chat.
        layoutManager.setStackFromEnd(true);
        rcChat.setLayoutManager(layoutManager);
        edSenderChat.setOnEditorActionListener(this);
        edSenderChat.addTextChangedListener(onTextChangeListener);
        tvTyping.setVisibility(View.GONE);
        // Nothing else registers these with the host.
        LiveRTCActivity liveRTCActivity = (LiveRTCActivity) getActivity();
        // The host must be a LiveRTCActivity, or the cast just made throws ClassCastException.
        liveRTCActivity.setOnReceiverListener(this);
        liveRTCActivity.setOnTypingReceiverCallBack(this);
        liveRTCActivity.setOnRTCClientListener(this);
        // Only a stranger (relationship 0) can be added; findFriendRelationship answers off the main thread.
        FriendRequestManager.getManager().findFriendRelationship(idReceiver, new OnFriendResult() {
            @Override
            public void onResult(final int typeFriend) {
                // Posted to handler and checked with isAdded, since the answer may come after the
                // fragment is gone; relationship 0 keeps the button.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && typeFriend != 0) btnAddFriend.setVisibility(View.GONE);
                    }
                });
            }
        });
        isCanLeaving = false;
        // Starts the gate: 5 s from now, leavingCountDown either performs a leave that waited or
        // opens the gate.
        handler.postDelayed(leavingCountDown, LEAVING_INTERVAL);
    }

    private void initRTCPeerToPeer() {
        // One EGL context, shared by both renderers and the peer connection and released in
        // onDestroy.
        rootEglBase = EglBase.create();
        sfLocalVideoRender.init(rootEglBase.getEglBaseContext(), null);
        sfRemoteVideoRender.init(rootEglBase.getEglBaseContext(), null);
        // The local surface is drawn above the remote one, so the corner box stays visible once
        // connected.
        sfLocalVideoRender.setZOrderMediaOverlay(true);
        sfLocalVideoRender.setEnableHardwareScaler(true);
        sfRemoteVideoRender.setEnableHardwareScaler(true);
        // Lays out for the state before connection, since iceConnected is still false.
        updateVideoView();
        PeerConnectionClient.DataChannelParameters dataChannelParameters = new PeerConnectionClient.DataChannelParameters
                (true, -1, -1, "", false, -1);
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters
                (true, false, false,
                        1280, 720, 30, 0, "VP8",
                        true, false, 0, "OPUS", false,
                        false, false, false,
                        false, false, false,
                        dataChannelParameters);
        remoteRenderers.add(sfRemoteVideoRender);
        peerConnectionClient = PeerConnectionClient.getInstance();
        // events receives the client's SDP, ICE and connection-state reports.
        peerConnectionClient.createPeerConnectionFactory(getContext(), peerConnectionParameters, events);
        // onPeerCreated sends the ready marker once the connection exists.
        peerConnectionClient.setOnPeerConnectionCreated(this);
        // A bot partner (type "2") plays a fetched video instead of a remote stream.
        if ("2".equals(accountRemote.getType())) {
            videoView.setVisibility(View.VISIBLE);
            sfRemoteVideoRender.setVisibility(View.INVISIBLE);
            BOTRequestManager.getVodBOT(idReceiver, onBOTVodResponse);
        }
        // No capturer is made when video is off, and a null from createVideoCapturer means no
        // local video.
        peerConnectionClient.createPeerConnection(rootEglBase.getEglBaseContext(), sfLocalVideoRender, remoteRenderers,
                peerConnectionParameters.videoCallEnabled ? createVideoCapturer() : null);
    }

    /**
     * Front-facing cameras first, then any other; null (no local video) without a camera.
     */
    private VideoCapturer createVideoCapturer() {
        // Camera2 where the device supports it, Camera1 otherwise.
        CameraEnumerator enumerator = Camera2Enumerator.isSupported(getContext()) ?
                new Camera2Enumerator(getContext()) : new Camera1Enumerator(true);
        // The first pass looks for front cameras and the second for the rest; the first non-null
        // capturer wins. A phone with only a back camera finds nothing in pass one and gets the
        // back camera in pass two.
        for (boolean front : new boolean[]{true, false}) {
            for (String deviceName : enumerator.getDeviceNames()) {
                if (enumerator.isFrontFacing(deviceName) != front) continue;
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) return videoCapturer;
            }
        }
        // Reached only when both passes fail, including on a device with no cameras.
        Toast.makeText(getContext(), R.string.fail_to_open_camera, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Remote fills the layout; local fills it while connecting and sits in a 25% corner box once connected.
     */
    private void updateVideoView() {
        pfRemoteVideoLayout.setPosition(0, 0, 100, 100);
        sfRemoteVideoRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        // Remote video is shown as sent, while the local preview is mirrored like a selfie.
        sfRemoteVideoRender.setMirror(false);
        if (iceConnected) {
            // The box starts 72% across and 10% down, so at 25% size it ends at 97% and 35%.
            pfLocalVideoLayout.setPosition(72, 10, 25, 25);
            sfLocalVideoRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            pfLocalVideoLayout.setPosition(0, 0, 100, 100);
            sfLocalVideoRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
        sfLocalVideoRender.setMirror(true);
        // requestLayout applies the new positions and scaling.
        sfLocalVideoRender.requestLayout();
        sfRemoteVideoRender.requestLayout();
    }

    private OnBOTVodResponse onBOTVodResponse = new OnBOTVodResponse() {
        @Override
        public void onFail() {
            // With no bot video there is no partner to watch, so the session leaves, still subject
            // to the gate.
            leavingRoom();
        }

        @Override
        public void onResult(String url) {
            // The reply may arrive after the fragment is detached.
            if (isAdded()) iniVOD(url);
        }
    };

    /**
     * The bot video counts as connected; it plays muted and its end or error leaves the session.
     */
    private void iniVOD(String url) {
        iceConnected = true;
        rlMatchingConnecting.setVisibility(View.GONE);
        updateVideoView();
        videoView.setVideoURI(Uri.parse(url));
        // No playback controls over the call view.
        videoView.setMediaController(null);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Muted; the bot is only seen.
                mp.setVolume(0f, 0f);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion and error may both call leavingRoom; doLeft and disconnect return
                // early after the first run.
                leavingRoom();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                leavingRoom();
                return false;
            }
        });
    }

    /**
     * Within the first 5 s a leave is only remembered; leavingCountDown performs it.
     */
    private void leavingRoom() {
        // For example, a leave at 2 s only sets isLeaving, and leavingCountDown performs it at 5
        // s; a leave at 7 s calls doLeft at once.
        if (isCanLeaving) {
            doLeft();
        } else {
            isLeaving = true;
        }
    }

    private Runnable leavingCountDown = new Runnable() {
        @Override
        public void run() {
            // The only place isCanLeaving turns true, so when a leave is waiting at 5 s it goes
            // through and the gate itself stays shut.
            if (isLeaving) {
                doLeft();
            } else {
                isCanLeaving = true;
                // The swipe hint appears only once leaving is allowed; isAdded guards against a
                // detached fragment.
                if (isAdded()) ivSwipe.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Tells the partner, then closes; the close ends in onRematching. Runs once.
     */
    public void doLeft() {
        // Once disconnect has run, no second leave notice is sent.
        if (isDisconnecting) return;
        try {
            JSONObject object = new JSONObject();
            object.put("id", idReceiver);
            // The partner is told before the connection closes. A missing listener or a JSON error
            // is swallowed, and the close still follows.
            onRTCEmitDataListener.onSendData("leave", object);
        } catch (Exception e) {
        }
        disconnect();
    }

    private void disconnect() {
        if (isDisconnecting) return;
        // Set before any release, so a nested or later call returns at once.
        isDisconnecting = true;
        if (peerConnectionClient != null) {
            // close leads to onPeerConnectionClosed, which starts rematching; nulling the field
            // drops any signalling still on its way.
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (sfLocalVideoRender != null) {
            // Renderers are released and nulled, and the null checks skip them on any later call.
            sfLocalVideoRender.release();
            sfLocalVideoRender = null;
        }
        if (sfRemoteVideoRender != null) {
            sfRemoteVideoRender.release();
            sfRemoteVideoRender = null;
        }
    }

    /**
     * Sends the ready marker (type "3"). The side that already got the partner's marker makes the offer.
     */
    @Override
    public void onPeerCreated() {
        if (!isAdded() || onSendClickListener == null) return;
        // The offer starts before the marker is sent. readySent records what the marker said, for
        // the crossing test in onReceiver.
        readySent = Application.getInstance().isReady() ? "1" : "0";
        if (readySent.equals("1")) makeACall();
        onSendClickListener.onSendClick(newMessage("3", readySent));
    }

    private void makeACall() {
        // isMakeCall allows only one offer, whether onPeerCreated or onReceiver asks for it.
        if (peerConnectionClient == null || isMakeCall) return;
        isMakeCall = true;
        peerConnectionClient.createOffer();
    }

    private PeerConnectionClient.PeerConnectionEvents events = new PeerConnectionClient.PeerConnectionEvents() {
        @Override
        public void onLocalDescription(final SessionDescription sdp) {
            // {"offer"|"answer": {"sdp", "type"}, "id": partner}, as LiveRTCActivity parses it.
            String callTo = isMakeCall ? "offer" : "answer";
            JSONObject description = new JSONObject();
            JSONObject object = new JSONObject();
            try {
                description.put("sdp", sdp.description);
                description.put("type", callTo);
                object.put(callTo, description);
                object.put("id", idReceiver);
            } catch (JSONException e) {
            }
            // JSON errors are ignored, and whatever was built is still sent.
            if (onRTCEmitDataListener != null) onRTCEmitDataListener.onSendData(callTo, object);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            JSONObject ice = new JSONObject();
            JSONObject object = new JSONObject();
            try {
                ice.put("candidate", candidate.sdp);
                ice.put("sdpMLineIndex", candidate.sdpMLineIndex);
                ice.put("sdpMid", candidate.sdpMid);
                object.put("candidate", ice);
                object.put("id", idReceiver);
            } catch (JSONException e) {
            }
            if (onRTCEmitDataListener != null) onRTCEmitDataListener.onSendData("candidate", object);
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        }

        @Override
        public void onIceConnected() {
            // Posted to handler for the view changes; a session that closed in the meantime keeps
            // its layout.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || peerConnectionClient == null) return;
                    iceConnected = true;
                    // The connecting overlay goes away and the local preview shrinks to the corner
                    // box.
                    rlMatchingConnecting.setVisibility(View.GONE);
                    updateVideoView();
                }
            });
        }

        @Override
        public void onIceDisconnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Losing ICE ends the session at once, with no leave notice and no 5 s gate.
                    iceConnected = false;
                    disconnect();
                }
            });
        }

        @Override
        public void onPeerConnectionClosed() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Rematching starts only while the fragment still has an activity and a
                    // listener.
                    if (getActivity() != null && onUserRematching != null) onUserRematching.onRematching();
                }
            });
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] statsReports) {
        }

        @Override
        public void onPeerConnectionError(final String description) {
            // Errors are only logged, and the session stays as it is.
            AppLog.d("ChatLive", "error " + description);
        }
    };

    @Override
    public void onOffer(SessionDescription offerSDP) {
        // A detached fragment or a closed connection drops the signal.
        if (getContext() == null || peerConnectionClient == null) return;
        // The remote offer must be set before createAnswer; the answer comes back through
        // onLocalDescription.
        peerConnectionClient.setRemoteDescription(offerSDP);
        peerConnectionClient.createAnswer();
    }

    @Override
    public void onAnswer(SessionDescription answerSDP) {
        if (getContext() == null || peerConnectionClient == null) return;
        // A null answer is ignored.
        if (answerSDP != null) peerConnectionClient.setRemoteDescription(answerSDP);
    }

    @Override
    public void onCandidate(IceCandidate candidate) {
        if (getContext() == null || peerConnectionClient == null) return;
        peerConnectionClient.addRemoteIceCandidate(candidate);
    }

    /**
     * The partner left ("leave" on the UI thread, "left" on the socket thread); stale listeners of
     * earlier sessions land here too.
     */
    @Override
    public void onLeave() {
        // Meets the partner's leave with a plain disconnect, so no "leave" is sent back; the
        // second isAdded check covers a detach between post and run.
        if (!isAdded()) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) disconnect();
            }
        });
    }

    /**
     * Every outgoing message carries the session user as sender and the partner as receiver; type
     * "1" is text, "2" a buzz and "3" the ready marker.
     */
    private Message newMessage(String type, String text) {
        Message data = new Message();
        data.setSender(Application.getInstance().getAccountUser().getUser_id());
        data.setReceiver(idReceiver);
        data.setMessage(text);
        data.setType(type);
        return data;
    }

    private boolean isLastPosition() {
        // True when the last row is visible, and also for an empty list, where -1 >= -1.
        return layoutManager.findLastVisibleItemPosition() >= messageRecycleViewAdapter.getItemCount() - 1;
    }

    /**
     * "1" text is listed, "2" buzzes, "3" is the partner's ready marker.
     */
    @Override
    public void onReceiver(Message data) {
        if (!isAdded()) return;
        // Measured before the list changes, so the view follows new rows only when the user was
        // already at the bottom.
        boolean isLastItem = isLastPosition();
        // getType must not be null. Other types, and markers that fail the test, change nothing.
        if (data.getType().equals("2")) {
            buzzView();
        } else if (data.getType().equals("1")) {
            messages.add(data);
            messageRecycleViewAdapter.notifyDataSetChanged();
        } else if (data.getType().equals("3") && "0".equals(readySent) && "0".equals(data.getMessage())
                && Integer.parseInt(Application.getInstance().getAccountUser().getUser_id()) < Integer.parseInt(idReceiver)) {
            // Both markers crossed before either side was ready: the lower user id offers.
            readySent = "1";
            // For example, user 15 against partner 42 offers here, while the partner's own test,
            // 42 < 15, fails, so only one side offers. Both ids must parse as int.
            makeACall();
        }
        if (isLastItem) rcChat.smoothScrollToPosition(messageRecycleViewAdapter.getItemCount());
    }

    private void onSendClicked(String type) {
        String text = edSenderChat.getText().toString().trim();
        // && binds tighter than ||, so this returns when the listener is missing or for empty
        // text; a buzz goes out even with an empty field.
        if (onSendClickListener == null || text.equals("") && type.equals("1")) return;
        Message data = newMessage(type, text);
        boolean isLastItem = isLastPosition();
        // A buzz shakes this screen too, but it is neither stored nor listed, and the typed text
        // stays in the field.
        if (type.equals("2")) {
            buzzView();
        } else {
            // Text is saved to the local database, listed, and cleared from the field.
            MessageUtils.updateToDatabase(data, accountRemote);
            messages.add(data);
            messageRecycleViewAdapter.notifyDataSetChanged();
            edSenderChat.setText("");
        }
        if (isLastItem) rcChat.smoothScrollToPosition(messageRecycleViewAdapter.getItemCount());
        onSendClickListener.onSendClick(data);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any editor action from the chat field sends, and returning true consumes the action.
        if (textView.getId() != R.id.edSenderChat) return false;
        onSendClicked("1");
        return true;
    }

    private void buzzView() {
        // A 500 ms vibration with the shake and the buzz sound.
        vibrator.vibrate(500);
        // Clearing first restarts the shake when buzzes come close together.
        container.clearAnimation();
        container.startAnimation(buzzAnimation);
        buzzMediaPlayer.start();
    }

    private Animation.AnimationListener buzzAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            ivBuzz.setVisibility(View.VISIBLE);
            ivBuzz.startAnimation(buzzImageShow);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ivBuzz.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Floats the next of the 20 heart views up and left from btnLike, fading out.
     */
    private void flyHeart() {
        // Round robin: the 21st tap reuses heart 0, cancelling its running animation and resetting
        // it below.
        final ImageView heart = hearts[heartIndex++ % hearts.length];
        heart.animate().cancel();
        heart.setImageResource(Application.getInstance().getHeartRandom());
        heart.setTranslationX(0);
        heart.setTranslationY(0);
        heart.setAlpha(1f);
        heart.setVisibility(View.VISIBLE);
        // Rises by the container height less its own (600 − 60 gives −540 px) and moves left by a
        // random amount from Utils.randInt over 0 to the free width plus one.
        heart.animate().translationY(heart.getHeight() - rdMainBodyHeart.getHeight())
                .translationX(-Utils.randInt(0, rdMainBodyHeart.getWidth() - heart.getWidth() + 1))
                .alpha(0f).setDuration(HEART_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden at the end; the next reuse resets its translation and alpha.
                        heart.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    /**
     * The emoji grid opens above the chat bar; a tap appends the emoji code to the text.
     */
    private void showEmotions() {
        if (emotionPopup == null) {
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(7);
            gridView.setAdapter(new KeyboardEmotionAdapter(SmileUtils.getEmotions()));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The appended code is later shown as an image by SmileUtils in the message
                    // list.
                    edSenderChat.append(SmileUtils.getEmotions().get(position).getSmile());
                }
            });
            // The height is taken from the chat list at first build and kept after that;
            // focusable, so a touch outside closes the popup.
            emotionPopup = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, rcChat.getHeight(), true);
            emotionPopup.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        }
        // Anchored to the bottom and raised by the chat bar's height, so it sits just above the
        // bar.
        emotionPopup.showAtLocation(container, Gravity.BOTTOM, 0, tabEditTextChatBox.getHeight());
    }

    private void addFriend() {
        // One request at a time. friendRequested resets only on failure, so after a success the
        // button does nothing.
        if (friendRequested) return;
        friendRequested = true;
        addFriendProgressbar.setVisibility(View.VISIBLE);
        FriendRequestManager.getManager().addFriend(Integer.parseInt(idReceiver), new OnFriendActionListener() {
            @Override
            public void onSuccess(String name) {
                // Stored locally and in the friend list as type 2 before the partner is told with
                // action type 3.
                Friend friend = new Friend(2, accountRemote);
                Application.getInstance().copyToRealmOrUpdate(new FriendTable(friend));
                FriendRequestManager.getManager().updateFriendToList(friend);
                // Sent before the isAdded check, so the partner hears of it even if this screen
                // has closed.
                sendFriendAction(3);
                if (!isAdded()) return;
                addFriendProgressbar.setVisibility(View.GONE);
                btnAddFriend.setImageResource(R.drawable.icon_invited);
            }

            @Override
            public void onFail() {
                // Reset so the user can try again.
                friendRequested = false;
                if (!isAdded()) return;
                addFriendProgressbar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.error_add_friend, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The friend "action" as CommunicationActivity.sendFriendAction shapes it, relayed by the host.
     */
    private void sendFriendAction(int type) {
        // Built from the session user's own account, so the partner receives this user's details.
        Friend friend = new Friend(type, Application.getInstance().getAccountUser());
        JSONObject data = new JSONObject();
        try {
            JSONObject friendJson = new JSONObject();
            friendJson.put("type", friend.getTypeFriend());
            friendJson.put("name", friend.getName());
            friendJson.put("facebook_id", friend.getFacebook_id());
            friendJson.put("location", friend.getLocation());
            friendJson.put("birthday", friend.getBirthday());
            friendJson.put("gender", friend.getGender());
            friendJson.put("user_id", friend.getUser_id());
            data.put("sender", friend.getUser_id())
                    .put("receiver", idReceiver)
                    .put("action", CommunicationActivity.FRIEND_ACTION)
                    .put("type", type)
                    .put("info", friendJson);
        } catch (JSONException e) {
        }
        // JSON errors are ignored, and whatever was built is still sent.
        if (onRTCEmitDataListener != null) onRTCEmitDataListener.onSendData("action", data);
    }

    private FriendAdapter.OnOptionClicked onOptionClicked = new FriendAdapter.OnOptionClicked() {
        @Override
        public void onOption(Account account, int option) {
            // REPORT reports the user; every other option blocks them.
            if (option == PopupFriendOptionDialogFragment.REPORT) {
                FriendRequestManager.getManager().reportUser(account.getUser_id(), FriendRequestManager.REPORT_TYPE_DEFAULT,
                        new StringCallBack() {
                            @Override
                            public void onResult(String message) {
                                // Application context, since the reply may come after the fragment
                                // is gone.
                                Toast.makeText(Application.getInstance().getApplicationContext(), R.string.user_reported, Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                FriendRequestManager.getManager().blockFriend(Integer.parseInt(account.getUser_id()), new OnAddFriendCallBack() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(Application.getInstance().getApplicationContext(), R.string.blocked_user, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        }
    };

    @OnClick({R.id.btnGift, R.id.btnSend, R.id.ivAvatar, R.id.btnLike, R.id.btnAddFriend, R.id.btnEmotion, R.id.btnReport})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSend:
                onSendClicked("1");
                break;
            case R.id.btnGift:
                // The gift button sends a buzz (type "2").
                onSendClicked("2");
                break;
            case R.id.btnLike:
                flyHeart();
                break;
            case R.id.btnAddFriend:
                addFriend();
                break;
            case R.id.btnEmotion:
                showEmotions();
                break;
            case R.id.btnReport:
                PopupFriendOptionDialogFragment.newInstance(accountRemote).setOnActionListener(onOptionClicked)
                        .show(getChildFragmentManager(), null);
                break;
        }
    }

    @Override
    public void onTyping() {
        if (!isAdded()) return;
        tvTyping.setVisibility(View.VISIBLE);
        tvTyping.setText(accountRemote.getName() + " " + getString(R.string.typing));
    }

    @Override
    public void onStopTyping() {
        if (!isAdded()) return;
        tvTyping.setVisibility(View.GONE);
    }

    private TextWatcher onTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Called on every edit; whitespace-only text counts as empty and sends stop-typing.
            if (onTypingCallBack == null) return;
            if (s.toString().trim().equals("")) {
                onTypingCallBack.onStopTyping();
            } else {
                onTypingCallBack.onTyping();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Camera capture stops while paused and restarts in onResume.
        if (peerConnectionClient != null) peerConnectionClient.stopVideoSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (peerConnectionClient != null) peerConnectionClient.startVideoSource();
    }

    @Override
    public void onDestroy() {
        // Closing first releases the renderers before the EGL context they use. Leaving this way
        // sends no leave notice.
        disconnect();
        // Dismissed so its window does not outlive the fragment.
        if (emotionPopup != null) emotionPopup.dismiss();
        rootEglBase.release();
        buzzMediaPlayer.release();
        super.onDestroy();
    }
}
