/*
 * Collects the backend endpoint URLs, each built by appending a path to one base address read once
 * when the class loads. Also holds Facebook Graph picture paths and sizes.
 */
package welnera.mew.utils;

public class ApiConstant {
    // Backend base, set by the JVM property mew.server; the backend in stubs/server defaults to port 8888.
    public static final String SOCKET_SERVER = System.getProperty("mew.server", "http://127.0.0.1:8888");
    public static final String SERVER_URL = SOCKET_SERVER + "/";

    public static final String LOGIN_URL = SERVER_URL + "login";
    public static final String USER_INFORMATION_URL = SERVER_URL + "user/info";
    public static final String CREATE_ACCOUNT_URL = SERVER_URL + "user/create";
    public static final String UPDATE_ACCOUNT_URL = SERVER_URL + "user/update";

    public static final String FRIEND_LIST_URL = SERVER_URL + "friend/list";
    public static final String FRIEND_SENT_REQUEST_LIST_URL = SERVER_URL + "friend/incoming";
    public static final String FRIEND_REQUEST_LIST_URL = SERVER_URL + "friend/outgoing";
    public static final String FRIEND_BLOCK_LIST_URL = SERVER_URL + "friend/blocked";
    /**
     * The URLs that end in "/" expect an id after them. For example, ADD_FRIEND_URL plus "42" ends
     * in friend/add/42.
     */
    public static final String ADD_FRIEND_URL = SERVER_URL + "friend/add/";
    public static final String ACCEPT_FRIEND_URL = SERVER_URL + "friend/accept/";
    public static final String DECLINE_FRIEND_URL = SERVER_URL + "friend/decline/";
    public static final String UN_FRIEND_URL = SERVER_URL + "friend/unfriend/";
    public static final String BLOCK_FRIEND_URL = SERVER_URL + "friend/block/";
    public static final String UNBLOCK_FRIEND_URL = SERVER_URL + "friend/unblock/";
    public static final String CANCEL_REQUEST_FRIEND_URL = SERVER_URL + "friend/cancel/";

    public static final String SEND_MESSAGE_OFFLINE_URL = SERVER_URL + "message/send";
    public static final String CHECK_MESSAGE_OFFLINE_URL = SERVER_URL + "message/check";

    public static final String CONFIG_URL = SERVER_URL + "config";
    public static final String CREATE_TRANSACTION_CODE_URL = SERVER_URL + "gems/code/create";
    public static final String UPDATE_TRANSACTION_CODE_URL = SERVER_URL + "gems/code/update";
    public static final String GEMS_PACKAGE_URL = SERVER_URL + "gems/packages";
    public static final String GEMS_TRANSACTION_URL = SERVER_URL + "gems/transactions";
    /**
     * Like the friend URLs, this ends in "/": BOTRequestManager appends the bot's user id.
     */
    public static final String BOT_VOD_URL = SERVER_URL + "bot/vod/";
    public static final String PAGE_URL = SERVER_URL + "page/";

    public static final String FACEBOOK_GRAPH = "https://graph.facebook.com/";
    /**
     * These picture paths start with "/", so they belong after a Facebook id that follows
     * FACEBOOK_GRAPH.
     */
    public static final String PICTURE_NORMAL = "/picture?type=normal";
    public static final String PICTURE_SMALL = "/picture?type=small";
    /**
     * Sizes held as strings rather than ints, from large to small.
     */
    public static final String PICTURE_LARGE_SIZE = "480";
    public static final String PICTURE_NORMAL_SIZE = "200";
    public static final String PICTURE_SMALL_SIZE = "100";
}
