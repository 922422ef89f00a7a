package welnera.mew.request.callback;

/**
 * Notifies a listener when a given integer user ID goes online or offline.
 */
public interface OnUserStatusChangeListener {
    public void onlineChange(int userID);
    public void offlineChange(int userID);
}
