// Stand-in for WebRTC's data channel: plain, no data channel is ever opened here.
package org.webrtc;

public class DataChannel {
    private DataChannel() {
    }
}
