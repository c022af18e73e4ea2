package tests.aafaq.com.aaafaqtests.profile.model;

// a value sent to the server with the text shown for it
public class TextHolder {
    private String value, text;

    /**
     * The value, not the text, is what goes to the server.
     */
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setText(String text) { this.text = text; }
}
