package com.fentavo.hzxwremotevideo.ui.activity;

import static com.fentavo.hzxwremotevideo.ui.activity.Screens.ID_CARD;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.PRISONER;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.await;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.awaitToast;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.follow;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.host;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.row;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.takePhoto;
import static com.fentavo.hzxwremotevideo.ui.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alipay.sdk.app.AlipayAnswer;
import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;
import com.fentavo.hzxwremotevideo.model.AddRelationModel;
import com.fentavo.hzxwremotevideo.navigator.IAddRelationInterface;
import com.fentavo.hzxwremotevideo.navigator.IRelationReceiveInterface;
import com.fentavo.hzxwremotevideo.network.Param.AddRelationParam;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.wh2007.conf.impl.ConfManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.visits.VisitsServer;

/**
 * The family's binding, companion, recharge and refund screens against the visits stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyScreensTest {
    private VisitsServer server;

    @Before
    public void signIn() throws Exception {
        server = Screens.startServer();
        Screens.family(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AuthorizationUtils.PicturePermissions);
    }

    @After
    public void stopServer() {
        AlipayAnswer.paid(false);
        Screens.closeAll();
        server.stop();
    }

    /** Searches the prisoner, then binds him with a relation and three photos. */
    private void bind() throws Exception {
        Activity host = host();
        BindingActivity.newInstance(host, ID_CARD, 0);
        BindingActivity search = follow(host, BindingActivity.class);
        search.searchContent.setText("无此人");
        tap(search.imgSearch);
        awaitToast("未找到该在押人员");
        search.searchContent.setText("张伟");
        tap(search.imgSearch);
        await(() -> search.bindingRecycler.getAdapter() != null);
        tap(row(search.bindingRecycler, 0));
        BindingCriActivity form = follow(search, BindingCriActivity.class);
        assertEquals(PRISONER, form.criNumTv.getText().toString());
        await(() -> form.relationSpin.getCount() == 4);
        tap(form.addBtn);
        awaitToast("请拍摄关系证明照片一");
        tap(form.personalImgOne);
        takePhoto(form, false);
        tap(form.idImg);
        takePhoto(form, false);
        tap(form.relationImg);
        takePhoto(form, false);
        // a retaken first photo that is cancelled leaves the other two
        tap(form.personalImgOne);
        takePhoto(form, true);
        tap(form.addBtn);
        awaitToast("请拍摄关系证明照片一");
        tap(form.personalImgOne);
        takePhoto(form, false);
        tap(form.addBtn);
        awaitToast("绑定成功");
        assertTrue(form.isFinishing());
    }

    @Test
    public void familyBindsAPrisonerAndRechargesFromTheBoundList() throws Exception {
        bind();
        Activity host = host();
        BindingListActivity.newInstance(host, ID_CARD, "2");
        BindingListActivity bound = follow(host, BindingListActivity.class);
        await(() -> bound.criRecycler.getAdapter() != null);
        assertEquals("余额：300元", ((TextView) row(bound.criRecycler, 0).findViewById(R.id.total_money)).getText().toString());
        tap(row(bound.criRecycler, 0));
        PayActivity pay = follow(bound, PayActivity.class);
        assertEquals("300", pay.money.getText().toString());
        await(() -> pay.payMoneyRecycler.getAdapter() != null);

        // Alipay answers unpaid: no balance is fetched, the payment failed
        payWithAlipay(pay);
        awaitToast("支付失败");
        assertEquals("300", pay.money.getText().toString());

        // paid: the balance is fetched again from the server
        AlipayAnswer.paid(true);
        payWithAlipay(pay);
        awaitToast("支付成功");
        await(() -> pay.money.getText().toString().equals("300.0"));
    }

    private void payWithAlipay(PayActivity pay) throws Exception {
        tap(row(pay.payMoneyRecycler, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.order_confirm));
        awaitToast("请选择支付方式");
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.order_ali));
        tap(dialog.findViewById(R.id.order_confirm));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void refundIsCheckedAgainstTheBalanceAndSent() throws Exception {
        bind();
        Activity host = host();
        RefundActivity.newInstance(host, "300", PRISONER);
        RefundActivity refund = follow(host, RefundActivity.class);
        assertEquals(PRISONER, refund.custodyNumberEdt.getText().toString());
        refund.amountEdt.setText("400");
        tap(refund.refundBtn);
        awaitToast("金额已超出可退款金额");
        tap(refund.allBtn);
        assertEquals("300", refund.amountEdt.getText().toString());
        refund.refundEdt.setText("wang@example.com");
        tap(refund.refundBtn);
        awaitToast("请选择退款方式");
        tap(refund.zfbBtn);
        assertTrue(refund.zfbBtn.isSelected() && !refund.wxBtn.isSelected());
        String registrationCode = server.smsCode(Screens.TEL);
        tap(refund.validateNumBtn);
        await(() -> !registrationCode.equals(server.smsCode(Screens.TEL)));
        // a refused refund keeps the form open and takes nothing: the whole balance is still there to refund
        refund.codeEt.setText(registrationCode);
        tap(refund.refundBtn);
        awaitToast("验证码错误");
        assertTrue(!refund.isFinishing());
        refund.codeEt.setText(server.smsCode(Screens.TEL));
        tap(refund.refundBtn);
        awaitToast("退款申请已提交");
        assertTrue(refund.isFinishing());
    }

    @Test
    public void refundReopenedAfterTheProcessWasKilledKeepsItsBalance() throws Exception {
        Activity host = host();
        RefundActivity.newInstance(host, "300", PRISONER);
        // a killed process loses the static fields; the system reopens the screen from its intent
        for (String name : new String[] {"allMoney", "mUserNo"}) {
            Field field = RefundActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        RefundActivity refund = follow(host, RefundActivity.class);
        assertEquals(PRISONER, refund.custodyNumberEdt.getText().toString());
        tap(refund.allBtn);
        assertEquals("300", refund.amountEdt.getText().toString());
    }

    @Test
    public void companionsScreenTurnedKeepsItsListAndLeavesNoOldScreenRegistered() throws Exception {
        AddRelationParam companion = new AddRelationParam();
        companion.setCreateby(ID_CARD);
        companion.setUserno(PRISONER);
        companion.setName("王小明");
        companion.setIdcard("110105201001011234");
        companion.setRelation("子女");
        LinkedBlockingQueue<Object> added = new LinkedBlockingQueue<>();
        AddRelationModel model = new AddRelationModel();
        model.setiAddRelationInterface(Screens.navigator(IAddRelationInterface.class, added));
        model.relationListAdd(companion, Screens.photo(), Screens.photo(), Screens.photo());
        assertEquals("添加成功", Screens.next(added));
        Activity host = host();
        RelationReceiveActivity.newInstance(host, Screens.navigator(IRelationReceiveInterface.class, new LinkedBlockingQueue<>()), ID_CARD, PRISONER);
        ActivityController<RelationReceiveActivity> screen = Robolectric.buildActivity(RelationReceiveActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RelationReceiveActivity before = screen.get();
        await(() -> before.relationRecycler.getAdapter() != null);
        // the user turns the device: the system destroys the screen without finishing it and makes it anew
        screen.recreate();
        RelationReceiveActivity after = screen.get();
        await(() -> after.relationRecycler.getAdapter() != null);
        assertEquals(1, after.relationRecycler.getAdapter().getItemCount());
        Field listeners = ConfManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertFalse(((List<?>) listeners.get(ConfManager.getInstance())).contains(before));
        screen.pause().stop().destroy();
    }

    @Test
    public void companionsAreAddedChosenAtMostTwoAndDeleted() throws Exception {
        bind();
        LinkedBlockingQueue<Object> chosen = new LinkedBlockingQueue<>();
        Activity host = host();
        RelationReceiveActivity.newInstance(host, Screens.navigator(IRelationReceiveInterface.class, chosen), ID_CARD, PRISONER);
        RelationReceiveActivity relation = follow(host, RelationReceiveActivity.class);
        String[] names = {"王小明", "王小红", "王小军"};
        for (int i = 0; i < names.length; i++) {
            tap(relation.addFamilyLinear);
            Intent intent = shadowOf(relation).getNextStartedActivityForResult().intent;
            AddRelationActivity add = Robolectric.buildActivity(AddRelationActivity.class, intent).setup().get();
            assertEquals(PRISONER, add.criNumEdt.getText().toString());
            await(() -> add.relationSpin.getCount() == 4);
            add.familyNameEdt.setText(names[i]);
            add.idEdt.setText("1101052010010" + (i + 1) + "1234");
            tap(add.personalImgOne);
            takePhoto(add, false);
            tap(add.idImg);
            takePhoto(add, false);
            tap(add.relationImg);
            takePhoto(add, false);
            tap(add.addBtn);
            awaitToast("添加成功");
            assertTrue(add.isFinishing());
            shadowOf(relation).receiveResult(intent, 2, intent);
        }
        await(() -> relation.relationRecycler.getAdapter() != null && relation.relationRecycler.getAdapter().getItemCount() == 3);
        for (int i = 0; i < 3; i++) {
            tap(row(relation.relationRecycler, i).findViewById(R.id.receive_img));
        }
        tap(relation.newBtn);
        awaitToast("最多选择两名陪同人员！");
        assertTrue(!relation.isFinishing());

        tap(row(relation.relationRecycler, 2).findViewById(R.id.edit_img));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        awaitToast("删除成功");
        await(() -> relation.relationRecycler.getAdapter().getItemCount() == 2);
        // the reload unticked everyone; one chosen now goes alone
        tap(row(relation.relationRecycler, 0).findViewById(R.id.receive_img));
        tap(relation.newBtn);
        @SuppressWarnings("unchecked")
        List<RelationInfoBean> sent = (List<RelationInfoBean>) Screens.next(chosen);
        assertEquals(1, sent.size());
        assertEquals("王小明", sent.get(0).getName());
        assertTrue(relation.isFinishing());
    }
}
