package app.theme;

/**
 * Three layout modes, each carrying a fixed int from 0 to 2.
 */
public enum LayoutMode {
    none(0), layout(1), all(2);
    int value;

    LayoutMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
