package unnamed;

public class RangeUtils {

    /**
     * Maps a seek bar progress of 0 to 100 onto min to max: 50 with 0 and 20 gives 10.
     */
    public static float fromProgress(float progress, float min, float max) {
        return min + (max - min) * progress / 100f;
    }
}
