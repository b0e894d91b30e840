/*
 * Wraps each server endpoint of the app in a static method that builds an OkGo request, attaches
 * form fields, files and usually a "token" header, and runs it asynchronously. Every request is a
 * POST except the version check, which is a GET. When a body arrives it is parsed into a bean for
 * that endpoint, mostly with LoganSquare and in two places with Gson, and the outcome goes to a
 * caller-supplied callback as either a typed value or an error string. Transport failures never
 * pass their details on: every request maps them to the same fixed network message. The only
 * shared state is the static XwVideoApp.token, read when each request is built, so a token stored
 * later does not reach a request already built.
 */
package com.fentavo.hzxwremotevideo.network;

import android.text.TextUtils;
import android.util.Log;

import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.bean.BaseInfoBean;
import com.fentavo.hzxwremotevideo.bean.BindingCrInfoBean;
import com.fentavo.hzxwremotevideo.bean.BindingCriListBean;
import com.fentavo.hzxwremotevideo.bean.CreateRoomInfoBean;
import com.fentavo.hzxwremotevideo.bean.CriminalInfoBean;
import com.fentavo.hzxwremotevideo.bean.FamilyEnterBean;
import com.fentavo.hzxwremotevideo.bean.FamilyRelationBean;
import com.fentavo.hzxwremotevideo.bean.GetFamilyIsEnter;
import com.fentavo.hzxwremotevideo.bean.GetMoneyBean;
import com.fentavo.hzxwremotevideo.bean.MeetingBean;
import com.fentavo.hzxwremotevideo.bean.NoticeDetailBean;
import com.fentavo.hzxwremotevideo.bean.NoticeListBean;
import com.fentavo.hzxwremotevideo.bean.OrderWeChatPayResponse;
import com.fentavo.hzxwremotevideo.bean.PayInfoBean;
import com.fentavo.hzxwremotevideo.bean.PayStateBean;
import com.fentavo.hzxwremotevideo.bean.PersonInfoBean;
import com.fentavo.hzxwremotevideo.bean.QueryDetailBean;
import com.fentavo.hzxwremotevideo.bean.QueryInfoBean;
import com.fentavo.hzxwremotevideo.bean.QuitMeetBean;
import com.fentavo.hzxwremotevideo.bean.ReceiverTimeBean;
import com.fentavo.hzxwremotevideo.bean.RefundBean;
import com.fentavo.hzxwremotevideo.bean.RelationBean;
import com.fentavo.hzxwremotevideo.bean.RelationInfoBean;
import com.fentavo.hzxwremotevideo.bean.RelationListBean;
import com.fentavo.hzxwremotevideo.bean.SearchCriInfoBean;
import com.fentavo.hzxwremotevideo.bean.TimeLongBean;
import com.fentavo.hzxwremotevideo.bean.UpdatePhotoBean;
import com.fentavo.hzxwremotevideo.network.Param.AddRelationParam;
import com.fentavo.hzxwremotevideo.network.base.BaseParam;
import com.blankj.utilcode.util.ToastUtils;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class keeps no instance state. The endpoint constants such as
 * FAMILY_REGISTER, the testUrl address and the url() helper are not declared here, so they come
 * from CommonNetWorkConfig. checkVersion and testUrl post to their address directly, without
 * passing it through url().
 */
public class CommonNetWorkManager extends CommonNetWorkConfig {

    private static final String TAG = "CommonNetWorkManager";


    /**
     * 家属注册
     *
     * @param list            本人照片与身份证照片
     * @param commonNetBean   基础参数
     * @param callBack        回调
     */
    public static void postRegister(List<File> list,
                                    BaseParam commonNetBean,
                                    ICommonNetWorkManagerCallBack<String> callBack) {
        // isMultipart(true) makes the two photos travel as file parts alongside the BaseParam
        // fields. The list must hold at least two files: index 0 is sent as personPhotoImage and
        // index 1 as idPhotoImage. With fewer, get() throws before any request exists. No token
        // header is attached. Tagging with callBack lets OkGo cancel this request by that same
        // object.
        PostRequest<String> postRequests = OkGo.<String>post(url(FAMILY_REGISTER))
                .isMultipart(true)
                .tag(callBack)
                .params(commonNetBean.getParams())
                .params("personPhotoImage", list.get(0))
                .params("idPhotoImage", list.get(1));
        // execute() only queues the call and returns at once. The result arrives later in one of
        // the two overrides below, and each path through them ends in a single call on callBack.
        postRequests.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // Only a null body is rejected here. An empty string is passed on to the parser,
                // unlike criminalLogin, which rejects empty text as well.
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    BaseInfoBean baseInfoBean;
                    try {
                        // LoganSquare reports malformed JSON as an IOException. The catch passes
                        // the exception's text to the caller and returns, so the check below only
                        // ever runs on a parsed bean.
                        baseInfoBean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Registration success is decided by isSuccess() alone, and errorCode is not
                    // consulted. In both branches the caller receives the server's msg, so even a
                    // successful call yields a message rather than data.
                    if (baseInfoBean.isSuccess()) {
                        callBack.onSuccess(baseInfoBean.getMsg());
                    } else {
                        callBack.onError(baseInfoBean.getMsg());
                    }
                }
            }

