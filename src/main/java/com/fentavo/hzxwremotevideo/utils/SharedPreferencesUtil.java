package com.fentavo.hzxwremotevideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentavo.hzxwremotevideo.bean.MeetingBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.google.gson.Gson;

/**
 * The app's settings file ("UserData"), opened once by XwVideoApp. Numbers, flags and text are kept as
 * themselves, any other object as JSON; getData gives back the type of its default.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private static SharedPreferences preferences;
    private static PersonInfoBean.BodyBean.AccountBean personInfoBean;

    public static SharedPreferencesUtil getInstance(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putData(String key, Object object) {
        SharedPreferences.Editor editor = preferences.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else {
            editor.putString(key, new Gson().toJson(object));
        }
        editor.apply();
    }

    public static Object getData(String key, Object defValue) {
        if (!preferences.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof String) {
            return preferences.getString(key, (String) defValue);
        }
        return new Gson().fromJson(preferences.getString(key, null), defValue.getClass());
    }

    public static void deleteObject(String key) {
        preferences.edit().remove(key).apply();
        // the cached account follows the file
        setPersonInfoBean();
    }

    public static void setPersonInfoBean() {
        personInfoBean = (PersonInfoBean.BodyBean.AccountBean) getData("personInfo", new PersonInfoBean.BodyBean.AccountBean());
    }

    public static PersonInfoBean.BodyBean.AccountBean getPersonInfoBean() {
        if (personInfoBean == null) {
            setPersonInfoBean();
        }
        return personInfoBean;
    }

    public static void setTotalMoney(String totalMoney) {
        putString("totalMoney", totalMoney);
    }

    public static MeetingBean getMeetingBean() {
        return (MeetingBean) getData("meetingBean", new MeetingBean());
    }
}
