// Stand-in for WebRTC's Camera2 enumerator: plain, the same one front camera as Camera1Enumerator.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
        super(true);
    }

    public static boolean isSupported(Context context) {
        return true;
    }
}
