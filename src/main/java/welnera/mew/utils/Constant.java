package welnera.mew.utils;

public class Constant {
    /**
     * Header titles by tab index: 0 Friends, 1 Messages, 2 History, 3 Discovery.
     */
    public static final String[] HEADER_TITLE = {"Friends", "Messages", "History", "Discovery"};
}
