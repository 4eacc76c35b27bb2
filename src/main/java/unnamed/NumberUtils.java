/*
 * Bounds an int to a range: clamp(15, 0, 10) gives 10.
 */
package unnamed;

public class NumberUtils {

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
