/*
 * Runs one side of a one-to-one video call with text chat and buzz effects: it sets up WebRTC
 * rendering and a peer connection, exchanges call signalling over the application socket, and
 * shows messages beside the video. onViewCreated reads the remote account and caller flag from the
 * arguments and registers listeners on the host activity and socket. It then builds the peer
 * connection, and when the connection reports creation the caller emits "call" while the callee
 * emits "accept". An incoming "accept" with status 1 triggers an SDP offer, and offers, answers
 * and candidates passed in by the activity feed the peer connection, while local descriptions and
 * candidates go out through OnRTCEmitDataListener. For remote account type "2" a fetched video
 * plays in place of the remote stream. A five-second countdown gates leaving, timeouts end the
 * call if ICE never connects, and doLeft emits "end call" before tearing down the connection,
 * renderers and audio manager.
 */
package welnera.mew.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.activity.VideoCallActivity;
import welnera.mew.adapter.MessageRecycleViewAdapter;
import welnera.mew.fragment.callback.OnRTCClientListener;
import welnera.mew.fragment.callback.OnRTCEmitDataListener;
import welnera.mew.fragment.callback.OnReceiverListener;
import welnera.mew.fragment.callback.OnSendClickListener;
import welnera.mew.fragment.callback.OnTypingCallBack;
import welnera.mew.fragment.callback.OnUserRematching;
import welnera.mew.model.Account;
import welnera.mew.model.DataVideoCall;
import welnera.mew.model.Message;
import welnera.mew.request.BOTRequestManager;
import welnera.mew.request.callback.OnBOTVodResponse;
import welnera.mew.utils.ApiConstant;
import welnera.mew.utils.AppLog;
import welnera.mew.utils.MessageUtils;
import welnera.mew.utils.OneSignalUtils;
import welnera.mew.utils.PicassoUtils;
import welnera.mew.utils.Utils;
import welnera.mew.view.progressbar.percentage.CircularProgress;
import welnera.mew.webrtc.AppRTCAudioManager;
import welnera.mew.webrtc.PeerConnectionClient;
import welnera.mew.webrtc.PercentFrameLayout;
import welnera.mew.webrtc.callback.OnPeerConnectionCreated;

public class VideoCallFragment extends BaseFragment implements TextView.OnEditorActionListener, OnReceiverListener, OnTypingCallBack, OnPeerConnectionCreated, OnRTCClientListener {

    /**
     * Capture resolution and frame rate handed to PeerConnectionParameters in initRTCPeerToPeer:
     * 1280x720 at 30 frames per second.
     */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private static final int VIDEO_FPS = 30;//Frame per second
    /**
     * Position and size given to the remote PercentFrameLayout; 0, 0, 100, 100 makes the remote
     * video span the whole frame.
     */
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * Before ICE connects, the local preview uses the full 0, 0, 100, 100 frame, so the user sees
     * their own camera full screen while waiting.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    /**
     * Once connected (or when the video stream plays), the local preview shrinks to a 25 by 25 box
     * placed at 72, 10, an inset near the top edge.
     */
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 10;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    /**
     * Cached instance returned by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static VideoCallFragment videoCallFragment;
    /**
     * Interval in milliseconds passed to enableStatsEvents once the call is connected.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Delay after setup before callTimeOutRunnable checks for an answer; with the follow-up delay,
     * an unanswered call ends after 36 + 3 = 39 seconds.
     */
    private static final int CALL_WAIT_TIME_OUT = 36 * 1000;
    /**
     * Pause between showing a no-answer or denial message and leaving, so the text stays readable
     * for three seconds.
     */
    private static final int CALL_WAIT_TIME_OUT_DENIED = 3 * 1000;
    /**
     * Duration of the connecting progress animation; if ICE has not connected when it ends, the
     * call is left.
     */
    private static final int CALL_WAIT_TIME_OUT_CONNECTION = 7 * 1000;
    private static final int THRESHOLD_MOVEMENT = 40;
    private PeerConnectionClient peerConnectionClient = null;
    private AppRTCAudioManager audioManager = null;
    /**
     * Holds the remote surface renderer; the list is passed to createPeerConnection so remote
     * frames draw into it.
     */
    private final List<VideoRenderer.Callbacks> remoteRenderers = new ArrayList<>();
    /**
     * Created in initDataView on the thread running it and used for every delayed runnable in this
     * class.
     */
    private Handler handler;
    private String TAG = Application.getInstance().getApplicationContext().getString(R.string.tag_module);
    /**
     * Makes disconnect run its teardown only once, however many paths (ICE loss, doLeft,
     * onDestroy) call it.
     */
    private boolean isDisconnecting = false;
    /**
     * True while this side creates an offer; onLocalDescription reads it to label the outgoing SDP
     * "offer" rather than "answer".
     */
    private boolean isMakeCall;
    private String idReceiver;
    /**
     * Set when ICE connects or the video stream starts; timeouts, the connecting animation end and
     * preview dragging all check it.
     */
    private boolean iceConnected;
    private MediaPlayer buzzMediaPlayer;
    private Animation buzzAnimation;
    private Animation buzzImageShow;
    private Vibrator vibrator;
    private LinearLayoutManager layoutManager;
    private MessageRecycleViewAdapter messageRecycleViewAdapter;
    private List<Message> messages;
    private VideoCallActivity videoCallActivity;
    public static String ACCOUNT_RECEIVER = "account_receiver";
    public static String IS_CALLER = "is_caller";
    private Account accountRemote;
    private OnSendClickListener onSendClickListener;
    private OnTypingCallBack onTypingCallBack;
    private boolean isCaller;
    private float firstPoint, endPoint, movePoint;
    private VideoCallActivity hostActivity;
    private Boolean isActive;
    /**
     * Display sizes in pixels read in initDataView; width and height bound the dragged preview in
     * move.
     */
    private int windowsWidth;
    private int width;
    private int height;
    /**
     * Leave gate: before LEAVING_INTERVAL passes, a leave request only sets isLeaving;
     * leavingCountDown then either leaves at once or sets isCanLeaving so later requests leave
     * immediately.
     */
    private boolean isLeaving = false;
    private boolean isCanLeaving = false;
    private static final int LEAVING_INTERVAL = 5 * 1000;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    /**
     * Set to false in initRTCPeerToPeer, which sends onPeerConnectionClosed down its toast branch
     * instead of disconnecting.
     */
    private boolean commandLineRun;
    private RendererCommon.ScalingType scalingType;
    private EglBase rootEglBase;
    private ValueAnimator connectingAnimation;
    private Animation movePager;
    private OnUserRematching onUserRematching;

