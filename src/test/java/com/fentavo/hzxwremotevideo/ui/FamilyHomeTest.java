package com.fentavo.hzxwremotevideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.ui.activity.MainActivity;
import com.fentavo.hzxwremotevideo.ui.activity.NoticeDetailActivity;
import com.fentavo.hzxwremotevideo.ui.activity.PayActivity;
import com.fentavo.hzxwremotevideo.ui.activity.QueryInfoActivity;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The family's home screen and its tabs: notices, booking, bookings made, and the account's recharge. */
@RunWith(RobolectricTestRunner.class)
public class FamilyHomeTest {
    private Host host;
    private Backend visits;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        visits = new Backend();
        XwVideoApp.fcid = "cid-family";
        PersonInfoBean person = visits.boundFamily("13800000005", "110105199001011238", "pw1");
        SharedPreferencesUtil.putData("personInfo", person.getBody().getAccount());
        SharedPreferencesUtil.setPersonInfoBean();
        ShadowSettings.setCanDrawOverlays(true);
        main = host.launch(MainActivity.class);
        host.run(500);
    }

    @After
    public void tearDown() {
        host.close();
        visits.stop();
    }

    private void tab(int position) throws Exception {
        ((ViewGroup) main.findViewById(R.id.bbl)).getChildAt(position).performClick();
        host.run(500);
    }

    /** Taps a row of a list as shown, and opens the screen it asks for. */
    private <T extends android.app.Activity> T openRow(int list, int row, int item, Class<T> type) throws Exception {
        RecyclerView rows = main.findViewById(list);
        View shown = rows.getLayoutManager().findViewByPosition(row);
        assertNotNull("no row " + row, shown);
        shown.findViewById(item).performClick();
        Intent next = host.next(main);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return host.launch(next);
    }

    @Test
    public void onlyBackAsksBeforeQuitting() throws Exception {
        ShadowToast.reset();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertNotEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次将退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoticeOpensItsText() throws Exception {
        NoticeDetailActivity notice = openRow(R.id.notice_recycler, 0, R.id.notice_linear, NoticeDetailActivity.class);
        assertEquals("春节期间远程会见安排", ((TextView) notice.findViewById(R.id.notice_title_tv)).getText().toString());
    }

    private void apply() throws Exception {
        ((EditText) main.findViewById(R.id.password_et)).setText("pw1");
        main.findViewById(R.id.register_btn).performClick();
        host.run(1000);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_tv).getVisibility());
    }

    @Test
    public void aVisitIsBookedWithItsCompanionsAndItsApplicationOpensFromTheBookings() throws Exception {
        visits.post("phone/approval/addCopmany", "createby=110105199001011238&userno=0320170001&name=王小明&idcard=110105201001011234");
        tab(1);
        main.findViewById(R.id.person_linear).performClick();
        android.app.Activity companions = host.launch(host.next(main));
        host.run(500);
        RecyclerView rows = companions.findViewById(R.id.relation_recycler);
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.receive_img).performClick();
        companions.findViewById(R.id.new_btn).performClick();
        host.run(300);
        apply();
        // back on the tab after leaving it, the next application goes without them
        tab(3);
        tab(1);
        apply();

        tab(2);
        String[] sent = {"王小明", ""};
        for (int row = 0; row < 2; row++) {
            QueryInfoActivity application = openRow(R.id.recycler_query, row, R.id.query_item, QueryInfoActivity.class);
            host.run(500);
            assertEquals("张伟", ((TextView) application.findViewById(R.id.custody_tv)).getText().toString());
            assertEquals("已审批", ((TextView) application.findViewById(R.id.state_tv)).getText().toString());
            assertEquals(sent[row], ((TextView) application.findViewById(R.id.relation_people_tv)).getText().toString());
        }
    }

    @Test
    public void rechargeGoesToPayForTheOneBoundPrisoner() throws Exception {
        tab(4);
        main.findViewById(R.id.recharge_list_btn).performClick();
        Intent pay = host.next(main);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("0320170001", pay.getStringExtra("userNo"));
    }
}
