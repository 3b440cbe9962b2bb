package com.velrivik.lidot.app.wxapi;

import com.velrivik.lib.authorize.platform.WeChatCallbackActivity;

/**
 * The activity WeChat answers (it must stand in the package {@code <applicationId>.wxapi}).
 */
public class WXEntryActivity extends WeChatCallbackActivity {
}
