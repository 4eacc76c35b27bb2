package unnamed;

/**
 * Lock state of a feed item, with the code that the feeds and LockShapeView use.
 */
public enum LockState {
    NONE(0), LOCKED(1), UNLOCKED(2);

    private final int value;

    LockState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
