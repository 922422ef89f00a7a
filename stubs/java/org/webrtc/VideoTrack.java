// Stand-in for WebRTC's video track: plain, no video frames here.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack() {
    }

    // No frames to hand on to the renderer.
    public void addRenderer(VideoRenderer renderer) {
    }
}
