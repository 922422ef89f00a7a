// Stand-in for WebRTC's media track: plain, no media here.
package org.webrtc;

public class MediaStreamTrack {
    MediaStreamTrack() {
    }
}
