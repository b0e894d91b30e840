/*
 * Holds the server base address and the HTTP endpoint strings built from it. The saved "ip"
 * preference is read through savedIp while COMMON_IP initialises, and that has to happen before
 * NEW_MAIN_URL is concatenated, because each endpoint constant copies the host as it stood at that
 * moment. A caller that must follow a later value of COMMON_IP passes the constant to url(), which
 * cuts off the old host by character count and prefixes the current one. The WebSocket, update and
 * test addresses stand apart from this scheme.
 */
package com.fentavo.hzxwremotevideo.network;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.utils.SharedPreferencesUtil;

/**
 * Every endpoint string here is built once, when this class initialises; url() moves one onto the
 * server that COMMON_IP names when it is requested.
 */
public class CommonNetWorkConfig {
    /**
     * 正式地址
     */
    public static final String COMMON_BUG = "https://remote.example";
    /**
     * The server set on the login screens (pref "ip"), else this default. Reassigning it moves every
     * endpoint requested through url(). COMMON_BUG is not used to build any of them.
     */
    public static String COMMON_IP = savedIp("https://remote.example");
    /**
     * Literal values, not derived from COMMON_IP or the saved pref, so neither savedIp nor url()
     * changes them; one uses wss and the other plain ws.
     */
    public static String WSCOMMON_IP = "wss://remote.example";
    public static String WS_COMMON_IP = "ws://remote.example";


    //自动升级
    protected static final String TOMCAT_CHECK_VERSION = "http://203.0.113.10:81/updateinfo.xml";

    /**
     * A fixed address that is not built on NEW_MAIN_URL, so url() would cut the wrong number of
     * characters from it.
     */
    protected static final String testUrl = "http://192.168.18.5:8080/meet/pda.do?method=hjgetIpInfo";




    /**
     * Relies on COMMON_IP already holding its value, since static initialisers run in textual
     * order; because COMMON_IP is not final, this concatenation runs at class initialisation
     * rather than being inlined as a constant.
     */
    protected static final String NEW_MAIN_URL = COMMON_IP + "/remote/a/";
    /**
     * Like every endpoint down to MEETTIME, this is NEW_MAIN_URL plus a path, which is the shape
     * url() expects.
     */
    protected static final String APPOINT_LOG = NEW_MAIN_URL + "phone/apply/phoneApplySearchResultData1";//预约记录查询
    protected static final String APPOINT_LOG_DETAIL = NEW_MAIN_URL + "phone/apply/phoneApplySearchResultDetailData";//预约记录详细列表
    protected static final String Criminal_Login_USER = NEW_MAIN_URL + "phone/login/criminalLogin";//犯人登录接口
    protected static final String SUP_Criminal_Login_USER = NEW_MAIN_URL + "phone/login/superCriminalLogin";//超级监狱长登录
    protected static final String FAMILY_Login_USER = NEW_MAIN_URL + "phone/login/familyLogin";//家属登录接口
    protected static final String CRIMINAL_ROOM_NUMBER = NEW_MAIN_URL + "phone/meet/meetCount";//获取服刑人员视频会见次数接口
    protected static final String CRIMINAL_SPONSOR_MEET = NEW_MAIN_URL + "phone/meet/sponsorMeet";//服刑人员发起会见
    protected static final String QUIT_MEET = NEW_MAIN_URL + "phone/meet/quitMeet";//服刑人员退出会见
    protected static final String PAY_WX_INFO = NEW_MAIN_URL + "wechat/wechatPay";//微信支付信息
    protected static final String OFFICE_JUSTICE = NEW_MAIN_URL + "meetdata/jyTreeData";//省司法厅接口

