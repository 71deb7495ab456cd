/*
 * User categories, each carrying a fixed integer code read through getValue; the codes are not
 * contiguous.
 */
package unnamed;

public enum UserCategory {
    INNOCENT(0), INSPECTOR_G(1), BOT(2), ARAB(3), PORN_MAN(11), PORN_BOT(12), PORN_TV(13), TV(21);

    private final int value;

    UserCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
