package unnamed;

public class ParseUtils {

    /**
     * Reads a whole number, with surrounding spaces allowed; anything else gives defValue.
     */
    public static int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Throwable t) {
            return defValue;
        }
    }
}
