/*
 * Holds one mutable String value to set and read later.
 */
package app.data;

public class ValueHolder {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
