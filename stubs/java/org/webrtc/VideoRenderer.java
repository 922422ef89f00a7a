// Stand-in for WebRTC's video renderer: plain, no video frames here.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
    }

    // No frames reach the callbacks here.
    public VideoRenderer(Callbacks callbacks) {
    }
}
