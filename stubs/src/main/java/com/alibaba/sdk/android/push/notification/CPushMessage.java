/*
 * Stand-in for the cloud push SDK's CPushMessage (com.alibaba.sdk.android.push, not served by any
 * registry): a pushed message as MessageReceiver hands it to onMessage.
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String messageId;
    private final String appId;
    private final String title;
    private final String content;
    private final String traceInfo;

    public CPushMessage(String messageId, String appId, String title, String content, String traceInfo) {
        this.messageId = messageId;
        this.appId = appId;
        this.title = title;
        this.content = content;
        this.traceInfo = traceInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTraceInfo() {
        return traceInfo;
    }
}
