package com.quarero.custom_widget;

import android.content.res.Configuration;

/**
 * The device state a SuperSwipeLayout hands to its listener when it asks for constraint groups.
 */
public class DeviceDef {

    private final int orientation;

    public DeviceDef(Configuration configuration) {
        this.orientation = configuration.orientation;
    }

    /**
     * Everything but landscape counts as portrait, including an undefined orientation.
     */
    public boolean isPortrait() {
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
