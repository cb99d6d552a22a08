package app.dialer;

import dev.dradavan.app.MainActivity;

import java.util.Map;

/**
 * Pairs a MainActivity with a map. The shown code holds no logic.
 */
public final class ActivityMapHolder implements b1.j_2 {
    public final Map map;

    public final MainActivity activity;

    public ActivityMapHolder(MainActivity mainActivity, Map map) {
        this.activity = mainActivity;
        this.map = map;
    }
}
