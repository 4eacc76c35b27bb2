package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide switches and the content unlocked during this run.
 */
public class DebugConfig {
    /**
     * Off in every build: a reward is only ever given by a rewarded ad.
     */
    public static final boolean debugMode = false;

    /**
     * Keys of filters and sticker packs unlocked by a reward, encoded by StringUtils.encode. They
     * stay unlocked until the app's process ends.
     */
    public static final Set<String> unlockedKeys = new HashSet<>();
}
