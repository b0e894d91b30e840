package com.wh2007.conf.inter;

import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.expose.model.RoomAttribute;
import com.wh2007.expose.model.SubTitles;
import com.wh2007.fileshare.FileShare;
import com.wh2007.welvotia.mark.MarkStroke;

import java.util.ArrayList;

/**
 * Conference events that ConfManager delivers on the main thread to every registered listener.
 */
public interface IConfEventListener {
    void onGetSrvTime(long l);

    void onStopConf(boolean b);

    void onConnectStart();

    void onNetworkError(short i, short i1, short i2);

    void onDisConnectStart();

    void onAuthenticated(short i);

    void onCameraOpen(short i, int i1, int i2);

    void onWelvoTiaError(short i);

    void onSaveWelvoTiaMark(short i, String s);

    void onFileShareRemoveUpload(short i, long l);

    void onFileShareRemoveDownload(short i, long l);

    void onFileShareDownload(short i, long l);

    void onFileShareDownloadFailed(short i, long l);

    void onFileShareDownloadFinish(short i, long l);

    void onFileShareUpload(short i, long l);

    void onFileShareUploadFailed(short i, long l);

    void onFileShareUploadFinish(short i, long l);

    void onUpdateListFileShare(short i, ArrayList<FileShare> arrayList, ArrayList<FileShare> arrayList1);

    void onTryMakeAScrSharer(short i, long l, long l1, String s);

    void onTryCancelScrSharer(short i, long l, long l1);

    void onDeleteRoom();

    void onUpdateRoomAdmin(int i, long l);

    void onModifyLoginPwd(short i);

    void onUserHasBeenForbidden(short i);

    void onUpdateNickName(short i, long l, String s);

    void onUpdateUserStatus(short i, long l, int i1, int i2);

    void onUpdateUserIdentity(short i, long l, int i1, int i2);

    void onUserHasBeenDeleted(short i, long l);

    void onOperateDataSync(short i, long l, long l1, boolean b);

    void onGrantTemporaryAdmin(short i, long l, long l1, boolean b);

    void onTryPlayMediaFile(short i, long l, long l1, String s);

    void onTryStopPlayMediaFile(short i, long l, long l1);

    void onQueryVideo(short i, long l, byte b);

    void onReleaseVideo(short i, long l, byte b);

    void onTryMakeASpeaker(short i, long l, long l1);

    void onTryCancelSpeaker(short i, long l, long l1);

    void onSysCmdInfo(long l, String s);

    void onRelayProtocolKickOut(long l, long l1, String s);

    void onRelayProtocolSetVideoInfo(long l, long l1, int i);

    void onRelayProtocolSetAudioInfo(long l, long l1, int i, int i1);

    void onRelayProtocolGrantMakeASpeaker(long l);

    void onRelayProtocolCloseConference(long l);

    void onRelayProtocolGetAVInfoReq(long l);

    void onRelayProtocolSetCameraInfo(long l, long l1, byte b, int i, int i1);

    void onRelayProtocolChatMsgInfo(long l, long l1, boolean b, String s, int i, boolean b1, boolean b2, boolean b3, int i1, String s1);

    void onRelayProtocolRollCallRequest(long l, long l1, String s, int i, int i1);

    void onRelayProtocolRollCallEnd(long l);

    void onRelayProtocolGrantScrSharer(long l, boolean b);

    void onRelayProtocolRejectScrSharer(long l);

    void onRelayProtocolRequestScrMark(boolean b);

    void onRelayProtocolEraseScrMark(long l, int i);

    void onRelayProtocolOnStopScrMark(long l);

    void onRelayProtocolOnRemoteMark(long l, MarkStroke mark);

    void onUpdateAttenderInfo(long l, AttenderInfo attenderInfo);

    void onCancelWaiting();

    void onUserWaiting(int i, long l, String s, boolean b);

    void onJoinConfRoom(short i, int i1, long l, AttenderInfo attenderInfo);

    void onLeaveConfRoom(short i, long l, AttenderInfo attenderInfo);

    void onGetRoomAttrSimpleList(short i, int i1, ArrayList<RoomAttribute> arrayList);

    void onUpdateRoomAttr(short i, int i1, long l, RoomAttribute roomAttribute);

    void onRoomNameChange(String s, String s1);

    void onRoomTypeChange(int i, int i1);

    void onRoomLockChange(boolean b);

    void onRoomPwdChange();

    void onRoomAdminPwdChange();

    void onRoomMaxAttendersChange(int i, int i1);

    void onRoomMaxSpeakersChange(int i, int i1);

    void onRoomBeginTimeChange(long l, long l1);

    void onRoomEndTimeChange(long l, long l1);

    void onRoomAuthCodeChange(int i, int i1);

    void onVideoPrivilegeChange(int i, int i1);

    void onChatPrivilegeChange(int i, int i1);

    void onRecordPrivilegeChange(int i, int i1);

    void onBoardPrivilegeChange(int i, int i1);

    void onSSharePrivilegeChange(int i, int i1);

    void onMediaPrivilegeChange(int i, int i1);

    void onSyncPrivilegeChange(int i, int i1);

    void onVideoQualityChange(int i, int i1);

    void onSetSubTitles(short i, SubTitles subTitles);

    void onCameraAttach(short i, int i1, int i2);

    void onCameraDetach(short i, int i1, int i2);
}
