/*
 * Holds permission name strings as compile-time constants in a nested permission class, so other
 * code can refer to them by field name instead of repeating the literal text.
 */
package com.fentavo.hzxwremotevideo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.fentavo.hzxwremotevideo.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.fentavo.hzxwremotevideo.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.fentavo.hzxwremotevideo.permission.MIPUSH_RECEIVE";
        public static final String hzxwremotevideo = "getui.permission.GetuiService.com.axw.hzxwremotevideo";
    }
}
