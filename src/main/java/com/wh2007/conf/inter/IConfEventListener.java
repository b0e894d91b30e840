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
    void onGetSrvTime(long srvTime);

    void onStopConf(boolean b);

    void onConnectStart();

    void onNetworkError(short errCode, short switchType, short withProxy);

    void onDisConnectStart();

    void onAuthenticated(short resultCode);

    void onCameraOpen(short errCode, int cameraID, int cameraType);

    void onWelvoTiaError(short resultCode);

    void onSaveWelvoTiaMark(short resultCode, String path);

    void onFileShareRemoveUpload(short i, long l);

    void onFileShareRemoveDownload(short i, long l);

    void onFileShareDownload(short i, long l);

    void onFileShareDownloadFailed(short i, long l);

    void onFileShareDownloadFinish(short i, long l);

    void onFileShareUpload(short i, long l);

    void onFileShareUploadFailed(short i, long l);

    void onFileShareUploadFinish(short i, long l);

    void onUpdateListFileShare(short i, ArrayList<FileShare> arrayList, ArrayList<FileShare> arrayList1);

    void onTryMakeAScrSharer(short resultCode, long opID, long sharerID, String opName);

    void onTryCancelScrSharer(short resultCode, long opID, long sharerID);

    void onDeleteRoom();

    void onUpdateRoomAdmin(int state, long id);

    void onModifyLoginPwd(short resultCode);

    void onUserHasBeenForbidden(short resultCode);

    void onUpdateNickName(short i, long l, String s);

    void onUpdateUserStatus(short resultCode, long userID, int field, int value);

    void onUpdateUserIdentity(short i, long l, int i1, int i2);

    void onUserHasBeenDeleted(short resultCode, long roomID);

    void onOperateDataSync(short i, long l, long l1, boolean b);

    void onGrantTemporaryAdmin(short i, long l, long l1, boolean b);

    void onTryPlayMediaFile(short resultCode, long opID, long userID, String name);

    void onTryStopPlayMediaFile(short resultCode, long opID, long userID);

    void onQueryVideo(short resultCode, long userID, byte index);

    void onReleaseVideo(short resultCode, long userID, byte index);

    void onTryMakeASpeaker(short resultCode, long opID, long speakerID);

    void onTryCancelSpeaker(short resultCode, long opID, long speakerID);

    void onSysCmdInfo(long l, String s);

    void onRelayProtocolKickOut(long opID, long dstID, String username);

    void onRelayProtocolSetVideoInfo(long l, long l1, int i);

    void onRelayProtocolSetAudioInfo(long l, long l1, int i, int i1);

    void onRelayProtocolGrantMakeASpeaker(long l);

    void onRelayProtocolCloseConference(long resultCode);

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

    void onUpdateAttenderInfo(long userID, AttenderInfo attenderInfo);

    void onCancelWaiting();

    void onUserWaiting(int roomID, long userID, String nickname, boolean waiting);

    void onJoinConfRoom(short resultCode, int roomID, long userID, AttenderInfo attenderInfo);

    void onLeaveConfRoom(short resultCode, long userID, AttenderInfo attenderInfo);

    void onGetRoomAttrSimpleList(short resultCode, int pageSize, ArrayList<RoomAttribute> list);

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

    void onSetSubTitles(short resultCode, SubTitles subTitles);

    void onCameraAttach(short errCode, int cameraID, int cameraType);

    void onCameraDetach(short errCode, int cameraID, int cameraType);
}
