package welnera.mew.model;

/**
 * A friend action relayed by the socket "action" event.
 */
public class Action {
    private int action;
    private String sender;
    private int type;
    private Friend info;

    public int getAction() {
        return action;
    }

    public String getSender() {
        return sender;
    }

    public int getType() {
        return type;
    }

    public Friend getInfo() {
        return info;
    }
}
