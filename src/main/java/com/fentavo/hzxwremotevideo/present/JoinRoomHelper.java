/*
 * Presenter that turns room and meeting actions into CommonNetWorkManager requests and reports
 * each outcome back to one IGuestRoomView. Each method starts one asynchronous call and passes an
 * anonymous callback. That callback forwards a non-empty success string, or a non-null bean, to
 * the matching success method on the view, and a non-empty error message to the matching failure
 * method. The view given to the constructor is the only shared state.
 */
package com.fentavo.hzxwremotevideo.present;

import android.text.TextUtils;

import com.fentavo.hzxwremotevideo.bean.GetFamilyIsEnter;
import com.fentavo.hzxwremotevideo.navigator.IGuestRoomView;
import com.fentavo.hzxwremotevideo.network.CommonNetWorkManager;
import com.fentavo.hzxwremotevideo.network.Param.QuitMeetParam;

public class JoinRoomHelper {
    private static final String TAG = "JoinRoomHelper";
    /**
     * Receiver for every result; set once in the constructor and never replaced.
     */
    private IGuestRoomView roomView;
    private long streamChannelID;


    /**
     * The first four methods check roomView for null before forwarding; the last three call it
     * without that check.
     */
    public JoinRoomHelper(IGuestRoomView roomView) {
        this.roomView = roomView;
    }

    /**
     * 退出会议
     *
     * @param quitMeetParam 退出会议请求参数
     */
    public void quitMeet(QuitMeetParam quitMeetParam) {
        // An empty reply or empty error message is dropped, so in that case the view is never told
        // the call ended.
        CommonNetWorkManager.quitMeet(quitMeetParam, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t) && roomView != null) {
                    roomView.onQuitMeetSuccess(t);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage) && roomView != null) {
                    roomView.onQuitMeetFailed(errorMessage);
                }
            }
        });
    }

    /**
     * 犯人回到房间
     */
    public void criOverRoom(String familyAccount, int flag) {
        // CommonNetWorkManager.criOverRoom takes flag first and the account second, the reverse of
        // this method's own parameter order.
        CommonNetWorkManager.criOverRoom(flag, familyAccount, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t) && roomView != null) {
                    roomView.onOverRoomSuccess(t);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage) && roomView != null) {
                    roomView.onOverRoomFailed(errorMessage);
                }
            }
        });
    }

    /**
     * 家属进入房间
     */
    public void famJoinRoom(String MeetID) {
        // Success goes to onJoinRoomSuccess and failure to onJoinRoomFailed, separate from the
        // onCriJoinRoom callbacks used by criJoinRoom.
        CommonNetWorkManager.familyEnterRoom(MeetID, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t) && roomView != null) {
                    roomView.onJoinRoomSuccess(t);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage) && roomView != null) {
                    roomView.onJoinRoomFailed(errorMessage);
                }
            }
        });
    }



    /**
     * 犯人进入房间
     */
    public void criJoinRoom(String MeetID) {
        // Same pattern as famJoinRoom but on the criEnterRoom request, reported through
        // onCriJoinRoomSuccess and onCriJoinRoomFailed.
        CommonNetWorkManager.criEnterRoom(MeetID, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t) && roomView != null) {
                    roomView.onCriJoinRoomSuccess(t);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage) && roomView != null) {
                    roomView.onCriJoinRoomFailed(errorMessage);
                }
            }
        });
    }
    /**
     * 犯人结束房间
     */
    public void criOverMeet(String MeetID) {
        // Results arrive on onOverSuccess and onOverFailed, distinct from the onOverRoom callbacks
        // that criOverRoom uses.
        CommonNetWorkManager.criOverMeet(MeetID, new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t)) {
                    roomView.onOverSuccess(t);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    roomView.onOverFailed(errorMessage);
                }
            }
        });
    }



    /**
     * 家属是否进入房间  接口
     */
    public void familyIsEnter(String MeetID) {
        // Uses getFamilyIsEnter on the network manager and reports a raw string; getFamilyIsEnter
        // below uses getSearchFamilyIsEnter instead.
        CommonNetWorkManager.getFamilyIsEnter(MeetID,new CommonNetWorkManager.ICommonNetWorkManagerCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                if (!TextUtils.isEmpty(t)) {
                    roomView.onFamilyIsSuccess(t);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    roomView.onFamilyIsFailed(errorMessage);
                }
            }
        });
    }

    /**
     * 查询家属是否进入房间接口
     */
    public void getFamilyIsEnter(String MeetID) {
        // This callback is typed to GetFamilyIsEnter, so success is filtered by a null check
        // rather than an emptiness check before the bean reaches the view.
        CommonNetWorkManager.getSearchFamilyIsEnter(MeetID,new CommonNetWorkManager.ICommonNetWorkManagerCallBack<GetFamilyIsEnter>() {
            @Override
            public void onSuccess(GetFamilyIsEnter t) {
                if (t != null) {
                    roomView.onGetFamilyIsSuccess(t);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    roomView.onGetFamilyIsFailed(errorMessage);
                }
            }
        });
    }



}
