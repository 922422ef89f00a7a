/*
 * Holds one ICE server entry from the config and carries it across a Parcel as three strings, in
 * the order url, username, credential. getIceServer turns it into the WebRTC type.
 */
package welnera.mew.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.webrtc.PeerConnection;

/**
 * One STUN/TURN server of the config: {"url", "username", "credential"}.
 */
public class VideoServer implements Parcelable {
    public static final Creator<VideoServer> CREATOR = new Creator<VideoServer>() {
        @Override
        public VideoServer createFromParcel(Parcel in) {
            return new VideoServer(in);
        }

        @Override
        public VideoServer[] newArray(int size) {
            return new VideoServer[size];
        }
    };
    private String url = "";
    private String username = "";
    private String credential = "";

    public VideoServer() {
    }

    protected VideoServer(Parcel in) {
        url = in.readString();
        username = in.readString();
        credential = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(username);
        dest.writeString(credential);
    }

    /**
     * Builds a new IceServer from the three fields on each call. An entry with no login keeps
     * username and credential as "".
     */
    public PeerConnection.IceServer getIceServer() {
        return new PeerConnection.IceServer(url, username, credential);
    }
}
