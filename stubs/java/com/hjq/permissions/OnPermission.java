/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served): the result callback.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all were granted; isAll tells which. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some were denied; quick means the user asked never to be asked again. */
    void noPermission(List<String> denied, boolean quick);
}