            // A failed connection, or any response OkGo treats as an error, lands here. The
            // library's default onError runs first. After that the caller sees only this fixed
            // network text, never the exception or any server message.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 微信支付
     *
     * @param commonNetBean   基础参数
     * @param orderCount      姓名
     * @param orderPrice      手机号
     * @param callBack        回调
     */
    public static void payWxInfo(BaseParam commonNetBean,
                               String orderCount,
                               String orderPrice,
                               ICommonNetWorkManagerCallBack<OrderWeChatPayResponse> callBack) {
        // orderCount is sent under the field name "familyName" and orderPrice under "tel", which
        // matches the javadoc's name and phone rather than the parameter names. The token header
        // carries XwVideoApp.token as it is at this moment, after the BaseParam fields.
        PostRequest<String> request = OkGo.<String>post(url(PAY_WX_INFO))
                .params(commonNetBean.getParams())
                .params("familyName", orderCount)
                .params("tel", orderPrice)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    OrderWeChatPayResponse payInfoBean;
                    try {
                        // The whole OrderWeChatPayResponse is kept, so the caller can read the
                        // payment data directly instead of only a message.
                        payInfoBean = LoganSquare.parse(response.body(), OrderWeChatPayResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Any errorCode other than "401" counts as success here, and the bean's
                    // success flag is not read. A "401" is replaced by the fixed order-failure
                    // text instead of the server's msg. Because equals is called on
                    // getErrorCode(), the body must carry an errorCode for either branch to be
                    // reached.
                    if (!payInfoBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(payInfoBean);
                    } else {
                        callBack.onError("订单提交失败");
                    }
                }
            }
            // The same network fallback as every other request here. The Response's exception is
            // not forwarded, only the fixed text.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * Reads body as a BaseInfoBean: success (and no 401) answers the given text, anything else
     * the server's message, and a body that does not parse the parse error.
     */
    private static void answer(String body, String success, ICommonNetWorkManagerCallBack<String> callBack) {
        // Shared decoding for postCode, familyEnterRoom and criEnterRoom. Each of them passes a
        // non-null body and the success text it wants shown, and this method parses the body,
        // decides the outcome and makes the single callback call.
        BaseInfoBean baseInfoBean;
        try {
            baseInfoBean = LoganSquare.parse(body, BaseInfoBean.class);
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onError(e.toString());
            return;
        }
        // Both conditions must hold, which is stricter than the many methods below that test
        // errorCode alone. Writing "401".equals(...) means a missing errorCode counts as not "401"
        // instead of stopping here. For example, isSuccess() true with errorCode "401" reports the
        // server's msg as an error. isSuccess() true with a null errorCode reports the fixed
        // success text.
        if (baseInfoBean.isSuccess() && !"401".equals(baseInfoBean.getErrorCode())) {
            // The server's msg is dropped on success. The caller gets the fixed text passed in,
            // such as the code-sent confirmation from postCode.
            callBack.onSuccess(success);
        } else {
            callBack.onError(baseInfoBean.getMsg());
        }
    }

    /**
     * 获取验证码
     *
     * @param phone    手机号
     * @param type     类型
     * @param callBack 回调
     */
    public static void postCode(String phone,
                                String type,
                                ICommonNetWorkManagerCallBack<String> callBack) {
        // phone and type become path segments, not form fields, and they are concatenated without
        // any encoding. For example, phone "P" and type "T" post to url(CODE_UP) + "/P/T". No
        // token header and no body fields are sent.
        PostRequest<String> request = OkGo.<String>post(url(CODE_UP) + "/" + phone + "/" + type)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    // Decoding is left to answer(). Success therefore needs both isSuccess() and a
                    // code other than "401", and the caller receives the fixed confirmation text
                    // rather than the server's msg.
                    answer(body, "验证码发送成功！", callBack);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 登录
     *
     * @param commonNetBean 基础信息
     */
    public static void login(
            BaseParam commonNetBean,
            ICommonNetWorkManagerCallBack<PersonInfoBean> callBack) {
        // Only the BaseParam fields are sent, with no token header, so this call does not depend
        // on XwVideoApp.token being set.
        PostRequest<String> postRequests = OkGo.<String>post(url(FAMILY_Login_USER))
                .tag(callBack)
                .params(commonNetBean.getParams());
        postRequests.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    PersonInfoBean personInfoBean;
                    try {
                        // On success the full PersonInfoBean goes to the caller, so the caller
                        // gets the returned user data, not just a message.
                        personInfoBean = LoganSquare.parse(response.body(), PersonInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // As in postRegister, isSuccess() alone decides and errorCode is ignored. The
                    // server's msg is the error text.
                    if (personInfoBean.isSuccess()) {
                        callBack.onSuccess(personInfoBean);
                    } else {
                        callBack.onError(personInfoBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }


    /**
     * 罪犯登录
     *
     * @param commonNetBean 基础信息
     */
    public static void criminalLogin(
            BaseParam commonNetBean,
            ICommonNetWorkManagerCallBack<CriminalInfoBean> callBack) {

        // Same shape as login, but against the Criminal_Login_USER endpoint and parsing a
        // CriminalInfoBean. No token header is sent here either.
        PostRequest<String> postRequests = OkGo.<String>post(url(Criminal_Login_USER))
                .tag(callBack)
                .params(commonNetBean.getParams());
        postRequests.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // TextUtils.isEmpty rejects both null and "". An empty body therefore reports
                // "response is null" here instead of reaching LoganSquare, which is the only place
                // in this class that treats empty text this way.
                if (TextUtils.isEmpty(body)) {
                    callBack.onError("response is null");
                } else {
                    CriminalInfoBean criminalInfoBean;
                    try {
                        criminalInfoBean = LoganSquare.parse(response.body(), CriminalInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // isSuccess() alone picks the branch. On success the whole CriminalInfoBean is
                    // passed on.
                    if (criminalInfoBean.isSuccess()) {
                        callBack.onSuccess(criminalInfoBean);
                    } else {
                        callBack.onError(criminalInfoBean.getMsg());
                    }

                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }


    /**
     * 预约
     *
     * @param commonNetBean 基础参数
     * @param callBack      回调
     */
    public static void apply(BaseParam commonNetBean,
                             ICommonNetWorkManagerCallBack<String> callBack) {
        // Sends the BaseParam fields with the token header. The response carries no data the
        // caller needs beyond its message.
        PostRequest<String> request = OkGo.<String>post(url(FAMILY_APPOINT))
                .tag(callBack)
                .params(commonNetBean.getParams())
                .headers("token", XwVideoApp.token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    BaseInfoBean baseInfoBean;
                    try {
                        baseInfoBean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Only errorCode "401" is treated as failure, and the success flag is not
                    // read. Whatever msg the server sends reaches onSuccess whenever the code
                    // differs. Both branches pass msg on, so the caller tells outcomes apart only
                    // by which callback method fires.
                    if (!baseInfoBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(baseInfoBean.getMsg());
                    } else {
                        callBack.onError(baseInfoBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 预约记录
     *
     * @param commonNetBean 基础参数
     */
    public static void query(BaseParam commonNetBean, ICommonNetWorkManagerCallBack<List<QueryInfoBean.RecordBean>> callBack) {
        // The BaseParam fields select which records the server returns. The token header is
        // required here as in every call after login.
        PostRequest<String> request = OkGo.<String>post(url(APPOINT_LOG))
                .tag(callBack)
                .params(commonNetBean.getParams())
                .headers("token", XwVideoApp.token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    List<QueryInfoBean.RecordBean> recordBeanList = new ArrayList<>();
                    QueryInfoBean queryInfoBean;
                    try {
                        queryInfoBean = LoganSquare.parse(response.body(), QueryInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // On success the record list is forwarded as parsed, so an empty list or
                    // whatever getRecord() returns is left to the caller. A "401" becomes the
                    // fixed no-records text instead of the server's msg.
                    if (!queryInfoBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(queryInfoBean.getRecord());
                    } else {
                        callBack.onError("当前没有预约记录");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 预约详情
     *
     * @param meetID        会见编号
     * @param meetFamilyID  家属编号

     * @param callBack      回调
     */
    public static void queryDetail(String meetID, String meetFamilyID, ICommonNetWorkManagerCallBack<QueryDetailBean.PhoneApplyBean> callBack) {
        // Unlike most calls, this one sends two individual fields, meetID and meetFamilyID,
        // instead of a BaseParam.
        PostRequest<String> request = OkGo.<String>post(url(APPOINT_LOG_DETAIL))
                .tag(callBack)
                .params("meetID", meetID)
                .params("meetFamilyID", meetFamilyID)
                .headers("token", XwVideoApp.token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    QueryDetailBean queryDetailBean;
                    try {
                        // Gson is used here rather than LoganSquare. Gson reports bad JSON with
                        // unchecked exceptions, so the catch takes Exception instead of
                        // IOException. Either way the exception's text reaches onError.
                        queryDetailBean = new Gson().fromJson(response.body(), QueryDetailBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!queryDetailBean.getErrorCode().equals("401")) {
                        // Only the nested PhoneApplyBean is passed on, and the rest of
                        // QueryDetailBean is discarded. A "401" becomes the fixed no-data text.
                        callBack.onSuccess(queryDetailBean.getPhoneApply());
                    } else {
                        callBack.onError("没有数据");
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 0 忘记密码，  1 修改密码，  2 罪犯修改密码
     *
     * @param type          修改密码类型
     * @param commonNetBean 基础参数
     * @param callBack      回调
     */
    public static void modifyPsd(int type, BaseParam commonNetBean, ICommonNetWorkManagerCallBack<String> callBack) {
        // Starts as null, so a type outside 0..2 leaves it null when the request is built.
        String url = null;
        // 0 selects the reset endpoint, 1 the family update endpoint and 2 the criminal update
        // endpoint. The switch has no default, so type 3, for example, leaves url null and
        // url(null) is what gets posted to. The same BaseParam and token header are sent whichever
        // endpoint is chosen.
        switch (type) {
            case 0:
                url = FAMILY_RESET_PWD;
                break;
            case 1:
                url = FAMILY_UPDATE_PWD;
                break;
            case 2:
                url = CRIMINAL_UPDATE_PWD;
                break;
        }
        PostRequest<String> request = OkGo.<String>post(url(url))
                .tag(callBack)
                .params(commonNetBean.getParams())
                .headers("token", XwVideoApp.token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    BaseInfoBean baseInfoBean;
                    try {
                        baseInfoBean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // errorCode alone decides, and the server's msg is handed over in both
                    // branches, so success and failure carry the same kind of text.
                    if (!baseInfoBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(baseInfoBean.getMsg());
                    } else {
                        callBack.onError(baseInfoBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 罪犯视屏会见创建房间
     *
     * @param commonNetBean 基础参数
     * @param callBack      回调
     */
    public static void criminalOpen(BaseParam commonNetBean,
                                    ICommonNetWorkManagerCallBack<CreateRoomInfoBean> callBack) {
        // Posts the BaseParam fields with the token. The returned CreateRoomInfoBean is the only
        // result here that carries a separate code field, and that field is checked below.
        PostRequest<String> request = OkGo.<String>post(url(CRIMINAL_SPONSOR_MEET))
                .tag(callBack)
                .params(commonNetBean.getParams())
                .headers("token", XwVideoApp.token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    CreateRoomInfoBean createRoomInfoBean;
                    try {
                        createRoomInfoBean = LoganSquare.parse(response.body(), CreateRoomInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // The check has two levels. A "401" errorCode is rejected first with the
                    // server's msg. Otherwise the separate code field picks the outcome.
                    if (!createRoomInfoBean.getErrorCode().equals("401")) {
                        // Codes are compared as strings: "1" yields the whole bean, while "0" and
                        // "2" yield its msg as an error. Any other code, or a null one, matches no
                        // branch, so neither callback method is called and the caller never hears
                        // back for this request.
                        if ("1".equals(createRoomInfoBean.getCode())) {
                            callBack.onSuccess(createRoomInfoBean);
                        } else if ("0".equals(createRoomInfoBean.getCode())) {
                            callBack.onError(createRoomInfoBean.getMsg());
                        } else if ("2".equals(createRoomInfoBean.getCode())) {
                            callBack.onError(createRoomInfoBean.getMsg());
                        }
                    } else {
                        callBack.onError(createRoomInfoBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 退出会见
     *
     * @param commonNetBean 基础参数
     * @param callBack      回调
     */
    public static void quitMeet(BaseParam commonNetBean,
                                ICommonNetWorkManagerCallBack<String> callBack) {
        // Ends the current meeting using the BaseParam fields. Compare criOverRoom and
        // criOverMeet, which send a single id instead.
        PostRequest<String> request = OkGo.<String>post(url(QUIT_MEET))
                .tag(callBack)
                .params(commonNetBean.getParams())
                .headers("token", XwVideoApp.token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    QuitMeetBean quitMeetBean;
                    try {
                        // QuitMeetBean is read only for its errorCode and msg. The msg is the
                        // result in both branches.
                        quitMeetBean = LoganSquare.parse(response.body(), QuitMeetBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!quitMeetBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(quitMeetBean.getMsg());
                    } else {
                        callBack.onError(quitMeetBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 获取升级
     */
    public static void checkVersion(ICommonNetWorkManagerCallBack<String> callBack) {
        // This is the only GET request. TOMCAT_CHECK_VERSION is used as the full address without
        // url(), and no query parameters are added, only the token header.
        GetRequest<String> request = OkGo.<String>get(TOMCAT_CHECK_VERSION)
                .tag(callBack)
                .headers("token", XwVideoApp.token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    // The version response is read through QuitMeetBean, so only its errorCode and
                    // msg matter. On success the caller receives the msg text and must get any
                    // version data from it.
                    QuitMeetBean quitMeetBean;
                    try {
                        quitMeetBean = LoganSquare.parse(response.body(), QuitMeetBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!quitMeetBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(quitMeetBean.getMsg());
                    } else {
                        callBack.onError(quitMeetBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 获取陪同人列表
     *
     * @param createby      家属id
     * @param userno        家属编号
     * @param callBack      回调
     */
    public static void relationList(String createby, String userno,
                                    ICommonNetWorkManagerCallBack<List<RelationInfoBean>> callBack) {
        // createby and userno are sent as two separate form fields. The javadoc describes them as
        // the family member's id and number.
        PostRequest<String> request = OkGo.<String>post(url(RELATION_LIST))
                .params("createby", createby)
                .params("userno", userno)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    RelationListBean relationListBean;
                    try {
                        relationListBean = LoganSquare.parse(response.body(), RelationListBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // The OR makes this check more lenient than the others: onError fires only
                    // when errorCode is "401" and isSuccess() is false. For example, errorCode
                    // "401" with isSuccess() true still forwards the record list. Because ||
                    // short-circuits, isSuccess() is only evaluated when the code is "401".
                    if (!relationListBean.getErrorCode().equals("401") || relationListBean.isSuccess()) {
                        callBack.onSuccess(relationListBean.getRecord());
                    } else {
                        // The error text is a fixed prompt to add a companion, not the server's
                        // msg, even though this branch is reached on "401" rather than on an empty
                        // list.
                        callBack.onError("陪同人员为空，请添加！");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 删除陪同人
     *
     * @param id            陪同人id
     * @param callBack      回调
     */
    public static void relationListDelete(String id,
                                          ICommonNetWorkManagerCallBack<String> callBack) {
        // The companion's id is the only field. RelationBean is parsed, and its msg is forwarded
        // in both branches.
        PostRequest<String> request = OkGo.<String>post(url(RELATION_DELETE))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    RelationBean relationBean;
                    try {
                        relationBean = LoganSquare.parse(response.body(), RelationBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!relationBean.getErrorCode().equals("401") ) {
                        callBack.onSuccess(relationBean.getMsg());
                    } else {
                        callBack.onError(relationBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 添加陪同人
     *
     * @param midFile       面部识别零时路径
     * @param idFile        身份证图片路径
     * @param relationFile  家属图片路径
     * @param callBack      回调
     */
    public static void relationListAdd(AddRelationParam addRelationParam, File midFile, File idFile, File relationFile,
                                          ICommonNetWorkManagerCallBack<String> callBack) {
        // The three File parts are added as ordinary params without isMultipart(true), unlike
        // postRegister. facePath carries midFile, idcardImage carries idFile and relationImage
        // carries relationFile, all sent after the AddRelationParam fields.
        PostRequest<String> request = OkGo.<String>post(url(RELATION_ADD))
                .params(addRelationParam.getParams())
                .params("facePath", midFile)
                .params("idcardImage", idFile)
                .params("relationImage", relationFile)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    RelationBean relationBean;
                    try {
                        relationBean = LoganSquare.parse(response.body(), RelationBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Outcome is keyed on errorCode alone. A successful add reports the server's
                    // msg rather than any new companion data, so a caller wanting the updated list
                    // must call relationList again.
                    if (!relationBean.getErrorCode().equals("401") ) {
                        callBack.onSuccess(relationBean.getMsg());
                    } else {
                        callBack.onError(relationBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 家属会见
     *
     * @param id            录像id
     * @param callBack      回调
     */
    public static void familyEnterRoom(String id,
                                       ICommonNetWorkManagerCallBack<String> callBack) {
        // Only the id is sent, together with the token header.
        PostRequest<String> request = OkGo.<String>post(url(FAMILY_ENTER_ROOM))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    // answer() requires both isSuccess() and a code other than "401", and on
                    // success it gives the fixed "会见成功！" text.
                    answer(body, "会见成功！", callBack);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 罪犯会见
     *
     * @param id            录像id
     * @param callBack      回调
     */
    public static void criEnterRoom(String id, ICommonNetWorkManagerCallBack<String> callBack) {
        // Identical to familyEnterRoom apart from the CRI_ENTER_ROOM endpoint. It also reports the
        // same fixed success text through answer().
        PostRequest<String> request = OkGo.<String>post(url(CRI_ENTER_ROOM))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    answer(body, "会见成功！", callBack);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 罪犯，家属结束会见
     *
     * @param type          0：家属，1：犯人
     * @param callBack      回调
     */
    public static void criOverRoom(int type, String id,
                                   ICommonNetWorkManagerCallBack<String> callBack) {
        // type 0 selects FAMILY_OVER_ROOM and 1 selects CRI_OVER_ROOM. With no default, any other
        // type leaves url null and posts to url(null). The id is sent the same way for both
        // endpoints.
        String url = null;
        switch (type) {
            case 0:
                url = FAMILY_OVER_ROOM;
                break;
            case 1:
                url = CRI_OVER_ROOM;
                break;
        }

        PostRequest<String> request = OkGo.<String>post(url(url))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    RelationBean relationBean;
                    try {
                        relationBean = LoganSquare.parse(response.body(), RelationBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // RelationBean is reused here only to read errorCode and msg, and the msg is
                    // returned in both branches.
                    if (!relationBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(relationBean.getMsg());
                    } else {
                        callBack.onError(relationBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 获取视频会见时间
     *
     * @param callBack 回调
     */
    public static void getTimeLong(ICommonNetWorkManagerCallBack<List<TimeLongBean.RecordBean>> callBack) {
        // No form fields, only the token header. The server decides the duration list on its own.
        PostRequest<String> request = OkGo.<String>post(url(TIME_LONG))
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    TimeLongBean timeLongBean;
                    try {
                        timeLongBean = LoganSquare.parse(response.body(), TimeLongBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Log output only, under a fixed tag at error level. Removing it would not
                    // change what the caller receives.
                    Log.e("sssssssssssssss", timeLongBean.getErrorCode());
                    if (!timeLongBean.getErrorCode().equals("401")) {
                        // The record list goes to the caller as parsed. A "401" becomes a fixed
                        // text saying the meeting duration is empty.
                        callBack.onSuccess(timeLongBean.getRecord());
                    } else {
                        callBack.onError("会见时长为空");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 获取支付码
     *
     * @param commonNetBean   基础参数
     * @param orderCount      姓名
     * @param orderPrice      手机号
     * @param callBack        回调
     */
    public static void payInfo(BaseParam commonNetBean,
                               String orderCount,
                               String orderPrice,
                               ICommonNetWorkManagerCallBack<PayInfoBean> callBack) {
        // Same fields and mapping as payWxInfo (orderCount as familyName, orderPrice as tel), but
        // posted to PAY_INFO and parsed into PayInfoBean.
        PostRequest<String> request = OkGo.<String>post(url(PAY_INFO))
                .params(commonNetBean.getParams())
                .params("familyName", orderCount)
                .params("tel", orderPrice)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    PayInfoBean payInfoBean;
                    try {
                        payInfoBean = LoganSquare.parse(response.body(), PayInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Any code other than "401" forwards the whole PayInfoBean. A "401" gives the
                    // same fixed order-failure text as payWxInfo.
                    if (!payInfoBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(payInfoBean);
                    } else {
                        callBack.onError("订单提交失败");
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 明细查询
     *
     * @param Order_number 流水号
     * @param callBack      回调
     */
    public static void payState(String Order_number,
                               ICommonNetWorkManagerCallBack<Double> callBack) {
        // The field name "Order_number" is sent exactly as spelled, matching the parameter.
        PostRequest<String> request = OkGo.<String>post(url(PAY_STATE))
                .params("Order_number", Order_number)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    PayStateBean payStateBean;
                    try {
                        payStateBean = LoganSquare.parse(response.body(), PayStateBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!payStateBean.getErrorCode().equals("401")) {
                        // The callback type is Double, so only getTotal_money() reaches the caller
                        // and the rest of PayStateBean is dropped. A "401" becomes a fixed
                        // balance-failure text.
                        callBack.onSuccess(payStateBean.getTotal_money());
                    } else {
                        callBack.onError("余额获取失败！");
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 余额查询
     *
     * @param userNo 用户编号
     * @param callBack      回调
     */
    public static void queryMoney(String userNo,
                                ICommonNetWorkManagerCallBack<String> callBack) {
        // Parses the same PayStateBean as payState, but from QUERY_SEARCH and keyed by a userNo
        // field instead of an order number.
        PostRequest<String> request = OkGo.<String>post(url(QUERY_SEARCH))
                .params("userNo", userNo)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    PayStateBean payStateBean;
                    try {
                        payStateBean = LoganSquare.parse(response.body(), PayStateBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!payStateBean.getErrorCode().equals("401")) {
                        // String.valueOf turns the amount into text, so an amount of 12.5 reaches
                        // the caller as "12.5" rather than as a number.
                        callBack.onSuccess(String.valueOf(payStateBean.getTotal_money()));
                    } else {
                        callBack.onError("余额获取失败！");
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 获取充值面额
     *
     * @param callBack      回调
     */
    public static void getMoney(ICommonNetWorkManagerCallBack<List<GetMoneyBean.MoneyBean>> callBack) {
        // No fields besides the token. The server returns the available amounts.
        PostRequest<String> request = OkGo.<String>post(url(GET_MONEY))
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    GetMoneyBean getMoneyBean;
                    try {
                        getMoneyBean = LoganSquare.parse(response.body(), GetMoneyBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!getMoneyBean.getErrorCode().equals("401")) {
                        // The MoneyBean list from getMoney() is forwarded. A "401" becomes a fixed
                        // text saying the amounts could not be fetched.
                        callBack.onSuccess(getMoneyBean.getMoney());
                    } else {
                        callBack.onError("面额获取失败！");
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 获取会见信息
     *
     * @param callBack      回调
     */
    public static void joinMeeting(BaseParam commonNetBean,
                                   ICommonNetWorkManagerCallBack<MeetingBean> callBack) {
        // The BaseParam fields identify the meeting being joined. The token header is added as
        // elsewhere.
        PostRequest<String> request = OkGo.<String>post(url(JOIN_MEETING))
                .params(commonNetBean.getParams())
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    MeetingBean meetingBean;
                    try {
                        meetingBean = LoganSquare.parse(response.body(), MeetingBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!meetingBean.getErrorCode().equals("401")) {
                        // The whole MeetingBean is forwarded. A "401" becomes a fixed
                        // no-meeting-info text instead of the server's msg.
                        callBack.onSuccess(meetingBean);
                    } else {
                        callBack.onError("当前没有会见信息！");
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 退款
     *
     * @param callBack      回调
     */
    public static void backMoney(BaseParam commonNetBean,
                                 ICommonNetWorkManagerCallBack<String> callBack) {
        // Sends the BaseParam fields to BACK_MONEY. The response is read into RefundBean.
        PostRequest<String> request = OkGo.<String>post(url(BACK_MONEY))
                .params(commonNetBean.getParams())
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    RefundBean refundBnean;
                    try {
                        refundBnean = LoganSquare.parse(response.body(), RefundBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!refundBnean.getErrorCode().equals("401")) {
                        // errorCode alone decides, and the refund's msg is returned in both
                        // branches.
                        callBack.onSuccess(refundBnean.getMsg());
                    } else {
                        callBack.onError(refundBnean.getMsg());
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 家属关系列表
     *
     * @param callBack 回调
     */
    public static void getFamilyRelationList(ICommonNetWorkManagerCallBack<List<FamilyRelationBean.RecordBean>> callBack) {
        // No fields besides the token. The list of relationship types comes entirely from the
        // server.
        PostRequest<String> request = OkGo.<String>post(url(RELATION_LIST_INFO))
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    FamilyRelationBean familyRelationBean;
                    try {
                        familyRelationBean = LoganSquare.parse(response.body(), FamilyRelationBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!familyRelationBean.getErrorCode().equals("401")) {
                        // The record list is forwarded. A "401" becomes a fixed empty-list text.
                        callBack.onSuccess(familyRelationBean.getRecord());
                    } else {
                        callBack.onError("列表为空！");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 是否允许家属会见
     *
     * @param id       罪犯id
     * @param callBack 回调
     */
    public static void getFamilyIsEnter(String id, ICommonNetWorkManagerCallBack<String> callBack) {
        // The id field carries the criminal's id from the javadoc, and FamilyEnterBean holds the
        // answer.
        PostRequest<String> request = OkGo.<String>post(url(FAMILY_IS_ENTER))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    FamilyEnterBean familyEnterBean;
                    try {
                        familyEnterBean = LoganSquare.parse(response.body(), FamilyEnterBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!familyEnterBean.getErrorCode().equals("401")) {
                        // getFlag() is converted with String.valueOf, so the caller compares text
                        // rather than the flag's own type. For example, a numeric flag of 1
                        // arrives as "1".
                        callBack.onSuccess(String.valueOf(familyEnterBean.getFlag()));
                    } else {
                        callBack.onError(familyEnterBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 寻亲获取犯人是否可视频会见
     *
     * @param id       罪犯id
     * @param callBack 回调
     */
    public static void getSearchFamilyIsEnter(String id, ICommonNetWorkManagerCallBack<GetFamilyIsEnter> callBack) {
        // Sends the same id field as getFamilyIsEnter but to CRI_FAMILY_IS_ENTER, and the whole
        // GetFamilyIsEnter bean is forwarded instead of a single flag.
        PostRequest<String> request = OkGo.<String>post(url(CRI_FAMILY_IS_ENTER))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    GetFamilyIsEnter getFamilyIsEnter;
                    try {
                        getFamilyIsEnter = LoganSquare.parse(response.body(), GetFamilyIsEnter.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!getFamilyIsEnter.getErrorCode().equals("401")) {
                        callBack.onSuccess(getFamilyIsEnter);
                    } else {
                        callBack.onError(getFamilyIsEnter.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 预约寻亲罪犯视频服刑环境结束
     *
     * @param id       会见id
     * @param callBack 回调
     */
    public static void criOverMeet(String id, ICommonNetWorkManagerCallBack<String> callBack) {
        // Ends the search-related session identified by id. Its BaseInfoBean response is checked
        // only for errorCode.
        PostRequest<String> request = OkGo.<String>post(url(CRI_OVER_MEET))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    BaseInfoBean baseInfoBean;
                    try {
                        baseInfoBean = LoganSquare.parse(response.body(), BaseInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Unlike answer(), isSuccess() is not read here, and the server's msg is
                    // passed on in both branches.
                    if (!baseInfoBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(baseInfoBean.getMsg());
                    } else {
                        callBack.onError(baseInfoBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }


    /**
     * 查询结果
     *
     * @param userno        监狱门号
     * @param idCard        识别的身份证号
     * @param callBack      回调
     */
    public static void searchCriInfo(String userno,String idCard,
                               ICommonNetWorkManagerCallBacks<List<SearchCriInfoBean.RecordBean>> callBack) {
        // userno and idCard are sent as form fields. The javadoc describes them as a prison number
        // and a recognised ID number.
        PostRequest<String> request = OkGo.<String>post(url(SEARCH_CRI_INFO))
                .params("userno", userno)
                .params("idCard", idCard)
                .headers("token", XwVideoApp.token)
                .tag(callBack);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    SearchCriInfoBean searchCriInfoBean;
                    try {
                        searchCriInfoBean = LoganSquare.parse(response.body(), SearchCriInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!searchCriInfoBean.getErrorCode().equals("401")) {
                        // The two-argument callback lets the caller receive the record list and
                        // the server's msg in one call. Errors still carry only the msg.
                        callBack.onSuccess(searchCriInfoBean.getRecord(),searchCriInfoBean.getMsg());
                    } else {
                        callBack.onError(searchCriInfoBean.getMsg());
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }


    /**
     * 绑定罪犯
     *
     * @param commonNetBean 基础参数
     * @param fileList      关系证明图片
     * @param callBack      回调
     */
    public static void bindingCri(BaseParam commonNetBean, List<File> fileList,
                                  ICommonNetWorkManagerCallBack<String> callBack) {
        // fileList must hold at least three files: index 0 is sent as relationImage, 1 as
        // relationImageTwo and 2 as relationImageThere, spelled exactly as sent. With fewer, get()
        // throws before the request is built.
        PostRequest<String> postRequests = OkGo.<String>post(url(BINDING_CRI))
                .params(commonNetBean.getParams())
                .params("relationImage", fileList.get(0))
                .params("relationImageTwo", fileList.get(1))
                .params("relationImageThere", fileList.get(2))
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        postRequests.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    BindingCrInfoBean bindingCrInfoBean;
                    try {
                        bindingCrInfoBean = LoganSquare.parse(response.body(), BindingCrInfoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!bindingCrInfoBean.getErrorCode().equals("401")) {
                        // On success getMsg() goes through String.valueOf, so a null msg arrives
                        // as the text "null". The error branch passes it on unchanged.
                        callBack.onSuccess(String.valueOf(bindingCrInfoBean.getMsg()));
                    } else {
                        callBack.onError(bindingCrInfoBean.getMsg());

                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });

    }

    /**
     * 查询犯人绑定列表
     *
     * @param idcard        身份证号
     * @param callBack      回调
     */
    public static void getBindingList(String idcard,
                                      ICommonNetWorkManagerCallBack<List<BindingCriListBean.RecordBean>> callBack) {
        // The idcard field alone selects the bound list. The field name is lower-case, unlike
        // searchCriInfo's idCard.
        PostRequest<String> request = OkGo.<String>post(url(GET_BINDING_CRI_LIST))
                .params("idcard", idcard)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    BindingCriListBean bindingCrInfoBean;
                    try {
                        bindingCrInfoBean = LoganSquare.parse(response.body(), BindingCriListBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // Log output only, with the same fixed tag as getTimeLong. It has no effect on
                    // the result.
                    Log.e("sssssssssssssss",bindingCrInfoBean.getErrorCode());
                    if (!bindingCrInfoBean.getErrorCode().equals("401")) {
                        // The bound record list is forwarded as parsed. A "401" becomes a fixed
                        // list-query failure text.
                        callBack.onSuccess(bindingCrInfoBean.getRecord());
                    } else {
                        callBack.onError("罪犯列表查询失败");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 公告列表
     *
     */
    public static void findList(ICommonNetWorkManagerCallBack<List<NoticeListBean.BodyBean.ListBean>> callBack) {
        // No fields besides the token. The server returns all notices in a nested body.
        PostRequest<String> request = OkGo.<String>post(url(FIND_LIST))
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    NoticeListBean noticeListBean;
                    try {
                        noticeListBean = LoganSquare.parse(response.body(), NoticeListBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // The test is written the other way round from the other methods but means the
                    // same thing: "401" is the error branch, and it reports the server's msg.
                    if (noticeListBean.getErrorCode().equals("401")) {
                        callBack.onError(noticeListBean.getMsg());
                    } else {
                        // The list is two levels down, so getBody() must return an object for
                        // getList() to be reached.
                        callBack.onSuccess(noticeListBean.getBody().getList());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 公告详情
     *
     * @param id  公告id
     */
    public static void findListDetail(String id, ICommonNetWorkManagerCallBack<NoticeDetailBean.BodyBean.ListBean> callBack) {
        // The notice id is the only field sent.
        PostRequest<String> request = OkGo.<String>post(url(FIND_LIST_DETAIL))
                .params("id", id)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    NoticeDetailBean noticeDetailBean;
                    try {
                        noticeDetailBean = LoganSquare.parse(response.body(), NoticeDetailBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    if (!noticeDetailBean.getErrorCode().equals("401")) {
                        // Here getList() returns a single ListBean, which matches the callback
                        // type, so one notice's detail is forwarded rather than a list.
                        callBack.onSuccess(noticeDetailBean.getBody().getList());
                    } else {
                        callBack.onError(noticeDetailBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 上传图片
     *
     * @param  meetingType 1 远程视频  2 正常视频
     * @param  imgFile     图片
     * @param  callBack    回调
     */
    public static void transmitPhoto(String meetingType, String id, String meetInfoId,
                                     File imgFile, ICommonNetWorkManagerCallBack<String> callBack) {
        // Starts as null, so an unmatched meetingType leaves it null.
        String url = null;
        // A switch on a String compares with equals. "1" selects TRANSMIT_PHOTO_REMOTE, "2"
        // selects TRANSMIT_PHOTO, and any other text leaves url null. A null meetingType makes the
        // switch throw NullPointerException before any request is built.
        switch (meetingType) {
            case "1":
                url = TRANSMIT_PHOTO_REMOTE;
                break;
            case "2":
                url = TRANSMIT_PHOTO;
                break;
        }
        // The image is sent as the "personPhotoImage" file part, the same field name postRegister
        // uses for its first photo, along with the id and meetInfoId fields.
        PostRequest<String> request = OkGo.<String>post(url(url))
                .params("id", id)
                .params("meetInfoId", meetInfoId)
                .params("personPhotoImage", imgFile)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    UpdatePhotoBean updatePhotoBean;
                    try {
                        updatePhotoBean = LoganSquare.parse(response.body(), UpdatePhotoBean.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                        return;
                    }
                    // errorCode alone decides, and the upload's msg is returned in both branches.
                    if (!updatePhotoBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(updatePhotoBean.getMsg());
                    } else {
                        callBack.onError(updatePhotoBean.getMsg());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * 测试地址
     */
    public static void testUrl(ICommonNetWorkManagerCallBack<String> callBack) {
        // Posts to the testUrl address as it stands, without url(), and sends only the token
        // header.
        PostRequest<String> request = OkGo.<String>post(testUrl)
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    // The body is only shown as a short toast through ToastUtils.
                    // callBack.onSuccess is never called, so the caller hears from this method
                    // only on a null body or a network failure.
                    ToastUtils.showShort(body);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }


    /**
     * 获取会见时长
     *
     */
    public static void meettime(ICommonNetWorkManagerCallBack<ReceiverTimeBean.BodyBean> callBack) {
        PostRequest<String> request = OkGo.<String>post(url(MEETTIME))
                .headers("token", XwVideoApp.token)
                .tag(callBack);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (body == null) {
                    callBack.onError("response is null");
                } else {
                    // Parsed with Gson outside any try block, so malformed JSON throws out of this
                    // handler instead of being reported through callBack.onError.
                    ReceiverTimeBean receiverTimeBean = new Gson().fromJson(response.body(), ReceiverTimeBean.class);
                    // The nested BodyBean is forwarded. A "401" becomes the fixed no-data text.
                    if (!receiverTimeBean.getErrorCode().equals("401")) {
                        callBack.onSuccess(receiverTimeBean.getBody());
                    } else {
                        callBack.onError("没有数据");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callBack.onError("您的网络连接异常，请检查您的网络！");
            }
        });
    }

    /**
     * The single-result callback used by nearly every method. onSuccess carries the typed result.
     * onError carries display-ready text: the server's msg, a fixed message, an exception's
     * toString(), or the network message.
     */
    public interface ICommonNetWorkManagerCallBack<T> {
        void onSuccess(T t);

        void onError(String error);
    }

    /**
     * A variant used only by searchCriInfo, whose success also carries the server's msg alongside
     * the records.
     */
    public interface ICommonNetWorkManagerCallBacks<T> {
        void onSuccess(T t, String msg);

        void onError(String error);
    }



}
