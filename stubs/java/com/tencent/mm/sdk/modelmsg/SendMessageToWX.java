/*
 * Stand-in for the old WeChat SDK's SendMessageToWX: the request that shares a message to a scene
 * (0 = chat session).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2; // sending a message
        }
    }
}
