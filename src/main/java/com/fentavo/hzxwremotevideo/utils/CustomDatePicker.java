package com.fentavo.hzxwremotevideo.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A dialog of wheels (year, month, day and, with showSpecificTime, hour and minute) that hands the
 * chosen time, as picked, to its ResultHandler as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    public interface ResultHandler {
        void handle(String time);
    }

    private final Dialog dialog;
    private final ResultHandler handler;
    private final NumberPicker year, month, day, hour, minute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        Calendar start = Calendar.getInstance();
        start.setTime(parse(startDate));
        Calendar end = Calendar.getInstance();
        end.setTime(parse(endDate));
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        year = wheel(wheels, start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        month = wheel(wheels, 1, 12);
        day = wheel(wheels, 1, 31);
        hour = wheel(wheels, 0, 23);
        minute = wheel(wheels, 0, 59);
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
                chosen.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
                handler.handle(new SimpleDateFormat(FORMAT).format(chosen.getTime()));
                dialog.dismiss();
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(wheels);
        content.addView(sure);
        dialog = new Dialog(context);
        dialog.setContentView(content);
    }

    private static NumberPicker wheel(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(parent.getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        parent.addView(picker);
        return picker;
    }

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(FORMAT).parse(time);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public void showSpecificTime(boolean show) {
        hour.setVisibility(show ? View.VISIBLE : View.GONE);
        minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIsLoop(boolean isLoop) {
        for (NumberPicker picker : new NumberPicker[]{year, month, day, hour, minute}) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    /** Shows the wheels set to the given time. */
    public void show(String time) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(time));
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
        dialog.show();
    }
}
