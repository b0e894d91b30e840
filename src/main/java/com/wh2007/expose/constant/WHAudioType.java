package com.wh2007.expose.constant;

/**
 * 音量类型
 */
public interface WHAudioType {
    /* 音量类型：未知 */
    int AudioTypeUnknown = -1;    
    /* 音量类型：输入音量 */
    int AudioTypeVolIn = 0;       
    /* 音量类型：WAVEOUT音量 */
    int AudioTypeVolOutWave = 1;  
    /* 音量类型：扬声器音量 */
    int AudioTypeVolOutMaster = 2; 
    /* 音量类型：输入静音  */
    int AudioTypeVolInIsMute = 3;   
    /* 音量类型：WAVEOUT静音 */
    int AudioTypeVolOutWaveIsMute = 4;   
    /* 音量类型：扬声器静音 */
    int AudioTypeVolOutMasterIsMute = 5; 
    /* 音量类型：输入增益  */
    int AudioTypeVolInBoost = 6; 
}
