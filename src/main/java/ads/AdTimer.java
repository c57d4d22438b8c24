package ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps an interstitial from showing more often than once an interval: restart stores the time
 * under the key, and the interval has passed when at least that many seconds went by since, or
 * when no time is stored.
 */
public class AdTimer {
    private final SharedPreferences preferences;
    private final String key;
    private int intervalSeconds;

    public AdTimer(Context context, int intervalSeconds, String preferencesName, String key) {
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.intervalSeconds = intervalSeconds;
        this.key = key;
    }

    public boolean isIntervalPassed() {
        // 1000L makes the product a long: 3,000,000 s is 3,000,000,000 ms, past the int range.
        return !preferences.contains(key)
                || System.currentTimeMillis() - preferences.getLong(key, 0) >= intervalSeconds * 1000L;
    }

    public void restart() {
        // commit writes to disk before returning, so the time is stored even if the process ends
        // right after.
        preferences.edit().putLong(key, System.currentTimeMillis()).commit();
    }

    /**
     * Takes effect on the next check, measured from the time already stored.
     */
    public void setInterval(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }
}
