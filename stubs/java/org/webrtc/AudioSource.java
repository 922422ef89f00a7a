// Stand-in for WebRTC's audio source: plain, no audio here.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}
