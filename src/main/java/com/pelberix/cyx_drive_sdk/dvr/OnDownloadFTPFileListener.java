/*
 * Callbacks of one DVRFTPUtils download run, all invoked on its worker thread; indexes are
 * zero-based positions in the remote listing.
 */
package com.pelberix.cyx_drive_sdk.dvr;

public interface OnDownloadFTPFileListener {
    void onDownloadInit(int errorCode, boolean isOk);
    void onDownloadPrograss(String filename, int totalfilecounts, int nowfileIndex);
    void onDownloadFailed(int errorCode, int totalfilecounts, int nowfileIndex);
    void onDownloadAllSuccess(int totalfilecounts);
    void onDownloadFinish();
}
