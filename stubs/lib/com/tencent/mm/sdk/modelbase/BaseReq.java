// Stand-in for the WeChat SDK (not served by any registry), a sign-in service: a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
