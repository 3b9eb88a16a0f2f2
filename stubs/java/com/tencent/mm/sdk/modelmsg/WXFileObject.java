/*
 * Stand-in for the old WeChat SDK's WXFileObject: a file shared by its path.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {

    public String filePath;

    public WXFileObject() {
    }

    public void setFilePath(String path) {
        filePath = path;
    }
}
