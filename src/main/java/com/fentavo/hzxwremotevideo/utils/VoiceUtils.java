/*
 * Tracks which output route a voice call uses (speaker, earpiece or wired headset) and reports
 * each change to an OnAudioChangeListener, but only while audio focus is held. The constructor
 * requests focus for the voice-call stream, then calls onAudioFocusChange with a gain directly so
 * that communication mode and the starting route take effect. The route methods share mCurrentType
 * and mGain. Without focus they only report -1. quit ends use by releasing focus, resetting the
 * mode and clearing both the listener and the manager.
 */
package com.fentavo.hzxwremotevideo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.fentavo.hzxwremotevideo.navigator.OnAudioChangeListener;

/**
 *     desc   : 声音管理工具
 */
public class VoiceUtils implements AudioManager.OnAudioFocusChangeListener{

    /**扬声器模式*/
    public static final int MODE_SPEAKER = 0;
    /**听筒模式*/
    public static final int MODE_CALL = 1;
    /**耳机模式*/
    public static final int MODE_HEADSET = 2;

    /**系统Audio管理实例*/
    private AudioManager mAudioManager;

    /**Audio变化实例*/
    private OnAudioChangeListener mListener;

    /**是否获得了Audio所有权*/
    private boolean mGain;

    /**当前Audio的模式*/
    private int mCurrentType;

    public VoiceUtils(Context context, OnAudioChangeListener listener){
        mCurrentType = MODE_SPEAKER;
        mGain = false;
        resume(context);
        mListener = listener;
        // The listener must be set before this call because onAudioFocusChange uses mListener
        // without a null check. Since mCurrentType is MODE_SPEAKER here, the gain branch turns the
        // speakerphone on and reports MODE_SPEAKER.
        onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 恢复音频播放
     */
    public void resume(Context context){
        // mGain is set only in onAudioFocusChange, so resume fetches the manager and requests
        // focus again only after focus was lost for good.
        if(!isGain()) {
            mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if(mAudioManager == null){
                Log.e("VoiceUtil", "VoiceUtils resume failed!");
            }
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * 开启扬声器
     */
    public void openSpeakerMode(){
        // Without focus the route is left unchanged and the listener gets -1 instead of a mode.
        if(!isGain()){
            if(mListener!=null){
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }

        // It acts only on a real change, so repeated calls send no repeated notifications.
        if(mCurrentType != MODE_SPEAKER) {
            openSpeaker();
            mCurrentType = MODE_SPEAKER;
            if(mListener!=null){
                mListener.onAudioTypeChange(MODE_SPEAKER, true);
            }
        }
    }

    /**
     * 关闭扬声器
     */
    public void closeSpeakerMode(){
        if(!isGain()){
            if(mListener!=null){
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }

        if(mCurrentType == MODE_SPEAKER){
            closeSpeaker();
            // Leaving the speaker picks the headset if a wired one is plugged in, otherwise the
            // earpiece. openHeadset and openNormal are empty, so the actual switch comes only from
            // turning the speakerphone off.
            if(isHeadSetOn()){
                mCurrentType = MODE_HEADSET;
                openHeadset();
                if(mListener!=null){
                    mListener.onAudioTypeChange(MODE_HEADSET, true);
                }
            }else{
                mCurrentType = MODE_CALL;
                openNormal();
                if(mListener!=null){
                    mListener.onAudioTypeChange(MODE_CALL, true);
                }
            }
        }
    }

    /**
     * 插入耳机耳机
     */
    public void onHeadSetOn(){
        if(!isGain()){
            if(mListener!=null){
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }

        if(mCurrentType != MODE_HEADSET){
            // When coming from the speaker, closeSpeakerMode already reports a mode, either
            // MODE_HEADSET or MODE_CALL if no wired headset is seen yet. The lines below then
            // report MODE_HEADSET again.
            if(mCurrentType == MODE_SPEAKER){
                closeSpeakerMode();
            }
            openHeadset();
            mCurrentType = MODE_HEADSET;
            if(mListener!=null){
                mListener.onAudioTypeChange(MODE_HEADSET, true);
            }
        }
    }

    /**
     * 拔出耳机
     */
    public void onHeadSetOff(){
        if(!isGain()){
            if(mListener!=null){
                mListener.onAudioTypeChange(-1, true);
            }
            return;
        }

        // Unplugging always moves from headset to speaker. In earpiece mode nothing happens.
        if(mCurrentType == MODE_HEADSET){
            openSpeaker();
            mCurrentType = MODE_SPEAKER;
            if(mListener!=null){
                mListener.onAudioTypeChange(MODE_SPEAKER, true);
            }
        }
    }

    public void openSpeaker(){
        mAudioManager.setSpeakerphoneOn(true);
    }
    public void closeSpeaker(){
        mAudioManager.setSpeakerphoneOn(false);
    }

    public void openHeadset(){
    }

    public void openNormal(){
    }

    /**
     * 释放音频播放
     */
    public void quit(){
        mListener = null;
        // Only speaker mode changed device state, so it is the only mode undone.
        switch (mCurrentType){
            case MODE_SPEAKER:closeSpeaker();break;
            default:break;
        }
        mAudioManager.abandonAudioFocus(this);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager = null;
    }

    public boolean isHeadSetOn(){
        return mAudioManager.isWiredHeadsetOn();
    }

    public int getCurrentType(){
        return mCurrentType;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Transient loss and ducking only notify the listener. mGain stays true.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mListener.onAudioFocusLossTransient();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            setGain(true);
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // On a gain the stored route is applied again. Setting -1 makes openSpeakerMode's
            // inequality check pass. Setting MODE_SPEAKER makes closeSpeakerMode's equality check
            // pass, and it then picks headset or earpiece from the current plug state. For
            // example, earpiece before the loss with a headset now plugged in gives MODE_HEADSET.
            if(mCurrentType == VoiceUtils.MODE_SPEAKER){
                mCurrentType = -1;
                openSpeakerMode();
            }else{
                mCurrentType = VoiceUtils.MODE_SPEAKER;
                closeSpeakerMode();
            }
            mListener.onAudioFocusGain();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // After a permanent loss the route methods only report -1 until resume requests focus
            // again.
            setGain(false);
            mAudioManager.abandonAudioFocus(this);
            mListener.onAudioFocusLossForever();

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            mListener.onAudioFocusDuck();
        }
    }


    private boolean isGain(){
        return mGain;
    }

    private void setGain(boolean gain){
        mGain = gain;
    }

}
