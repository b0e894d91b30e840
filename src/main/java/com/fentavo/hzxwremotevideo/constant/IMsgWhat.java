package com.fentavo.hzxwremotevideo.constant;

/**
 * Marker for the classes that handle messages by their what code (BaseActivity, BaseHandler).
 * Every handler uses literal codes; 0 is BaseHandler's quit.
 */
public interface IMsgWhat {
}
