package com.fentavo.hzxwremotevideo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.bean.GetFamilyIsEnter;
import com.fentavo.hzxwremotevideo.bean.MeetingBean;
import com.fentavo.hzxwremotevideo.bean.NoticeDetailBean;
import com.fentavo.hzxwremotevideo.bean.NoticeListBean;
import com.fentavo.hzxwremotevideo.bean.PayInfoBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.bean.QueryDetailBean;
import com.fentavo.hzxwremotevideo.bean.QueryInfoBean;
import com.fentavo.hzxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;
import com.fentavo.hzxwremotevideo.bean.SearchCriInfoBean;
import com.fentavo.hzxwremotevideo.navigator.IAddRelationInterface;
import com.fentavo.hzxwremotevideo.navigator.IApplyInterface;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriInterface;
import com.fentavo.hzxwremotevideo.navigator.IBindingCriListInterface;
import com.fentavo.hzxwremotevideo.navigator.IBindingInterface;
import com.fentavo.hzxwremotevideo.navigator.ICriVideoRoomInterface;
import com.fentavo.hzxwremotevideo.navigator.ICriminalOpen;
import com.fentavo.hzxwremotevideo.navigator.IGuestRoomView;
import com.fentavo.hzxwremotevideo.navigator.ILoginInterface;
import com.fentavo.hzxwremotevideo.navigator.IModifyInterface;
import com.fentavo.hzxwremotevideo.navigator.INoticeDetailInterface;
import com.fentavo.hzxwremotevideo.navigator.INoticeInterface;
import com.fentavo.hzxwremotevideo.navigator.IPayInterface;
import com.fentavo.hzxwremotevideo.navigator.IQueryDetailInterface;
import com.fentavo.hzxwremotevideo.navigator.IQueryInterface;
import com.fentavo.hzxwremotevideo.navigator.IRefundInterface;
import com.fentavo.hzxwremotevideo.navigator.IRegisterInterface;
import com.fentavo.hzxwremotevideo.navigator.IRelationListInterface;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkConfig;
import com.fentavo.hzxwremotevideo.network.Param.AddRelationParam;
import com.fentavo.hzxwremotevideo.network.Param.ApplyInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.BindingCriParam;
import com.fentavo.hzxwremotevideo.network.Param.CriminalLoginInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.CriminalOpenParam;
import com.fentavo.hzxwremotevideo.network.Param.LoginInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.PayInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.QueryParam;
import com.fentavo.hzxwremotevideo.network.Param.RefundParam;
import com.fentavo.hzxwremotevideo.network.Param.RegisterInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.UpdateOrResetPwdInfoParam;
import com.fentavo.hzxwremotevideo.present.JoinRoomHelper;
import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.visits.VisitsServer;

