// Stand-in for WebRTC's Camera1 enumerator: plain, one front camera ("front") that yields no frames.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT = "front";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return FRONT.equals(deviceName) ? new Capturer() : null;
    }

    // Nothing to open: capture starts and stops without frames.
    private static class Capturer implements CameraVideoCapturer {
        @Override
        public void startCapture(int width, int height, int framerate) {
        }

        @Override
        public void stopCapture() {
        }

        @Override
        public void dispose() {
        }
    }
}
