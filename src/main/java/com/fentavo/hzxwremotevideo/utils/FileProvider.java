/*
 * Empty subclass of the support FileProvider, giving a separately registrable provider class.
 */
package com.fentavo.hzxwremotevideo.utils;

public class FileProvider extends android.support.v4.content.FileProvider {

}
