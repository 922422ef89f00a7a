// Stand-in for WebRTC's video source: plain, no video here.
package org.webrtc;

public class VideoSource {
    VideoSource() {
    }

    public void dispose() {
    }
}
