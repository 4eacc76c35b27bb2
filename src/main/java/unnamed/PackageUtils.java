package unnamed;

public class PackageUtils {

    /**
     * Exact match of two package names; a null never matches.
     */
    public static boolean matchesPackage(String packageName, String other) {
        return packageName != null && packageName.equals(other);
    }
}