    /**
     * Runs CALL_WAIT_TIME_OUT after setup: if ICE has not connected, it shows a no-answer text and
     * leaves three seconds later.
     */
    private Runnable callTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // A connected call means the other side answered, so the timeout does nothing.
            if (iceConnected) {
                return;
            }
            // Without an attached activity getString would throw, so a detached fragment skips the
            // message and the delayed leave.
            if (getActivity() == null) {
                return;
            }
            tvLoading.setText(getString(R.string.no_answer));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doLeft();
                }
            }, CALL_WAIT_TIME_OUT_DENIED);
        }
    };
    @BindView(R.id.centerPoint)
    View centerPoint;
    @BindView(R.id.ivAvatar)
    CircularImageView ivAvatar;
    @BindView(R.id.btnGift)
    TextView btnGift;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvLocation)
    TextView tvLocation;
    @BindView(R.id.rcChat)
    RecyclerView rcChat;
    @BindView(R.id.edSenderChat)
    EditText edSenderChat;
    @BindView(R.id.btnSend)
    TextView btnSend;
    @BindView(R.id.ivBuzz)
    ImageView ivBuzz;
    @BindView(R.id.tvTyping)
    TextView tvTyping;
    @BindView(R.id.lnAvatar)
    RelativeLayout lnAvatar;
    @BindView(R.id.rlVideoViewMain)
    RelativeLayout rlVideoViewMain;
    @BindView(R.id.pfRemoteVideoLayout)
    PercentFrameLayout pfRemoteVideoLayout;
    @BindView(R.id.sfRemoteVideoRender)
    SurfaceViewRenderer sfRemoteVideoRender;
    @BindView(R.id.pfLocalVideoLayout)
    PercentFrameLayout pfLocalVideoLayout;
    @BindView(R.id.sfLocalVideoRender)
    SurfaceViewRenderer sfLocalVideoRender;
    @BindView(R.id.progressbarConnecting)
    CircularProgress progressbarConnecting;
    @BindView(R.id.btnDenied)
    ImageView btnDenied;
    @BindView(R.id.lnUser)
    LinearLayout lnUser;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.chatBox)
    RelativeLayout chatBox;
    @BindView(R.id.tvLoading)
    TextView tvLoading;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.rlCalling)
    RelativeLayout rlCalling;
    @BindView(R.id.ivAvatarCalling)
    CircularImageView ivAvatarCalling;
    @BindView(R.id.tvNameCalling)
    TextView tvNameCalling;
    @BindView(R.id.lnChat)
    LinearLayout lnChat;
    @BindView(R.id.ivMewRound)
    ImageView ivMewRound;

    /**
     * Lazily creates one fragment and keeps it in the static field, so every later call returns
     * that same instance.
     */
    public static VideoCallFragment getInstance() {
        if (videoCallFragment == null) {
            videoCallFragment = VideoCallFragment.newInstance();
        }
        return videoCallFragment;
    }

    /**
     * The Bundle starts empty; callers must add ACCOUNT_RECEIVER and IS_CALLER before the view is
     * created, since initDataView reads both from getArguments.
     */
    public static VideoCallFragment newInstance() {
        Bundle args = new Bundle();
        VideoCallFragment fragment = new VideoCallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_call, container, false);
        // Fills the @BindView fields from the inflated layout; every later view access relies on
        // this having run.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initDataView must run first, because it sets accountRemote, handler and the isCaller
        // flag that initRTCPeerToPeer reads. Without a socket it sets none of them.
        initDataView();
        // accountRemote stays null when initDataView returned early for a missing socket, and then
        // no RTC setup is attempted.
        if (accountRemote != null) initRTCPeerToPeer();
    }

    /**
     * Receiver for outgoing signalling; while it is null, local descriptions and ICE candidates
     * are built but never sent.
     */
    public void setOnRTCEmitDataListener(OnRTCEmitDataListener onRTCEmitDataListener) {
        this.onRTCEmitDataListener = onRTCEmitDataListener;
    }

    private OnRTCEmitDataListener onRTCEmitDataListener;

    /**
     * Prepares renderers, the peer connection and the caller header, then starts the audio manager
     * and peer connection and arms the answer timeout. Both renderers are initialised with
     * rootEglBase's context, the same context later passed to createPeerConnection.
     */
    private void initRTCPeerToPeer() {
        isMakeCall = false;
        iceConnected = false;
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        rootEglBase = EglBase.create();
        sfLocalVideoRender.init(rootEglBase.getEglBaseContext(), null);
        sfRemoteVideoRender.init(rootEglBase.getEglBaseContext(), null);
        // Draws the local SurfaceView above the remote one, so the small preview is not hidden
        // behind the full-screen remote video.
        sfLocalVideoRender.setZOrderMediaOverlay(true);
        sfLocalVideoRender.setEnableHardwareScaler(true);
        sfRemoteVideoRender.setEnableHardwareScaler(true);
        // iceConnected is false here, so this puts the local preview full screen for the waiting
        // phase.
        updateVideoView();
        PeerConnectionClient.DataChannelParameters dataChannelParameters = new PeerConnectionClient.DataChannelParameters
                (true, -1, -1, "", false, -1);
        // Requests 1280x720 at 30 fps using the VP8 video codec and the OPUS audio codec.
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters
                (true, false, false,
                        VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_FPS, 0, "VP8",
                        true, false, 0, "OPUS", false,
                        false, false, false,
                        false, false, false,
                        dataChannelParameters);
        commandLineRun = false;
        remoteRenderers.add(sfRemoteVideoRender);
        // The shared PeerConnectionClient gets its factory and event callbacks here, before
        // connectedToRoomInternal asks it for a peer connection.
        peerConnectionClient = PeerConnectionClient.getInstance();
        peerConnectionClient.createPeerConnectionFactory(getContext(), peerConnectionParameters, events);
        // Lets the client call onPeerCreated, which emits the "call" or "accept" socket event.
        peerConnectionClient.setOnPeerConnectionCreated(this);
        // Maps the account type string to a display mode: "0" gives 1, "1" gives 2, "2" gives 0;
        // any other type keeps -1 and matches neither branch below, leaving renderer visibility as
        // laid out.
        int status = -1;
        switch (accountRemote.getType()) {
            case "0":
                status = 1;
                break;
            case "1":
                status = 2;
                break;
            case "2":
                status = 0;
                break;
        }
        switch (status) {
            // Mode 0, from type "2", hides the remote renderer and plays a fetched video in
            // videoView instead.
            case 0:
                videoView.setVisibility(View.VISIBLE);
                sfRemoteVideoRender.setVisibility(View.INVISIBLE);
                iniBOT();
                break;
            case 1:
            case 2:
                sfRemoteVideoRender.setVisibility(View.VISIBLE);
                break;
        }
        // Header first, then audio and peer connection, then the 36-second answer timeout, which
        // starts counting only after setup.
        iniUserReceiver();
        AppLog.d("VideoCall", "init RTC");
        connectedToRoomInternal();
        handler.postDelayed(callTimeOutRunnable, CALL_WAIT_TIME_OUT);
    }

    /**
     * Uses the stored avatar when Utils.hasAvatar accepts the account and otherwise the Facebook
     * picture URL, with a placeholder image while loading or on error.
     */
    private void iniUserReceiver() {
        String avatarImg = Utils.getFacebookPictureUrl(accountRemote.getFacebook_id(), ApiConstant.PICTURE_NORMAL);
        if (Utils.hasAvatar(accountRemote)) {
            avatarImg = accountRemote.getAvatar();
        }
        PicassoUtils.with(getContext(), avatarImg, R.drawable.icon_thumb_empty, R.drawable.icon_thumb_empty, ivAvatar);
        tvName.setText(accountRemote.getName());
        Application.getInstance().setTextLocationData(accountRemote, tvLocation);
    }

    /**
     * Asks for a video URL for the remote user; the outcome arrives at onBOTVodResponse.
     */
    private void iniBOT() {
        BOTRequestManager.getVodBOT(accountRemote.getUser_id(), onBOTVodResponse);
    }

    /**
     * A failed request ends the call through the leave gate; a URL starts playback.
     */
    private OnBOTVodResponse onBOTVodResponse = new OnBOTVodResponse() {
        @Override
        public void onFail() {
            leaving();
        }

        @Override
        public void onResult(String url) {
            iniVOD(url);
        }
    };

    /**
     * Puts the local preview into its corner box and marks the call as connected, so the answer
     * timeout and connecting animation do not end it and the preview can be dragged.
     */
    private void iniVOD(String url) {
        pfLocalVideoLayout.setPosition(LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
        sfLocalVideoRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        sfLocalVideoRender.setMirror(true);
        sfLocalVideoRender.requestLayout();
        iceConnected = true;
        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(null);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Both channels at zero mute the played video; playback starts only once the media
                // is prepared.
                mp.setVolume(0f, 0f);
                videoView.start();
            }
        });
        // The call ends through the leave gate when playback finishes or reports an error.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                leaving();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                leaving();
                return false;
            }
        });
    }

    /**
     * Both the video-stream and request paths end the call here, always through the leave gate.
     */
    private void leaving() {
        leavingRoom();
    }

    /**
     * After the countdown has opened the gate, doLeft is posted to the UI thread so it runs there
     * whichever thread reported the end; before that, the request is only recorded and
     * leavingCountDown acts on it.
     */
    private void leavingRoom() {
        if (isCanLeaving) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doLeft();
                }
            });
        } else {
            isLeaving = true;
        }
    }

    /**
     * For the caller, the calling panel shows until connected while user info and chat stay
     * INVISIBLE, keeping their space in the layout; the callee always sees user info and chat.
     * isAdded guards against touching views after detach.
     */
    private void updateViewCalling(boolean isCalling) {
        if (!isAdded()) {
            return;
        }
        if (isCaller) {
            rlCalling.setVisibility(isCalling ? View.GONE : View.VISIBLE);
            lnUser.setVisibility(isCalling ? View.VISIBLE : View.INVISIBLE);
            chatBox.setVisibility(isCalling ? View.VISIBLE : View.INVISIBLE);
        } else {
            rlCalling.setVisibility(View.GONE);
            lnUser.setVisibility(View.VISIBLE);
            chatBox.setVisibility(View.VISIBLE);
        }
        // While not yet connected, the calling panel gets the remote avatar and name.
        if (!isCalling) {
            PicassoUtils.with(getContext(), Utils.getAvatarAccountSmall(accountRemote), R.drawable.icon_thumb_empty,
                    R.drawable.icon_thumb_empty, ivAvatarCalling);
            tvNameCalling.setText(accountRemote.getName());
        }
    }

    public void setOnUserRematching(OnUserRematching onUserRematching) {
        this.onUserRematching = onUserRematching;
    }

    /**
     * Prefers Camera2 when the device supports it and falls back to Camera1 with texture capture.
     * Returns null with a toast when no camera opens, and createPeerConnection then receives a
     * null capturer.
     */
    private VideoCapturer createVideoCapturer() {
        if (getContext() == null) {
            return null;
        }
        VideoCapturer videoCapturer;
        if (useCamera2()) {
            videoCapturer = createCameraCapturer(new Camera2Enumerator(getContext()));
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
        }
        if (videoCapturer == null) {
            Toast.makeText(getContext(),
                    R.string.fail_to_open_camera, Toast.LENGTH_SHORT).show();
            return null;
        }
        return videoCapturer;
    }

    /**
     * startCall creates the audio manager before the peer connection. A capturer is made only when
     * video is enabled, then the peer connection gets the local renderer and the remote renderer
     * list.
     */
    private void connectedToRoomInternal() {
        startCall();
        VideoCapturer videoCapturer = null;
        if (peerConnectionParameters.videoCallEnabled) {
            videoCapturer = createVideoCapturer();
        }
        AppLog.d("VideoCall", "createPeerConnection");
        peerConnectionClient.createPeerConnection(rootEglBase.getEglBaseContext(), sfLocalVideoRender, remoteRenderers,
                videoCapturer);
    }

    /**
     * Tries front cameras first and only then the others, returning the first capturer that opens;
     * a phone with back camera "0" and front camera "1" gets "1". Returns null when nothing opens.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    // Returns true if the device supports Camera2.
    private boolean useCamera2() {
        // Without a context, Camera2 support cannot be checked, so Camera1 is used.
        if (getContext() == null) {
            return false;
        }
        return Camera2Enumerator.isSupported(getContext());
    }

    /**
     * Closes the connection, releases both renderers and stops the audio manager, nulling each
     * field. Later callbacks then see a null peerConnectionClient and skip their work.
     */
    private void disconnect() {
        if (isDisconnecting) {
            return;
        }
        isDisconnecting = true;
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (sfLocalVideoRender != null) {
            sfLocalVideoRender.release();
            sfLocalVideoRender = null;
        }
        if (sfRemoteVideoRender != null) {
            sfRemoteVideoRender.release();
            sfRemoteVideoRender = null;
        }
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }

    // Should be called from UI thread
    private void callConnected() {
        // The client is null once disconnect has run, which happens if the call ends before this
        // UI-thread task runs.
        if (peerConnectionClient == null) {
            Log.w(TAG, "Call is connected in closed or error state");
            return;
        }
        // iceConnected is true by now, so this shrinks the local preview into its corner.
        updateVideoView();
        // Enable statistics callback.
        peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
    }

    /**
     * The remote video always fills its frame unmirrored. The local preview is mirrored and sits
     * full screen with the fill scaling before ICE connects, then in the corner box with
     * aspect-fit scaling afterwards.
     */
    private void updateVideoView() {
        pfRemoteVideoLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
        sfRemoteVideoRender.setScalingType(scalingType);
        sfRemoteVideoRender.setMirror(false);
        if (iceConnected) {
            pfLocalVideoLayout.setPosition(LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
            sfLocalVideoRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            pfLocalVideoLayout.setPosition(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
            sfLocalVideoRender.setScalingType(scalingType);
        }
        sfLocalVideoRender.setMirror(true);
        sfLocalVideoRender.requestLayout();
        sfRemoteVideoRender.requestLayout();
    }

    /**
     * Without a context nothing starts and audioManager stays null, which disconnect tolerates.
     */
    private void startCall() {
        if (getContext() == null) {
            return;
        }
        audioManager = AppRTCAudioManager.create(getContext());
        Log.d(TAG, "Starting the audio manager...");
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
            }
        });
    }

    /**
     * Only logs device changes; routing is left to AppRTCAudioManager.
     */
    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices
                + ", selected: " + device);
    }

    /**
     * isMakeCall is set before createOffer so the resulting local description is sent as "offer".
     * With no client it is reset and the user is told to restart.
     */
    private void makeACall() {
        isMakeCall = true;
        if (peerConnectionClient == null) {
            isMakeCall = false;
            Toast.makeText(Application.getInstance().getApplicationContext(), R.string.must_restart, Toast.LENGTH_SHORT).show();
            return;
        }
        peerConnectionClient.createOffer();
        // Hides the deny button and starts the seven-second connecting progress, which leaves the
        // call if ICE has not connected by its end.
        btnDenied.setVisibility(View.GONE);
        connectingStart();
    }

    /**
     * Shows the progress ring and animates it from 0 to 100 over CALL_WAIT_TIME_OUT_CONNECTION;
     * connectingAnimationListener handles the end.
     */
    private void connectingStart() {
        progressbarConnecting.setVisibility(View.VISIBLE);
        connectingAnimation.start();
    }

    /**
     * Callbacks from PeerConnectionClient; the ones that touch views or renderers hop to the UI
     * thread first.
     */
    private PeerConnectionClient.PeerConnectionEvents events = new PeerConnectionClient.PeerConnectionEvents() {

        @Override
        public void onLocalDescription(final SessionDescription sdp) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String callTo = isMakeCall ? "offer" : "answer";
                    JSONObject description = new JSONObject();
                    JSONObject object = new JSONObject();
                    try {
                        description.put("sdp", sdp.description);
                        description.put("type", callTo);
                        object.put(callTo, description);
                        object.put("id", idReceiver);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (onRTCEmitDataListener == null) {
                        return;
                    }
                    onRTCEmitDataListener.onSendData(callTo, object);
                    // A maximum bitrate is applied only when the parameters carry a positive
                    // value.
                    if (peerConnectionParameters.videoMaxBitrate > 0) {
                        Log.d(TAG,
                                "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
                        peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
                    }
                }
            });
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            JSONObject ice = new JSONObject();
            JSONObject object = new JSONObject();
            try {
                Log.d("Ice", candidate.sdp.toString());
                ice.put("candidate", candidate.sdp);
                ice.put("sdpMLineIndex", candidate.sdpMLineIndex);
                ice.put("sdpMid", candidate.sdpMid);
                object.put("candidate", ice);
                object.put("id", idReceiver);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (onRTCEmitDataListener == null) {
                return;
            }
            onRTCEmitDataListener.onSendData("candidate", object);
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {

        }

        @Override
        public void onIceConnected() {

            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iceConnected = true;
                    updateViewCalling(iceConnected);
                    callConnected();
                }
            });
        }

        @Override
        public void onIceDisconnected() {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iceConnected = false;
                    Application.getInstance().setInCall(false);
                    disconnect();
                }
            });
        }

        @Override
        public void onPeerConnectionClosed() {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onUserRematching != null) {
                        onUserRematching.onRematching();
                    }
                }
            });
            if (commandLineRun) {
                disconnect();
            } else {
                //Avoid crash
                Context context = getContext();
                if (context == null) {
                    return;
                }
                Toast.makeText(context, R.string.some_thing_fucking_wrong, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] statsReports) {
            AppLog.d("VideoCall", "ready");
        }

        @Override
        public void onPeerConnectionError(final String description) {
            AppLog.d("VideoCall", "error");
        }
    };

    /**
     * Marks the app in a call, registers the socket "accept" listener, reads the arguments and
     * creates the handler. It then sets up the progress ring, chat list and buzz effects,
     * registers with the host activity, starts the leave countdown and applies the calling layout.
     */
    private void initDataView() {
        Application.getInstance().setInCall(true);
        if (Application.getInstance().getSocketCommunication() == null) {
            Toast.makeText(Application.getInstance().getApplicationContext(), R.string.restart_mewmew, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        if (Application.getInstance().getSocketCommunication() == null) {
            Toast.makeText(Application.getInstance().getApplicationContext(), getString(R.string.setup_video_call_fail),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Registered before the arguments are read; accept events arriving before
        // videoCallActivity is set are dropped in onAcceptUIThread.
        Application.getInstance().getSocketCommunication().on("accept", onAccept);
        accountRemote = getArguments().getParcelable(ACCOUNT_RECEIVER);
        isCaller = getArguments().getBoolean(IS_CALLER);
        isCanLeaving = false;
        buzzMediaPlayer = MediaPlayer.create(getContext(), R.raw.buzz);
        // The no-argument Handler binds to the current thread's Looper, here the UI thread, so
        // every delayed runnable runs there.
        handler = new Handler();
        messages = new ArrayList<>();
        windowsWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        hostActivity = (VideoCallActivity) getActivity();
        //Data for chat view
        String receiverAvatar;
        String senderAvatar;
        // Each avatar falls back to the small Facebook picture when the account has none.
        senderAvatar = Utils.hasAvatar(Application.getInstance().getAccountUser()) ?
                Application.getInstance().getAccountUser().getAvatar()
                :
                Utils.getFacebookPictureUrl(Application.getInstance().getAccountUser().getFacebook_id(), ApiConstant.PICTURE_SMALL);
        receiverAvatar = Utils.hasAvatar((Account) getArguments().getParcelable(ACCOUNT_RECEIVER)) ?
                ((Account) getArguments().getParcelable(ACCOUNT_RECEIVER)).getAvatar()
                :
                Utils.getFacebookPictureUrl(((Account) getArguments().getParcelable(ACCOUNT_RECEIVER)).getFacebook_id()
                        , ApiConstant.PICTURE_SMALL);
        progressbarConnecting.setBackgroundColor(Color.TRANSPARENT);
        progressbarConnecting.setProgressColor(getResources().getColor(R.color.mew_color));
        progressbarConnecting.setRoundEdge(true);
        progressbarConnecting.setBackgroundStrokeWidth(0);
        progressbarConnecting.setTextSize(13);
        progressbarConnecting.setTextColor(getResources().getColor(R.color.white));
        progressbarConnecting.setShadow(false);
        progressbarConnecting.setProgressStrokeWidth(20);
        progressbarConnecting.setVisibility(View.INVISIBLE);
        // The progress value climbs from 0 to 100 across the seven-second duration, and each frame
        // copies it into the ring.
        connectingAnimation = ValueAnimator.ofInt(0, 100);
        connectingAnimation.setDuration(CALL_WAIT_TIME_OUT_CONNECTION);
        connectingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressbarConnecting.setProgress((int) animation.getAnimatedValue());
            }
        });
        connectingAnimation.addListener(connectingAnimationListener);
        //Adapter
        messageRecycleViewAdapter = new MessageRecycleViewAdapter(messages, senderAvatar, receiverAvatar, true);
        rcChat.setAdapter(messageRecycleViewAdapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps the newest messages at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        rcChat.setLayoutManager(layoutManager);
        edSenderChat.setOnEditorActionListener(this);
        videoCallActivity = (VideoCallActivity) getActivity();
        // The activity forwards received chat messages, RTC signalling and typing events to this
        // fragment.
        videoCallActivity.setOnReceiverListener(this);
        videoCallActivity.setOnRTCClientListener(this);
        videoCallActivity.setOnTypingReceiverCallBack(this);
        buzzAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_buzz);
        buzzImageShow = AnimationUtils.loadAnimation(getContext(), R.anim.animation_scale_mew_buzz);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        buzzAnimation.setAnimationListener(buzzAnimationListener);
        edSenderChat.addTextChangedListener(onTextChangeListener);
        tvTyping.setVisibility(View.GONE);
        // Remote user id, added as "id" to every outgoing signalling message.
        idReceiver = ((Account) getArguments().getParcelable(ACCOUNT_RECEIVER)).getUser_id();
        // Opens the leave gate five seconds from now.
        handler.postDelayed(leavingCountDown, LEAVING_INTERVAL);
        sfLocalVideoRender.setOnTouchListener(moveLocalViewListener);
        // iceConnected is still false, so the calling layout is shown.
        updateViewCalling(iceConnected);
    }

    /**
     * Socket callbacks can arrive off the UI thread, so the payload is passed through the
     * activity's UI thread.
     */
    private Emitter.Listener onAccept = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            onAcceptUIThread(args);
        }
    };

    private void onAcceptUIThread(final Object... args) {
        if (videoCallActivity == null) {
            return;
        }
        videoCallActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAcceptProcess(args);
            }
        });
    }

    /**
     * Parses args[0] as a DataVideoCall and leaves if it cannot be parsed. Status 1 starts the
     * offer; status 0 shows the denial message, reports a missed call and leaves (the caller after
     * three seconds, the callee at once). Other statuses are ignored.
     */
    private void onAcceptProcess(Object... args) {
        if (!isAdded()) {
            return;
        }
        DataVideoCall dataVideoCall;
        try {
            dataVideoCall = new Gson()
                    .fromJson(args[0].toString()
                            , DataVideoCall.class);
        } catch (Exception e) {
            doLeft();
            return;
        }
        switch (Integer.parseInt(dataVideoCall.getStatus())) {
            case 1:
                callAccept();
                break;
            case 0: {
                // An empty message falls back to the no-answer text.
                String denied = dataVideoCall.getMessage().equals("") ?
                        getString(R.string.no_answer)
                        :
                        dataVideoCall.getMessage();
                tvLoading.setText(denied);
                OneSignalUtils.postMissCall(accountRemote, "");
                btnDenied.setVisibility(View.INVISIBLE);
                if (isCaller) {
                    handler.postDelayed(onCallDenied, CALL_WAIT_TIME_OUT_DENIED);
                } else {
                    doLeft();
                }
                break;
            }
        }
    }

    /**
     * Runs makeACall on the UI thread; when already on it, runOnUiThread executes the task
     * immediately.
     */
    private void callAccept() {
        AppLog.d(this, "Accept Receiver Socket");
        videoCallActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeACall();
            }
        });
    }

    /**
     * When the seven-second progress finishes without ICE connected, the call ends; a connected
     * call leaves it alone.
     */
    private Animator.AnimatorListener connectingAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (getActivity() == null) {
                return;
            }
            if (iceConnected) {
                return;
            }
            doLeft();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Posted three seconds after a denial seen by the caller.
     */
    private Runnable onCallDenied = new Runnable() {
        @Override
        public void run() {
            doLeft();
        }
    };

    /**
     * Consuming ACTION_DOWN is what lets the view receive the following ACTION_MOVE events, which
     * drag the preview.
     */
    private View.OnTouchListener moveLocalViewListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return moveView(event);
            }
            return false;
        }
    };

    /**
     * Runs once, five seconds after initDataView: a leave requested meanwhile happens now,
     * otherwise later leave requests and back presses take effect immediately.
     */
    private Runnable leavingCountDown = new Runnable() {
        @Override
        public void run() {
            if (isLeaving) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doLeft();
                    }
                });
            } else {
                isCanLeaving = true;
            }
        }
    };

    /**
     * Drags the preview only after connecting, centring it under the finger. A 200x300 preview
     * touched at 500, 600 moves to 400, 450. A touch at raw x 50 gives x = -50, which is off
     * screen, so that move is ignored but still consumed.
     */
    private boolean move(MotionEvent event) {
        if (!iceConnected) {
            return false;
        }
        float lengthX = sfLocalVideoRender.getMeasuredWidth() * 1f;
        float lengthY = sfLocalVideoRender.getMeasuredHeight() * 1f;
        float x = event.getRawX() - lengthX / 2;
        float y = event.getRawY() - lengthY / 2;
        AppLog.d(this, "X: " + x + " Y:" + y);
        AppLog.d(this, "x + w / 2: " + (x + lengthX / 2) + " x - w / 2:" + (x - lengthX / 2));
        if (x < 0 || y < 0 || x + lengthX > width || y + lengthY > height) {
            return true;
        }
        sfLocalVideoRender.setX(x);
        sfLocalVideoRender.setY(y);
        // Redraws the container after the preview changes position.
        container.invalidate();
        return true;
    }

    /**
     * Any exception, such as renderers already released and nulled by disconnect, makes the move a
     * no-op that is not consumed.
     */
    private boolean moveView(MotionEvent event) {
        try {
            return move(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Back is swallowed with false until leavingCountDown opens the gate, then handled by the base
     * fragment.
     */
    @Override
    public boolean onBackPress() {
        if (isCanLeaving) {
            return super.onBackPress();
        }
        return false;
    }

    public void doLeft() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", idReceiver);
            // With the socket disconnected, teardown happens without emitting; otherwise "end
            // call" is emitted first. Any exception is ignored and teardown still runs.
            if (!Application.getInstance().getSocketCommunication().connected()) {
                disconnect();
                return;
            }
            Application.getInstance().getSocketCommunication().emit("end call");
        } catch (Exception e) {
        }
        disconnect();
    }

    /**
     * Any editor action on the chat field sends its text as a type "1" message and is consumed.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (textView.getId()) {
            case R.id.edSenderChat:
                onSendClicked("1");
                return true;
        }
        return false;
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.onSendClickListener = onSendClickListener;
    }

    /**
     * True when the last item is visible: with 10 items and last visible position 9, 9 >= 9. It is
     * read before adding so the list only auto-scrolls if the user was already at the bottom.
     */
    private boolean isLastPosition() {
        return layoutManager.findLastVisibleItemPosition() >= messageRecycleViewAdapter.getItemCount() - 1;
    }

    /**
     * Type "2" buzzes, type "1" is appended to the chat, and any other type is ignored.
     */
    @Override
    public void onReceiver(Message data) {
        boolean isLastItem = isLastPosition();
        if (data.getType().equals("2")) {
            buzzView();
        } else {
            if (data.getType().equals("1")) {
                messages.add(data);
                messageRecycleViewAdapter.notifyDataSetChanged();
            }
        }
        if (isLastItem) {
            rcChat.smoothScrollToPosition(messageRecycleViewAdapter.getItemCount());
        }
    }

    /**
     * Needs a send listener. Blank text blocks only type "1", so a buzz goes out even with an
     * empty field. Text is stored, shown and the field cleared, and the message is always
     * forwarded to the listener.
     */
    private void onSendClicked(String type) {
        if (onSendClickListener == null) {
            return;
        }
        if (edSenderChat.getText().toString().trim().equals("") && type.equals("1")) {
            return;
        }
        Message data = new Message();
        boolean isLastItem = isLastPosition();
        //Message Data
        data.setSender(Application.getInstance().getAccountUser().getUser_id());
        data.setReceiver(((Account) getArguments().getParcelable(ACCOUNT_RECEIVER)).getUser_id());
        // The text is captured before the field is cleared below, so the sent message keeps it.
        data.setMessage(edSenderChat.getText().toString().trim());
        data.setType(type);
        if (type.equals("2")) {
            buzzView();
        } else if (type.equals("1")) {
            MessageUtils.updateToDatabase(data, getArguments().getParcelable(ACCOUNT_RECEIVER));
            messages.add(data);
            messageRecycleViewAdapter.notifyDataSetChanged();
            edSenderChat.setText("");
        }
        if (isLastItem) {
            rcChat.smoothScrollToPosition(messageRecycleViewAdapter.getItemCount());
        }
        onSendClickListener.onSendClick(data);
    }

    private void buzzView() {
        // Vibrates for 500 ms and restarts the shake animation, so a second buzz replays it from
        // the start, then plays the buzz sound.
        vibrator.vibrate(500);
        container.clearAnimation();
        container.startAnimation(buzzAnimation);
        buzzMediaPlayer.start();
    }

    /**
     * The buzz image shows with its own scale animation only while the shake runs.
     */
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

    @Override
    public void onTyping() {
        // Shows "<remote name> <typing text>" until onStopTyping hides it.
        tvTyping.setVisibility(View.VISIBLE);
        tvTyping.setText(((Account) getArguments().getParcelable(ACCOUNT_RECEIVER)).getName()
                + " " + getString(R.string.typing));
    }

    @Override
    public void onStopTyping() {
        tvTyping.setVisibility(View.GONE);
    }

    @OnClick({R.id.btnSend, R.id.btnGift, R.id.btnDenied, R.id.ivMewRound})
    public void onClick(View view) {
        // The gift button sends a buzz (type "2"), send posts text, and deny ends the call.
        switch (view.getId()) {
            case R.id.btnSend:
                onSendClicked("1");
                break;
            case R.id.btnGift:
                onSendClicked("2");
                break;
            case R.id.btnDenied:
                doLeft();
                break;

        }
    }

    public void setOnTypingCallBack(OnTypingCallBack onTypingCallBack) {
        this.onTypingCallBack = onTypingCallBack;
    }

    /**
     * On each edit, reports typing for non-blank text and stop typing for blank text, so "  "
     * counts as stopped.
     */
    private TextWatcher onTextChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (onTypingCallBack == null) {
                return;
            }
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
    public void onDestroy() {
        // disconnect does nothing if it already ran; the EGL context and buzz player are released
        // after it.
        disconnect();
        if (rootEglBase != null) rootEglBase.release();
        if (buzzMediaPlayer != null) buzzMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera source while paused; after disconnect the client is null and this is
        // skipped.
        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera source on resume if the connection still exists.
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }
    }


    /**
     * Sends the call or accept request to the server
     */
    @Override
    public void onPeerCreated() {
        AppLog.d("VideoCall", "onPeerCreated");
        try {
            // The caller emits "call" and waits for an accept; the callee emits "accept" and
            // starts its seven-second connecting progress. Exceptions are only logged.
            if (isCaller) {
                Application.getInstance().getSocketCommunication()
                        .emit("call", Utils.responseCaller
                                (Application.getInstance().getAccountUser().getUser_id(),
                                        accountRemote.getUser_id(), 1, Application.getInstance().getAccountUser()));
            } else {
                Application.getInstance().getSocketCommunication()
                        .emit("accept", Utils.responseCaller
                                (Application.getInstance().getAccountUser().getUser_id(),
                                        accountRemote.getUser_id(), 1, Application.getInstance().getAccountUser()));
                connectingStart();
            }
            AppLog.d("Call Creating");
        } catch (Exception e) {
            AppLog.d("Call Fail: " + e.toString());
        }
    }

    @Override
    public void onOffer(SessionDescription offerSDP) {
        // Callee side: sets the remote offer and creates an answer; isMakeCall is false here, so
        // the local description goes out as "answer".
        if (getContext() == null) {
            return;
        }
        if (peerConnectionClient == null) {
            Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
            return;
        }
        peerConnectionClient.setRemoteDescription(offerSDP);
        peerConnectionClient.createAnswer();
    }

    @Override
    public void onAnswer(SessionDescription answerSDP) {
        // A null answer is ignored and the connection keeps waiting.
        if (getContext() == null) {
            return;
        }
        if (peerConnectionClient == null) {
            Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
            return;
        }
        if (answerSDP != null) {
            peerConnectionClient.setRemoteDescription(answerSDP);
        }
    }

    @Override
    public void onCandidate(IceCandidate candidate) {
        if (getContext() == null) {
            return;
        }
        if (peerConnectionClient == null) {
            Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
            return;
        }
        peerConnectionClient.addRemoteIceCandidate(candidate);
    }

    @Override
    public void onLeave() {
        AppLog.e("Leave");
    }
}
