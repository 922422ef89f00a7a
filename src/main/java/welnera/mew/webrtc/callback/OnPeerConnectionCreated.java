package welnera.mew.webrtc.callback;

/**
 * Fired on the main thread once the peer connection exists.
 */
public interface OnPeerConnectionCreated {
    void onPeerCreated();
}
