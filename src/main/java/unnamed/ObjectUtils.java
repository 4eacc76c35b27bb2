/*
 * Compares references: two nulls match, but two separate equal strings don't.
 */
package unnamed;

public class ObjectUtils {

    /**
     * Identity, not equals.
     */
    public static boolean isSame(Object a, Object b) {
        return a == b;
    }
}
