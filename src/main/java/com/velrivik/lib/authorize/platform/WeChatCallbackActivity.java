/*
 * Forwards each intent WeChat sends, whether it starts the activity or reaches it again through
 * onNewIntent, to the WeChat platform's handleIntent with this activity as event handler. onReq
 * and onResp pass the parsed request or response on to the same platform, and the activity
 * finishes right after each intent, showing nothing of its own.
 */
package com.velrivik.lib.authorize.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.velrivik.lib.authorize.AuthorizePlatformFactory;

/**
 * Receives WeChat's answers and hands them to the WeChat platform. WeChat starts
 * {@code <applicationId>.wxapi.WXEntryActivity}, which the app declares as a subclass of this.
 */
public class WeChatCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, which onNewIntent alone does not do.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        AuthorizePlatformFactory.getWeChatPlatform().handleIntent(intent, this);
        // The WeChat SDK calls onReq or onResp from within handleIntent, so they run before
        // finish.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        AuthorizePlatformFactory.getWeChatPlatform().onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        AuthorizePlatformFactory.getWeChatPlatform().onResp(resp);
    }
}
