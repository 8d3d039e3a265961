// Stand-in for the WeChat OpenSDK's base of requests to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