    //家属注册接口
    protected static final String FAMILY_REGISTER = NEW_MAIN_URL + "account/family/register";
    //家属免检修改密码接口
    protected static final String FAMILY_UPDATE_PWD = NEW_MAIN_URL + "account/family/updatePwd";
    //家属重置通过身份证号码&手机号码重置密码
    protected static final String FAMILY_RESET_PWD = NEW_MAIN_URL + "account/family/resetPwd";
    //家属进入房间接口（生成临时账号）
    protected static final String FAMILY_ENTER_ROOM = NEW_MAIN_URL + "phone/meet/familyEnterRoom";
    //服刑人员进入房间接口（生成临时账号）
    protected static final String CRI_ENTER_ROOM = NEW_MAIN_URL + "phone/meet/userEnterRoom";
    //犯人预约过程中修改密码
    protected static final String CRIMINAL_UPDATE_PWD = NEW_MAIN_URL + "account/criminal/updatePwd";
    //验证码接口
    protected static final String CODE_UP = NEW_MAIN_URL+"account/family/getPhoneCode";
    //家属申请预约接口
    protected static final String FAMILY_APPOINT = NEW_MAIN_URL+"phone/approval/addApproval";
    //犯人申请预约接口
    protected static final String CRI_APPOINT = NEW_MAIN_URL+"phone/approval/addApprovalForUser";
    //预约人员列表接口
    protected static final String RELATION_LIST = NEW_MAIN_URL+"phone/company/findCompanyList";
    //预约人员列表删除关系人接口
    protected static final String RELATION_DELETE = NEW_MAIN_URL+"phone/company/updatedelFlagById";
    //添加预约人员接口
    protected static final String RELATION_ADD = NEW_MAIN_URL+"phone/approval/addCopmany";
    //时长列表接口
    protected static final String TIME_LONG = NEW_MAIN_URL+"phone/approval/list";
    //服刑人员等待家属进入时退出会见
    protected static final String CRI_OVER_ROOM = NEW_MAIN_URL+"phone/meet/quitMeetWaitingFamilyEnter";
    //家属退出等待接口（犯人发起会见之后，家属同意进入会见之前，家属退出等待）
    protected static final String FAMILY_OVER_ROOM = NEW_MAIN_URL+"phone/meet/familyQquitMeetAfterReceivingNotice";
    //支付信息接口
    protected static final String PAY_INFO = NEW_MAIN_URL+"phone/pay/startzfb";
    //支付状态接口
    protected static final String PAY_STATE = NEW_MAIN_URL+"phone/pay/makeOrder";
    //支付查询接口
    protected static final String QUERY_SEARCH = NEW_MAIN_URL+"phone/pay/findmoney";
    //查询剩余费用接口(监狱）
    protected static final String GET_MONEY = NEW_MAIN_URL+"phone/company/Money";
    //加入会议接口
    protected static final String JOIN_MEETING = NEW_MAIN_URL+"remote/login";
    //退费接口
    protected static final String BACK_MONEY = NEW_MAIN_URL+"remote/pay/back";
    //我的预约查询预约列表
    protected static final String RELATION_LIST_INFO = NEW_MAIN_URL+"phone/approval/relationlist";
    //查询家属在线状态接口
    protected static final String FAMILY_IS_ENTER = NEW_MAIN_URL+"phone/meet/familyonlineflag";
    //查询案号/犯人信息接口
    protected static final String SEARCH_CRI_INFO = NEW_MAIN_URL+"phone/family/findCrude";
    //绑定在押人接口
    protected static final String BINDING_CRI = NEW_MAIN_URL+"phone/family/bind";
    //绑定在押人列表接口
    protected static final String GET_BINDING_CRI_LIST = NEW_MAIN_URL+"phone/family/findCrudeList";
    //服刑人员查询家属在线状态接口
    protected static final String CRI_FAMILY_IS_ENTER = NEW_MAIN_URL+"phone/meet/crimefindfamilyonlineflag";
    //服刑人员未同意情况下退出会见
    protected static final String CRI_OVER_MEET = NEW_MAIN_URL+"phone/meet/familyOverRoom";

    //审批等待列表
    protected static final String WAIT_ALL = NEW_MAIN_URL+"meetdata/waitAll?type=2&ownarea=";

    //故障告知,以及公告详情
    protected static final String FIND_LIST = NEW_MAIN_URL+"notice/remoteNotice/findList";
    /**
     * Ends in "?id=", so callers append the id directly; it is public while its neighbours are
     * protected, and it still keeps the init-time host unless it is passed through url().
     */
    public static final String FIND_LIST_DETAIL = NEW_MAIN_URL+"notice/remoteNotice/findById?id=";

    //传送图片识别相似度
    protected static final String TRANSMIT_PHOTO = NEW_MAIN_URL+"meet/family/face_detection";
    protected static final String TRANSMIT_PHOTO_REMOTE = NEW_MAIN_URL+"meet/family/face_detection_remote";

    //获取当前会见时间
    protected static final String MEETTIME = NEW_MAIN_URL+"remote/timewheel/meetTime";

    private static String savedIp(String defaultIp) {
        String ip = SharedPreferencesUtil.getString("ip", null);
        return TextUtils.isEmpty(ip) ? defaultIp : "http://" + ip;
    }

    /**
     * The endpoint on the server that COMMON_IP names now.
     */
    protected static String url(String endpoint) {
        return COMMON_IP + endpoint.substring(NEW_MAIN_URL.length() - "/remote/a/".length());
    }
}
