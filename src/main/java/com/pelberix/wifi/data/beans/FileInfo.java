/*
 * Holds one row of a local file list: name, path, creation time and size are fixed at
 * construction, while a transcoding state and a list position can be changed afterwards.
 */
package com.pelberix.wifi.data.beans;

/**
 * 本地文件信息（文件列表的一行）。
 */
public class FileInfo {

    private String title;       // 文件名
    private String path;        // 绝对路径
    private String createDate;  // yyyyMMdd HH:mm:ss
    private long size;
    private int transcod;       // 1 已有 mp4，2 正在转码，3 等待转码
    /**
     * Row index, set by the list code; it is 0 until then.
     */
    private int position;

    public FileInfo(String title, String path, String createDate, long size) {
        this.title = title;
        this.path = path;
        this.createDate = createDate;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getCreateDate() {
        return createDate;
    }

    public long getSize() {
        return size;
    }

    /**
     * Stays 0 until setTranscod is called, and 0 is none of the three listed states.
     */
    public int getTranscod() {
        return transcod;
    }

    public void setTranscod(int transcod) {
        this.transcod = transcod;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
