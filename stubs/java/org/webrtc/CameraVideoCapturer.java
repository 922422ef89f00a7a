// Stand-in for WebRTC's camera capturer: plain, no camera frames here.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
    }
}
