/*
 * Lists NetworkInfo records from the system ConnectivityManager and derives a connected flag and
 * JSON entries from them. getAllActiveNetworkInfo is the core: getNetworkState and the JSON
 * overload both call it and read its list. Both listing methods choose their API with
 * DeviceUtil.isAndroidLOLLIPOP(). They return an empty list, not null, when the service is
 * unavailable.
 */
package com.wh2007.open.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

    //-----获取网络信息-----
    @SuppressLint("MissingPermission")
    public static ArrayList<NetworkInfo> getAllNetworkInfo(Context context) {
        ArrayList<NetworkInfo> list = new ArrayList<>();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // From Lollipop on, each Network handle is looked up on its own and handles whose info
            // is null are skipped; older releases use the single getAllNetworkInfo call.
            if (DeviceUtil.isAndroidLOLLIPOP()) {
                Network[] networks = connectivity.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                    if (networkInfo != null) {
                        list.add(networkInfo);
                    }
                }
            } else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                for (NetworkInfo ni : info) {
                    if (ni != null) {
                        list.add(ni);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 获取活跃的网络可用性
     * 区分活跃的上网渠道和其他渠道
     */
    @SuppressLint("MissingPermission")
    public static ArrayList<NetworkInfo> getAllActiveNetworkInfo(Context context) {
        ArrayList<NetworkInfo> list = new ArrayList<>();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            if (DeviceUtil.isAndroidLOLLIPOP()) {
                Network[] networks = connectivity.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivity.getNetworkInfo(network);
                    // Only networks reporting isConnected() are kept, so one that is still
                    // connecting is dropped.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        list.add(networkInfo);
                    }
                }
            } else {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                for (NetworkInfo ni : info) {
                    if (ni != null && ni.isConnected()) {
                        list.add(ni);
                    }
                }
            }
        }
        return list;
    }

    @SuppressLint("MissingPermission")
    public static boolean getNetworkState(Context context) {
        ArrayList<NetworkInfo> info = getAllActiveNetworkInfo(context);
        // True when at least one network is connected, whatever its type.
        if (!info.isEmpty()) {
            return true;
        }
        return false;
    }

    public static void getAllActiveNetworkInfo(Context context, JSONObject json) {
        try {
            ArrayList<NetworkInfo> info = getAllActiveNetworkInfo(context);
            // One connected network goes under the plain key; several get index suffixes in list
            // order, such as "网络类型-0" and "网络类型-1". With none, nothing is written.
            if (info.size() == 1) {
                json.put("网络类型", info.get(0).getTypeName());
            } else {
                for (int i = 0; i < info.size(); i++) {
                    json.put("网络类型-" + i, info.get(i).getTypeName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-----网络信息 end-----

}
