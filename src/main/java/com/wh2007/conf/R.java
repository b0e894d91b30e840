package com.wh2007.conf;

/**
 * Wrapper class for the resources directory.
 */
public final class R {

    /**
     * Nested class for string resources.
     */
    public final static class string {
        public static final int app_name = 2131230808;
    }
}
