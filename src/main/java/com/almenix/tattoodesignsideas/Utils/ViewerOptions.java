/*
 * Keeps the set of enabled full-screen viewer options and answers membership queries through
 * isEnabled.
 */
package com.almenix.tattoodesignsideas.Utils;

import java.util.EnumSet;

/**
 * The full-screen viewer's options. Every option is on, as nothing turns one off.
 */
public class ViewerOptions {

    public enum ViewerOption {
        HIDE_STATUS_BAR, IMAGE_MARGIN, CONTAINER_PADDING, IMAGES_ROUNDING, SWIPE_TO_DISMISS, ZOOMING,
        SHOW_OVERLAY, RANDOM_BACKGROUND, POST_PROCESSING
    }

    /**
     * EnumSet.allOf fills the set with all nine constants at construction, and nothing here
     * removes any, so isEnabled always returns true.
     */
    private final EnumSet<ViewerOption> enabled = EnumSet.allOf(ViewerOption.class);

    public boolean isEnabled(ViewerOption option) {
        return enabled.contains(option);
    }
}
