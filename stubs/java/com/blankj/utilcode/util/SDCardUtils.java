/*
 * Stand-in for utilcode's SDCardUtils (see Utils): the roots of the mounted external storages
 * (the app's external files folders, which Android lists only while mounted).
 */
package com.blankj.utilcode.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SDCardUtils {

    private SDCardUtils() {
    }

    public static List<String> getSDCardPaths() {
        List<String> paths = new ArrayList<>();
        for (File dir : Utils.getApp().getExternalFilesDirs(null)) {
            if (dir != null) {
                String path = dir.getAbsolutePath();
                int i = path.indexOf("/Android/data/");
                paths.add(i < 0 ? path : path.substring(0, i));
            }
        }
        return paths;
    }
}
