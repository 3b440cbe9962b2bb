/*
 * Stand-in for the QQ sign-in SDK's IUiListener (com.tencent.tauth, not served by any registry):
 * the answer of a sign-in or a request.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
