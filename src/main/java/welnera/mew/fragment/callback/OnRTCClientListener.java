/*
 * Receives WebRTC signaling events: offer and answer SessionDescriptions, ICE candidates, and a
 * data-less onLeave.
 */
package welnera.mew.fragment.callback;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public interface OnRTCClientListener {
    void onLeave();

    void onOffer(SessionDescription description);

    void onAnswer(SessionDescription description);

    void onCandidate(IceCandidate iceCandidate);
}
