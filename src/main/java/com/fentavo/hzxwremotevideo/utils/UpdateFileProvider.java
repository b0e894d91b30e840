/*
 * Empty subclass of the support FileProvider, offering yet another distinct provider class.
 */
package com.fentavo.hzxwremotevideo.utils;

public class UpdateFileProvider extends android.support.v4.content.FileProvider {

}
