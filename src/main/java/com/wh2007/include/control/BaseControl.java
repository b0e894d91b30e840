/*
 * Empty marker supertype that the session and volume control interfaces extend.
 */
package com.wh2007.include.control;

public interface BaseControl {
}
