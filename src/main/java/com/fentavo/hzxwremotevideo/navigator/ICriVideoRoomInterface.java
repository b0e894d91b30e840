/*
 * One success carrying a MeetingBean and one failure carrying a message.
 */
package com.fentavo.hzxwremotevideo.navigator;

import com.fentavo.hzxwremotevideo.bean.MeetingBean;

public interface ICriVideoRoomInterface {
    void getInfoSueecss(MeetingBean meetingBean);
    void getInfoFailed(String msg);
}
