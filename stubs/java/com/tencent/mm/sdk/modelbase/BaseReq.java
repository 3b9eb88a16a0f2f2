/*
 * Stand-in for the old WeChat SDK's BaseReq: a request with a type and a transaction tag.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
