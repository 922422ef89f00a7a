/*
 * Holds app configuration as strings and ints: version and update flags, maintenance state, a chat
 * server address, ad settings, matching limits and messages, popup fields, a list of VideoServer
 * entries and a Price. Several getters derive values instead of returning fields: flags are true
 * only when equal to "Y", numeric strings are parsed with fallbacks, empty messages are replaced
 * with defaults, and the ICE server list is built from video_server. Two ad-id getters choose per
 * call between the stored id and a fixed one by the parity of the current millisecond time. Being
 * Parcelable, the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package welnera.mew.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

import welnera.mew.Application;
import welnera.mew.R;
import welnera.mew.utils.ApiConstant;

public class Config implements Parcelable {
    /**
     * Flag values stored in the string fields. The checks below compare with equals, so only an
     * exact uppercase "Y" counts as set.
     */
    public static final String YES = "Y";
    public static final String NO = "N";
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
    @PrimaryKey
    private int id;
    private String ios_version;
    private String ios_require_update;
    private String android_version;
    private String chat_server;
    private String admob_id;
    private String admob_frequency;
    private String android_require_update;
    private String maintenance;
    private String maintenance_message;
    private String matching_timeout_message;
    /**
     * matching_count, matching_break_time and matching_timeout are plain ints with no unit
     * conversion here, and they default to 0.
     */
    private int matching_count;
    private int matching_break_time;
    private int matching_timeout;
    private List<String> matching_notice;
    private List<VideoServer> video_server;

    private String popup_ios_show;
    private String popup_android_show;
    private String popup_ios_image;
    private String popup_android_image;
    private String popup_ios_link;
    private String popup_android_link;
    private String popup_ios_id;
    private String popup_android_id;
    private String matching_message;
    private String matching_message_hidden;
    private int popup_break_time;
    private Price price;
    private String admob_gem;

    /**
     * Every string starts as "" and the lists and Price start empty, so the equals-based checks
     * below have a non-null receiver on a freshly built object.
     */
    public Config() {
        id = 0;
        ios_version = "";
        ios_require_update = "";
        android_version = "";
        chat_server = "";
        admob_id = "";
        admob_frequency = "";
        android_require_update = "";
        maintenance = "";
        maintenance_message = "";
        matching_timeout_message = "";
        matching_count = 0;
        matching_break_time = 0;
        matching_timeout = 0;
        matching_notice = new ArrayList<>();
        video_server = new ArrayList<>();

        popup_ios_show = "";
        popup_android_show = "";
        popup_ios_image = "";
        popup_android_image = "";
        popup_ios_link = "";
        popup_android_link = "";
        popup_ios_id = "";
        popup_android_id = "";
        matching_message = "";
        matching_message_hidden = "";
        popup_break_time = 0;
        price = new Price();
        admob_gem = "";
    }

    /**
     * Reads in writeToParcel's order. Strings written as null come back as null, so the ""
     * defaults of the no-argument constructor do not apply here.
     */
    protected Config(Parcel in) {
        id = in.readInt();
        ios_version = in.readString();
        ios_require_update = in.readString();
        android_version = in.readString();
        chat_server = in.readString();
        admob_id = in.readString();
        admob_frequency = in.readString();
        android_require_update = in.readString();
        maintenance = in.readString();
        maintenance_message = in.readString();
        matching_timeout_message = in.readString();
        matching_count = in.readInt();
        matching_break_time = in.readInt();
        matching_timeout = in.readInt();
        matching_notice = in.createStringArrayList();
        video_server = in.createTypedArrayList(VideoServer.CREATOR);
        popup_ios_show = in.readString();
        popup_android_show = in.readString();
        popup_ios_image = in.readString();
        popup_android_image = in.readString();
        popup_ios_link = in.readString();
        popup_android_link = in.readString();
        popup_ios_id = in.readString();
        popup_android_id = in.readString();
        matching_message = in.readString();
        matching_message_hidden = in.readString();
        popup_break_time = in.readInt();
        // The Price class loader is needed to rebuild the nested Parcelable.
        price = in.readParcelable(Price.class.getClassLoader());
        admob_gem = in.readString();
    }

    /**
     * Creates an empty Price on first access if none is set and keeps it, so callers never get
     * null.
     */
    public Price getPrice() {
        if (price == null) {
            price = new Price();
        }
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    /**
     * The frequency is stored as text and parsed on each call. "3" gives 3, while "", null or
     * "abc" fail to parse and give 5.
     */
    public int getAdmob_frequency() {
        try {
            return Integer.parseInt(admob_frequency);
        } catch (Exception e) {
            return 5;
        }
    }

    public void setAdmob_frequency(String admob_frequency) {
        this.admob_frequency = admob_frequency;
    }

    public String getAndroid_require_update() {
        return android_require_update;
    }

    public void setAndroid_require_update(String android_require_update) {
        this.android_require_update = android_require_update;
    }

    public List<VideoServer> getVideo_server() {
        return video_server;
    }

    public void setVideo_server(List<VideoServer> video_server) {
        this.video_server = video_server;
    }

    /**
     * Builds a new list on every call, mapping each VideoServer in order through getIceServer. An
     * empty video_server gives an empty list.
     */
    public List<PeerConnection.IceServer> getIceServers() {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        for (VideoServer videoServer : video_server) {
            iceServers.add(videoServer.getIceServer());
        }
        return iceServers;
    }

    /**
     * True only for exactly "Y"; "y", "N" or "" all give false.
     */
    public boolean hasUpdateRequire() {
        return android_require_update.equals(YES);
    }

    public boolean hasMaintenance() {
        return maintenance.equals(YES);
    }

    /**
     * Returns true when the configured Android version number exceeds the given one. With
     * android_version "12", versionCode 10 gives true and 12 gives false. A non-numeric or null
     * value makes parseInt throw, and the result is false.
     */
    public boolean versionCodeInvalidate(int versionCode) {
        try {
            return Integer.parseInt(android_version) > versionCode;
        } catch (Exception e) {
            return false;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIos_version() {
        return ios_version;
    }

    public void setIos_version(String ios_version) {
        this.ios_version = ios_version;
    }

    public String getIos_require_update() {
        return ios_require_update;
    }

    public void setIos_require_update(String ios_require_update) {
        this.ios_require_update = ios_require_update;
    }

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }

    /**
     * Only null falls back to ApiConstant.SOCKET_SERVER, which is then stored; an empty string is
     * returned unchanged.
     */
    public String getChat_server() {
        if (chat_server == null) {
            chat_server = ApiConstant.SOCKET_SERVER;
        }
        return chat_server;
    }

    public void setChat_server(String chat_server) {
        this.chat_server = chat_server;
    }

    /**
     * Each call checks whether System.currentTimeMillis() is even. If so it returns the
     * admob_ids_2 string resource, otherwise the stored admob_id, so consecutive calls can differ.
     */
    public String getAdmob_id() {
        return System.currentTimeMillis()%2 ==0 ? Application.getInstance().getString(R.string.admob_ids_2) : admob_id;
    }

    public void setAdmob_id(String admob_id) {
        this.admob_id = admob_id;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public String getMaintenance_message() {
        return maintenance_message;
    }

    public void setMaintenance_message(String maintenance_message) {
        this.maintenance_message = maintenance_message;
    }

    public int getMatching_count() {
        return matching_count;
    }

    public void setMatching_count(int matching_count) {
        this.matching_count = matching_count;
    }

    public int getMatching_break_time() {
        return matching_break_time;
    }

    public void setMatching_break_time(int matching_break_time) {
        this.matching_break_time = matching_break_time;
    }

    public int getMatching_timeout() {
        return matching_timeout;
    }

    public void setMatching_timeout(int matching_timeout) {
        this.matching_timeout = matching_timeout;
    }

    public List<String> getMatching_notice() {
        return matching_notice;
    }

    public void setMatching_notice(List<String> matching_notice) {
        this.matching_notice = matching_notice;
    }

    /**
     * Only an empty string is replaced, by a fixed English default.
     */
    public String getMatching_timeout_message() {
        return matching_timeout_message.equals("") ? "No friends available to send matches": matching_timeout_message;
    }

    public void setMatching_timeout_message(String matching_timeout_message) {
        this.matching_timeout_message = matching_timeout_message;
    }

    public String getPopup_ios_show() {
        return popup_ios_show;
    }

    public void setPopup_ios_show(String popup_ios_show) {
        this.popup_ios_show = popup_ios_show;
    }

    public String getPopup_android_show() {
        return popup_android_show;
    }

    public void setPopup_android_show(String popup_android_show) {
        this.popup_android_show = popup_android_show;
    }

    public String getPopup_ios_image() {
        return popup_ios_image;
    }

    public void setPopup_ios_image(String popup_ios_image) {
        this.popup_ios_image = popup_ios_image;
    }

    public String getPopup_android_image() {
        return popup_android_image;
    }

    public void setPopup_android_image(String popup_android_image) {
        this.popup_android_image = popup_android_image;
    }

    public String getPopup_ios_link() {
        return popup_ios_link;
    }

    public void setPopup_ios_link(String popup_ios_link) {
        this.popup_ios_link = popup_ios_link;
    }

    public String getPopup_android_link() {
        return popup_android_link;
    }

    public void setPopup_android_link(String popup_android_link) {
        this.popup_android_link = popup_android_link;
    }

    public String getPopup_ios_id() {
        return popup_ios_id;
    }

    public void setPopup_ios_id(String popup_ios_id) {
        this.popup_ios_id = popup_ios_id;
    }

    public String getPopup_android_id() {
        return popup_android_id;
    }

    public void setPopup_android_id(String popup_android_id) {
        this.popup_android_id = popup_android_id;
    }

    public int getPopup_break_time() {
        return popup_break_time;
    }

    public void setPopup_break_time(int popup_break_time) {
        this.popup_break_time = popup_break_time;
    }

    /**
     * Like getAdmob_id, an even millisecond time returns the literal id and an odd one returns the
     * stored admob_gem.
     */
    public String getAdmob_gem() {
        return System.currentTimeMillis()%2 ==0 ? "ca-app-pub-0000000000000000/0000000000": admob_gem;
    }

    public void setAdmob_gem(String admob_gem) {
        this.admob_gem = admob_gem;
    }

    /**
     * Ad display is driven by the Android popup flag, true only for exactly "Y".
     */
    public boolean isCanShowAds(){
        return popup_android_show.equals(YES);
    }


    /**
     * An empty value reads as "0"; any other text, including non-numeric text, is returned
     * unchanged.
     */
    public String getMatching_message_hidden() {
        return matching_message_hidden.equals("") ? "0": matching_message_hidden;
    }

    public void setMatching_message_hidden(String matching_message_hidden) {
        this.matching_message_hidden = matching_message_hidden;
    }

    public String getMatching_message() {
        return matching_message;
    }

    public void setMatching_message(String matching_message) {
        this.matching_message = matching_message;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here needs a read at the same position in the Parcel constructor, or every
     * later field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(ios_version);
        parcel.writeString(ios_require_update);
        parcel.writeString(android_version);
        parcel.writeString(chat_server);
        parcel.writeString(admob_id);
        parcel.writeString(admob_frequency);
        parcel.writeString(android_require_update);
        parcel.writeString(maintenance);
        parcel.writeString(maintenance_message);
        parcel.writeString(matching_timeout_message);
        parcel.writeInt(matching_count);
        parcel.writeInt(matching_break_time);
        parcel.writeInt(matching_timeout);
        parcel.writeStringList(matching_notice);
        parcel.writeTypedList(video_server);
        parcel.writeString(popup_ios_show);
        parcel.writeString(popup_android_show);
        parcel.writeString(popup_ios_image);
        parcel.writeString(popup_android_image);
        parcel.writeString(popup_ios_link);
        parcel.writeString(popup_android_link);
        parcel.writeString(popup_ios_id);
        parcel.writeString(popup_android_id);
        parcel.writeString(matching_message);
        parcel.writeString(matching_message_hidden);
        parcel.writeInt(popup_break_time);
        parcel.writeParcelable(price, flags);
        parcel.writeString(admob_gem);
    }
}
