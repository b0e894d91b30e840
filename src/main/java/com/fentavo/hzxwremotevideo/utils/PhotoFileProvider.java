/*
 * Empty subclass of the support FileProvider, usable as its own provider class.
 */
package com.fentavo.hzxwremotevideo.utils;

public class PhotoFileProvider extends android.support.v4.content.FileProvider {
}
