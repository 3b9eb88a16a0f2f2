/*
 * Stand-in for the old WeChat SDK's WXMediaMessage: a title and the shared object.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public IMediaObject mediaObject;
}
