// Stand-in for WebRTC's peer connection: plain, no media engine or network here. Offer and answer carry a
// plain SDP text; once both descriptions are set it reports one local host candidate, a remote stream
// without media and ICE CONNECTED. Callbacks come on one background thread, like WebRTC's signalling thread.
package org.webrtc;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final Executor SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling");
        thread.setDaemon(true);
        return thread;
    });
    private final Observer observer;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            // Fails only when no remote description is set; the answer is the same fixed SDP text,
            // whatever the offer said.
            if (remoteDescription == null) sdpObserver.onCreateFailure("no remote offer");
            else sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
        });
    }

    /**
     * Both set methods accept any text and never fail, and onSignalingChange is never called here.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            connect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            connect();
        });
    }

    /**
     * Every candidate is accepted and dropped; none affects the connection.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return true;
    }

    public boolean addStream(MediaStream stream) {
        return true;
    }

    // No encoder to limit here.
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        return true;
    }

    /**
     * Always reports an empty array, on the signalling thread, whatever the track.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        SIGNALING.execute(() -> statsObserver.onComplete(new StatsReport[0]));
        return true;
    }

    public void close() {
        SIGNALING.execute(() -> {
            if (closed) return;
            closed = true;
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
        });
    }

    public void dispose() {
        close();
    }

    private void connect() {
        if (connected || closed || localDescription == null || remoteDescription == null) return;
        connected = true;
        observer.onIceCandidate(new IceCandidate("audio", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
        MediaStream stream = new MediaStream();
        stream.addTrack(new AudioTrack());
        stream.addTrack(new VideoTrack());
        observer.onAddStream(stream);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    private static String sdp() {
        return "v=0\r\no=- " + System.currentTimeMillis() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE audio video\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=sendrecv\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\na=sendrecv\r\n"
                + "a=rtpmap:96 VP8/90000\r\n";
    }
}
