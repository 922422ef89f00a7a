// Stand-in for WebRTC's audio track: plain, no audio here.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack() {
    }
}
