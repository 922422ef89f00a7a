/*
 * Plain holder pairing a smile string with an int kept under drawable. The no-argument constructor
 * gives an empty string and 0.
 */
package welnera.mew.model;

public class EmojiSmile {
    private String smile;
    private int drawable;

    public EmojiSmile() {
        smile = "";
        drawable = 0;
    }

    /**
     * Stores both values as given, without checks.
     */
    public EmojiSmile(String smile, int drawable) {
        this.smile = smile;
        this.drawable = drawable;
    }

    public String getSmile() {
        return smile;
    }

    public void setSmile(String smile) {
        this.smile = smile;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }
}
