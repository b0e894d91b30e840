/*
 * Constants for file sharing: two transfer types, plus one status numbering used for both
 * directions, where uploads use 0–3 and downloads use 4–8.
 */
package com.wh2007.fileshare.inter;

public interface IFileShareStatus {
    int fsType_Upload = 0;
    int fsType_Download = 1;

    int fsStatus_Upload_Invalid = 0;
    int fsStatus_Upload_Start = 1;
    int fsStatus_Upload_Pause = 2;
    int fsStatus_Upload_Finish = 3;

    int fsStatus_Download_Standby = 4;
    int fsStatus_Download_Invalid = 5;
    int fsStatus_Download_Start = 6;
    int fsStatus_Download_Pause = 7;
    int fsStatus_Download_Finish = 8;

}
