// Stand-in for WebRTC's stats observer: plain, no media engine here.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
