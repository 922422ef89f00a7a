// Stand-in for WebRTC's stats report: plain, no media engine here, so no report is ever made.
package org.webrtc;

public class StatsReport {
    private StatsReport() {
    }
}
