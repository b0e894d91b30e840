/*
 * Shows PopupWindows over an Activity's decor view and keeps the current one in mPopWindow,
 * dismissing any previous popup before each show. showMenu displays a full-screen prompt whose
 * buttons report its type to IPopupInterface. showMenus lists time wheels. Tapping one fills the
 * second list through loadData. Tapping a time range there closes the popup, stores startTime and
 * endTime, and opens a CustomDatePicker built by initDatePicker. A picked time inside that range
 * is passed to TimeNavigator, so this path needs the two-argument constructor.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.adapter.WhitePopupMenuAdapter;
import com.fentavo.hzxwremotevideo.adapter.WhitePopupMenuItemAdapter;
import com.fentavo.hzxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.navigator.TimeNavigator;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class PopupWindowUtils {
    /**
     * The popup currently shown, or null; each show method replaces it.
     */
    private PopupWindow mPopWindow;
    private RecyclerView titleRecycler;
    private RecyclerView contentRecycler;
    private LinearLayoutManager titleRecyclerLinear;
    private LinearLayoutManager content_recyclerLinear;
    private WhitePopupMenuAdapter whitePopupAdapter;
    private WhitePopupMenuItemAdapter whitePopupItemAdapter;
    private Activity mContext;
    private TimeNavigator mTimeNavigator;
    private CustomDatePicker customDatePicker2;
    private IPopupInterface iPopupInterface;
    /**
     * Bounds of the chosen range. The range click in loadData writes them, and the picker callback
     * reads them.
     */
    private String startTime;
    private String endTime;
    private List<ReceiverTimeBean.BodyBean.TimeWheelBean> mPrisonList;

    public void setiPopupInterface(IPopupInterface iPopupInterface) {
        this.iPopupInterface = iPopupInterface;
    }

    public PopupWindowUtils(Activity context){
        this.mContext = context;

    }
    public PopupWindowUtils(Activity context,TimeNavigator timeNavigator){
        this.mContext = context;
        this.mTimeNavigator = timeNavigator;
    }
    /**
     * content is a string resource id passed to setText(int). Neither button dismisses the popup;
     * each only calls the listener, if one is set, with type.
     */
    public void showMenu(String title, int content, final int type) {
        View parentView = mContext.getWindow().getDecorView();
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_premission, null);
        TextView title_tv = (TextView) contentView.findViewById(R.id.title_tv);
        TextView content_tv = (TextView) contentView.findViewById(R.id.content_tv);
        Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_btn);
        Button sure_btn = (Button) contentView.findViewById(R.id.sure_btn);
        title_tv.setText(title);
        content_tv.setText(content);
        // Makes links in the prompt text respond to taps.
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iPopupInterface!=null)
                    iPopupInterface.onFinishActivity(type);
            }
        });
        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iPopupInterface!=null)
                    iPopupInterface.onAgreePremission(type);
            }
        });
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }


        mPopWindow = new PopupWindow(contentView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
        // Not focusable and not closed by outside touches, so it stays up until demissMenu runs or
        // a later show dismisses it.
        mPopWindow.setFocusable(false);
        mPopWindow.setOutsideTouchable(false);
        // An empty ColorDrawable is fully transparent.
        mPopWindow.setBackgroundDrawable(new ColorDrawable());

        mPopWindow.showAtLocation(parentView, Gravity.CENTER,0,0);
    }
    public void showMenus(List<ReceiverTimeBean.BodyBean.TimeWheelBean> prisonList) {
        View parentView = mContext.getWindow().getDecorView();
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_addview_menu, null);
        titleRecycler = (RecyclerView) contentView.findViewById(R.id.title_recycler);
        contentRecycler = (RecyclerView) contentView.findViewById(R.id.content_recycler);
        titleRecyclerLinear = new LinearLayoutManager(mContext);
        content_recyclerLinear = new LinearLayoutManager(mContext);
        titleRecycler.setLayoutManager(titleRecyclerLinear);
        contentRecycler.setLayoutManager(content_recyclerLinear);
        mPrisonList = prisonList;
        // The adapter and its listener are created once, and later calls refresh it with the new
        // list. The listener reads mPrisonList at click time, so position indexes the latest list.
        if (whitePopupAdapter == null)
        {
            whitePopupAdapter = new WhitePopupMenuAdapter(mContext, prisonList);
            whitePopupAdapter.setOnRecyclerViewItemListener(new WhitePopupMenuAdapter.OnRecyclerViewItemListener()
            {
                @Override
                public void onNameItemClickListener(View v, int position)
                {
                    loadData(mPrisonList.get(position).getTimelist(), mPrisonList.get(position).getTimewheel(), contentRecycler);
                }
            });
        }
        else
        {
            whitePopupAdapter.refresh(prisonList);
            whitePopupAdapter.notifyDataSetChanged();
        }
        titleRecycler.setAdapter(whitePopupAdapter);







        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }


      // Sized 50 px narrower than the decor view and half its height: a 1080 by 1920 decor view
      // gives a 1030 by 960 popup.
      mPopWindow = new PopupWindow(contentView,parentView.getWidth() - 50,parentView.getHeight()/2,true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        mPopWindow.showAtLocation(parentView, Gravity.CENTER,0,0);
    }

    /**
     * 子adapter
     * @param rule   具体时间段
     * @param timewheel  时间
     * @param contentRec   rv
     */
    public void loadData(List<String> rule ,String timewheel, RecyclerView contentRec)
    {
        // A new item adapter replaces the content list each time a time wheel is tapped.
        whitePopupItemAdapter = new WhitePopupMenuItemAdapter(mContext,rule);
        whitePopupItemAdapter.setOnRecyclerViewItemListener(new WhitePopupMenuItemAdapter.OnRecyclerViewItemListener()
        {
            @Override
            public void onNameItemClickListener(View v, int position)
            {
                // Dismissed before the picker opens; mPopWindow still refers to the dismissed
                // popup.
                mPopWindow.dismiss();
                String s = rule.get(position);
                // Each entry must be a start and an end joined by a hyphen. With timewheel T,
                // 08:30-09:00 gives startTime T 08:30 and endTime T 09:00; without a hyphen,
                // split[1] throws.
                String[] split = s.split("-");
                startTime = timewheel+" " + split[0];
                endTime = timewheel+" " + split[1];
                // A new picker is built on every selection so that its bounds match the new
                // startTime and endTime.
                initDatePicker();
                customDatePicker2.show(startTime);

            }
        });
        contentRec.setAdapter(whitePopupItemAdapter);
    }
    /**
     * 时间滚轮选择
     */
    private void initDatePicker() {
        customDatePicker2 = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间＝＝＝点击时候回调
                 // All three strings are parsed with the same pattern; a value that fails to parse
                 // becomes 0 and is compared as 0.
                 long starts = date2TimeStamp(startTime, "yyyy-MM-dd HH:mm");
                 long ends = date2TimeStamp(endTime, "yyyy-MM-dd HH:mm");
                 long selects = date2TimeStamp(time, "yyyy-MM-dd HH:mm");
                // The check is inclusive at both ends: with bounds 08:30 and 09:00, 09:00 itself
                // is accepted, while 09:01 shows the toast.
                if (starts<=selects && selects<=ends) {
                   // mTimeNavigator is set only by the two-argument constructor.
                   mTimeNavigator.getReceiverTime(time);
                } else {
                    ToastUtils.showShort("请选择对应时间段内的时间！");
                }
            }
        }, startTime, endTime); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行

        customDatePicker2.showSpecificTime(true); // 显示时和分
        customDatePicker2.setIsLoop(true); // 允许循环滚动
    }

    /**
     * 时间类型转换，解析失败时返回0
     */
    public static long date2TimeStamp(String date, String format) {
        // SimpleDateFormat uses the default locale and time zone. Any exception, including one
        // from a null date, leaves the result at 0.
        long time=0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            time= sdf.parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    public void demissMenu() {
        // Clearing the field makes later calls do nothing until the next show.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
            mPopWindow = null;
        }
    }


}
