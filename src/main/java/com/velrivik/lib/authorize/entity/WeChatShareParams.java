package com.velrivik.lib.authorize.entity;

/**
 * WeChat share: type 1 text, 2 image, 3 web page, 4 video, 5 music; targetScene is the WeChat
 * scene (chat, moments, favourites).
 */
public class WeChatShareParams extends ShareParams {
    public int type;
    public int targetScene;
    public String tagName;
}
