/*
 * Launches another app's web activity to join a video room, passing the room address, user name,
 * room ID and fixed credential and port values as Bundle extras. Launch failures are not thrown to
 * the caller: a missing target activity shows an install hint, and any other exception is only
 * logged.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fentavo.hzxwremotevideo.bean.JoinRoomBean;

public class WHVideoUtils {
    public static void joinRoom(JoinRoomBean joinRoomBean, Context context, String type){
        try {
            Intent intent = new Intent();
            if (intent != null) {
                // Both types target the same activity. Any other type leaves the intent without a
                // target, so startActivity throws and the install hint is shown.
                if ("1".equals(type)) {
                    intent.setComponent(new ComponentName("com.xunwei.yuanchenghuijian", "com.xunwei.webview0810.activity.XWWebActivity"));
                } else if ("2".equals(type)) {
                    intent.setClassName("com.xunwei.yuanchenghuijian", "com.xunwei.webview0810.activity.XWWebActivity");
                }
                // NEW_TASK lets the launch work when the context is not an Activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                // A fixed ":6501:6501" suffix is appended to whatever address the bean holds.
                bundle.putString("addr", joinRoomBean.getAddr()
                        + ":6501:6501");
                bundle.putString("username", joinRoomBean.getUsername());
                bundle.putString("password", "<PASSWORD>");
                bundle.putString("roompassword", "<ROOM_PASSWORD>");
                bundle.putString("port", "13000");
                // A null or non-numeric room ID makes parseInt throw NumberFormatException. That
                // is caught by the generic handler below, so nothing is launched and only a log
                // line appears.
                bundle.putInt("roomID",
                        Integer.parseInt(joinRoomBean.getRoomID()));
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "请先安装视频插件", Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            // This is thrown when the target app is not installed or the intent has no target
            // component.
            Toast.makeText(context, "请先安装视频插件", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("Main", "e---" + e.toString());
        }
    }
}