/**
 * Each job of the data layer, through the view models as the screens call them, against the visits backend
 * stand-in on a free loopback port, reached through the app's own server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsBackendTest {
    private static final String TEL = "13800000001";
    private static final String ID_CARD = "110105199001011234";
    private static final String PRISONER = "0320170001";

    private VisitsServer server;
    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        server = new VisitsServer(0, new File("stubs/data/visits.txt"), "127.0.0.1");
        // as LoginActivity's server setting does
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication(), "UserData");
        SharedPreferencesUtil.putString("ip", "127.0.0.1:" + server.getPort());
        CommonNetWorkConfig.COMMON_IP = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerTakesTheIssuedSmsCodeOnce() throws Exception {
        family();
        RegisterViewModel model = new RegisterViewModel();
        model.setRegisterNavigator(navigator(IRegisterInterface.class));
        model.register(registration("000000"));
        assertEquals("验证码错误", expect("onFailedRegister"));
        model.register(registration(server.smsCode(TEL)));
        assertEquals("该手机号或身份证号已注册", expect("onFailedRegister"));
    }

    @Test
    public void familyLogsInWithPasswordAndSmsCode() throws Exception {
        family();
        LoginViewModel model = new LoginViewModel();
        model.setLoginNavigator(navigator(ILoginInterface.class));
        model.codeup(TEL);
        assertEquals("验证码发送成功！", expect("onSuccessCode"));
        model.login(login("pw1", server.smsCode(TEL)));
        PersonInfoBean person = (PersonInfoBean) expect("onSuccess");
        assertNotNull(person.getBody().getToken());
        assertEquals("王芳", person.getBody().getAccount().getFamilyName());
        assertEquals(0, person.getBody().getAccount().getAviliable());
        model.login(login("wrong", server.smsCode(TEL)));
        assertEquals("手机号或密码错误", expect("onFailed"));
        model.login(login("pw1", null));
        assertEquals("验证码错误", expect("onFailed"));
    }

    @Test
    public void prisonerLogsInWithTerminalPassword() throws Exception {
        CriminalInfoBean prisoner = prisoner("123456");
        assertEquals("张伟", prisoner.getCriminal().getUsername());
        assertEquals(300, prisoner.getCriminal().getBalance(), 0);
        assertEquals(10, prisoner.getCriminal().getMinMoney(), 0);
        LoginViewModel model = new LoginViewModel();
        model.setLoginNavigator(navigator(ILoginInterface.class));
        model.criminalLogin(prisonerLogin("654321"));
        assertEquals("编号或密码错误", expect("onFailed"));
    }

    @Test
    public void passwordsAreResetAndChanged() throws Exception {
        PersonInfoBean.BodyBean.AccountBean account = family();
        ModifyViewModel model = new ModifyViewModel();
        model.setModifyNavigator(navigator(IModifyInterface.class));
        UpdateOrResetPwdInfoParam reset = passwords("pw2");
        reset.setFamilyName("王芳");
        reset.setTel(TEL);
        reset.setIdCard(ID_CARD);
        model.modify(reset, 0);
        assertEquals("密码重置成功", expect("onSuccess"));
        UpdateOrResetPwdInfoParam change = passwords("pw3");
        change.setId(account.getId());
        change.setPassword("pw1");
        model.modify(change, 1);
        assertEquals("原密码错误", expect("onFailed"));
        change.setPassword("pw2");
        model.modify(change, 1);
        assertEquals("密码修改成功", expect("onSuccess"));
        CriminalInfoBean prisoner = prisoner("123456");
        change = passwords("abcdef");
        change.setId(prisoner.getCriminal().getId());
        change.setPassword("123456");
        model.modify(change, 2);
        assertEquals("密码修改成功", expect("onSuccess"));
        prisoner("abcdef");
    }

    @Test
    public void noticesAreListedAndShown() throws Exception {
        family();
        new NoticeViewModel(navigator(INoticeInterface.class)).findList();
        List<?> notices = (List<?>) expect("onSuccessGetList");
        assertEquals(2, notices.size());
        new NoticeDetailViewModel(navigator(INoticeDetailInterface.class))
                .findListDetail(((NoticeListBean.BodyBean.ListBean) notices.get(1)).getId());
        assertEquals("远程会见须知", ((NoticeDetailBean.BodyBean.ListBean) expect("onSuccessedGetDetail")).getTitle());
    }

    @Test
    public void familySearchesAndBindsAPrisoner() throws Exception {
        family();
        BindingViewModel search = new BindingViewModel(navigator(IBindingInterface.class));
        search.searchCriInfo("无此人", ID_CARD);
        assertEquals("未找到该在押人员", expect("onFailedGetCriInfoText"));
        search.searchCriInfo("张伟", ID_CARD);
        SearchCriInfoBean.RecordBean found = (SearchCriInfoBean.RecordBean) ((List<?>) expect("onSuccessGetCriInfo")).get(0);
        assertEquals(PRISONER, found.getUserno());
        assertEquals("第一监狱", found.getOwnArea2().getParentname());
        BindingCriViewModel model = new BindingCriViewModel(navigator(IBindingCriInterface.class));
        model.getFamilyRelation();
        assertEquals(4, ((List<?>) expect("onSuccessGetRelation")).size());
        bind();
        model.bindingCri(binding());
        assertEquals("已绑定该在押人员", expect("onFailedBindind"));
        new BindingListModel(navigator(IBindingCriListInterface.class)).getBindingCriList(ID_CARD);
        BindingCriListBean.RecordBean bound = (BindingCriListBean.RecordBean) ((List<?>) expect("onSuccessLoad")).get(0);
        assertEquals("张伟", bound.getUsername());
        assertEquals("300", bound.getBalance());
    }

    @Test
    public void companionsAreAddedListedAndDeleted() throws Exception {
        family();
        bind();
        AddRelationModel add = new AddRelationModel();
        add.setiAddRelationInterface(navigator(IAddRelationInterface.class));
        AddRelationParam param = new AddRelationParam();
        param.setCreateby(ID_CARD);
        param.setName("王小明");
        param.setIdcard("110105201001011234");
        param.setUserno(PRISONER);
        param.setRelation("子女");
        add.relationListAdd(param, photo(), photo(), photo());
        assertEquals("添加成功", expect("onSuccess"));
        RelationReceiveModel list = new RelationReceiveModel();
        list.setiRelationListInterface(navigator(IRelationListInterface.class));
        list.getRelationList(ID_CARD, PRISONER);
        RelationInfoBean companion = (RelationInfoBean) ((List<?>) expect("onSuccessLoad")).get(0);
        assertEquals("王小明", companion.getName());
        list.relationListDelete(companion.getId());
        assertEquals("删除成功", expect("onSuccessDelete"));
        list.getRelationList(ID_CARD, PRISONER);
        assertTrue(((List<?>) expect("onSuccessLoad")).isEmpty());
    }

    @Test
    public void familyAppliesForAVisit() throws Exception {
        family();
        bind();
        ApplyViewModel model = new ApplyViewModel();
        model.setApplyNavigator(navigator(IApplyInterface.class));
        model.getTimeLong();
        assertEquals(2, ((List<?>) expect("onSuccessTime")).size());
        model.getMeetTime();
        assertEquals(7, ((ReceiverTimeBean.BodyBean) expect("onSuccessGetTime")).getTimeWheel().size());
        model.apply(application("wrong"));
        assertEquals("密码错误", expect("onFailed"));
        model.apply(application("pw1"));
        assertEquals("预约成功", expect("onSuccess"));
    }

    @Test
    public void visitsAreQueriedAndJoined() throws Exception {
        PersonInfoBean.BodyBean.AccountBean account = family();
        bind();
        ApplyViewModel apply = new ApplyViewModel();
        apply.setApplyNavigator(navigator(IApplyInterface.class));
        apply.apply(application("pw1"));
        expect("onSuccess");
        QueryViewModel model = new QueryViewModel();
        model.setQueryNavigator(navigator(IQueryInterface.class));
        model.setiQueryDetailInterface(navigator(IQueryDetailInterface.class));
        QueryParam query = new QueryParam();
        query.setIdCard(ID_CARD);
        model.query(query);
        QueryInfoBean.RecordBean record = (QueryInfoBean.RecordBean) ((List<?>) expect("onSuccess")).get(0);
        assertEquals(3, record.getState());
        model.queryDetail(record.getMeetID(), record.getMeetFamilyID());
        assertEquals("张伟", ((QueryDetailBean.PhoneApplyBean) expect("onSuccess")).getUserName());
        CriVideoRoomViewModel room = new CriVideoRoomViewModel(navigator(ICriVideoRoomInterface.class));
        room.getMeetingInfo(account, 1, null);
        MeetingBean meeting = (MeetingBean) expect("getInfoSueecss");
        assertTrue(meeting.isSuccess());
        assertEquals("js" + meeting.getMeetno(), meeting.getJS());
        prisoner("123456");
        room.getMeetingInfo(null, 2, PRISONER);
        assertEquals(meeting.getMeetno(), ((MeetingBean) expect("getInfoSueecss")).getMeetno());
    }

    @Test
    public void balanceIsRechargedAndRefunded() throws Exception {
        family();
        bind();
        PayViewModel pay = new PayViewModel(navigator(IPayInterface.class));
        pay.getMoney();
        assertEquals(3, ((List<?>) expect("getMoneySuccess")).size());
        PayInfoParam order = new PayInfoParam();
        order.setMoney("100");
        order.setUserNo(PRISONER);
        order.setType(2);
        pay.payInfo(order, "王芳", TEL);
        pay.payState(((PayInfoBean) expect("getInfoSuccess")).getOrderNumber());
        assertEquals(0.0, (Double) expect("getStateSuccess"), 0);
        RefundViewModel refund = new RefundViewModel(navigator(IRefundInterface.class));
        refund.codeup(TEL);
        expect("onSuccessCode");
        RefundParam back = new RefundParam();
        back.setUserno(PRISONER);
        back.setAmount("120");
        back.setAccount("wang@example.com");
        back.setType("0");
        back.setCode(server.smsCode(TEL));
        back.setCertno(ID_CARD);
        refund.backMoney(back);
        assertEquals("退款申请已提交", expect("refundSuccess"));
        pay.getTotalMoney(PRISONER);
        assertEquals(180.0, (Double) expect("getStateSuccess"), 0);
    }

    @Test
    public void prisonerCallsAFamilyThatAnswers() throws Exception {
        PersonInfoBean.BodyBean.AccountBean account = family();
        String familyToken = XwVideoApp.token;
        bind();
        CriminalInfoBean prisoner = prisoner("123456");
        String prisonerToken = XwVideoApp.token;
        CriminalOpenViewModel open = new CriminalOpenViewModel();
        open.setiCriminalOpen(navigator(ICriminalOpen.class));
        CriminalOpenParam call = new CriminalOpenParam();
        call.setUserNo(prisoner.getUserId());
        call.setFamilyAccount(account.getTel());
        call.setFamilyInfoIds(prisoner.getFamilies().get(0).getId());
        call.setCid("cid-prisoner");
        call.setVoiceOrvideo("2");
        open.getCreateRoomInfo(call);
        CreateRoomInfoBean room = (CreateRoomInfoBean) expect("onSuccess");
        assertEquals("127.0.0.1", room.getZfIp());
        assertTrue(pushes("cid-" + TEL).contains("\"status\":\"0\",\"meetId\":\"" + room.getMeetId()));
        JoinRoomHelper helper = new JoinRoomHelper(navigator(IGuestRoomView.class));
        helper.getFamilyIsEnter(room.getMeetId());
        assertEquals(0, ((GetFamilyIsEnter) expect("onGetFamilyIsSuccess")).getFlag());
        XwVideoApp.token = familyToken;
        helper.famJoinRoom(room.getMeetId());
        expect("onJoinRoomSuccess");
        assertTrue(pushes("cid-prisoner").contains("\"status\":\"1\",\"meetId\":\"" + room.getMeetId()));
        XwVideoApp.token = prisonerToken;
        helper.getFamilyIsEnter(room.getMeetId());
        GetFamilyIsEnter answered = (GetFamilyIsEnter) expect("onGetFamilyIsSuccess");
        assertEquals(1, answered.getFlag());
        assertEquals(room.getRoomId(), answered.getRoomId());
        helper.criOverRoom(room.getMeetId(), 1);
        expect("onOverRoomSuccess");
        helper.getFamilyIsEnter(room.getMeetId());
        assertEquals(9, ((GetFamilyIsEnter) expect("onGetFamilyIsSuccess")).getFlag());
        // the call is over: the family's late join is refused
        XwVideoApp.token = familyToken;
        helper.famJoinRoom(room.getMeetId());
        assertEquals("会见已结束", expect("onJoinRoomFailed"));
    }

    @Test
    public void callsWithoutTokenOrServerFail() throws Exception {
        XwVideoApp.token = null;
        NoticeViewModel model = new NoticeViewModel(navigator(INoticeInterface.class));
        model.findList();
        assertEquals("登录已失效，请重新登录", expect("onFailedGetList"));
        server.stop();
        model.findList();
        assertEquals("您的网络连接异常，请检查您的网络！", expect("onFailedGetList"));
    }

    /** A family registered and logged in as RegisterActivity and WelcomeActivity do; its token is kept. */
    private PersonInfoBean.BodyBean.AccountBean family() throws Exception {
        RegisterViewModel register = new RegisterViewModel();
        register.setRegisterNavigator(navigator(IRegisterInterface.class));
        register.codeup(TEL);
        expect("onSuccessCode");
        register.register(registration(server.smsCode(TEL)));
        assertEquals("注册成功", expect("onSuccessRegister"));
        LoginViewModel login = new LoginViewModel();
        login.setLoginNavigator(navigator(ILoginInterface.class));
        LoginInfoParam param = login("pw1", null);
        param.setLoginState("1");
        login.login(param);
        PersonInfoBean person = (PersonInfoBean) expect("onSuccess");
        XwVideoApp.token = person.getBody().getToken();
        return person.getBody().getAccount();
    }

    private CriminalInfoBean prisoner(String password) throws Exception {
        LoginViewModel login = new LoginViewModel();
        login.setLoginNavigator(navigator(ILoginInterface.class));
        login.criminalLogin(prisonerLogin(password));
        CriminalInfoBean prisoner = (CriminalInfoBean) expect("onSuccess");
        XwVideoApp.token = prisoner.getToken();
        return prisoner;
    }

    private void bind() throws Exception {
        new BindingCriViewModel(navigator(IBindingCriInterface.class)).bindingCri(binding());
        assertEquals("绑定成功", expect("onSuccessBindind"));
    }

    private RegisterInfoParam registration(String code) throws Exception {
        RegisterInfoParam param = new RegisterInfoParam();
        param.setFamilyName("王芳");
        param.setIdCard(ID_CARD);
        param.setGender("2");
        param.setPassword("pw1");
        param.setTel(TEL);
        param.setCode(code);
        param.setFcid("cid-" + TEL);
        param.setPersonPhotoImage(photo());
        param.setIdPhotoImage(photo());
        return param;
    }

    private static LoginInfoParam login(String password, String code) {
        LoginInfoParam param = new LoginInfoParam();
        param.setTel(TEL);
        param.setPassword(password);
        param.setCode(code);
        param.setLoginState("0");
        param.setFcid("cid-" + TEL);
        return param;
    }

    private static CriminalLoginInfoParam prisonerLogin(String password) {
        CriminalLoginInfoParam param = new CriminalLoginInfoParam();
        param.setUserno(PRISONER);
        param.setPassword(password);
        param.setCid("cid-prisoner");
        return param;
    }

    private static UpdateOrResetPwdInfoParam passwords(String password) {
        UpdateOrResetPwdInfoParam param = new UpdateOrResetPwdInfoParam();
        param.setNewPassword(password);
        param.setConfirmPassword(password);
        return param;
    }

    private BindingCriParam binding() throws Exception {
        BindingCriParam param = new BindingCriParam();
        param.setIdcard(ID_CARD);
        param.setUserno(PRISONER);
        param.setUsername("张伟");
        param.setRelation("配偶");
        param.setRelationImage(photo());
        param.setRelationImageTwo(photo());
        param.setRelationImageThere(photo());
        return param;
    }

    private static ApplyInfoParam application(String password) {
        ApplyInfoParam param = new ApplyInfoParam();
        param.setFamilyname("王芳");
        param.setUserno(PRISONER);
        param.setPhone(TEL);
        param.setCertno(ID_CARD);
        param.setUsername("张伟");
        param.setTimeLong("30分钟");
        param.setPassword(password);
        return param;
    }

    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 0, (byte) 0xff, (byte) 0xd9});
        return file;
    }

    private String pushes(String clientId) throws Exception {
        URL url = new URL(CommonNetWorkConfig.COMMON_IP + "/stubPush?clientid=" + clientId);
        return new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next().replace("\\\"", "\"");
    }

    /** A navigator that records each call as {method, first argument}. */
    @SuppressWarnings("unchecked")
    private <T> T navigator(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args == null ? null : args[0]});
            return null;
        });
    }

    /** Runs the main looper until the next navigator call, which must be of this method; gives its argument. */
    private Object expect(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Object[] call;
        while ((call = calls.poll()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertNotNull("no call of " + method, call);
        assertEquals(method + " expected, got " + call[0] + "(" + call[1] + ")", method, call[0]);
        return call[1];
    }
}
