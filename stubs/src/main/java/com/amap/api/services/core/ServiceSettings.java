/* Stand-in for the AMap SDK (not served by any registry): only what the app calls, done with Android's own services. */
package com.amap.api.services.core;

import java.util.Locale;

/** Process-wide search settings; language "zh-CN" or "en" picks the locale of search results. */
public class ServiceSettings {
    private static final ServiceSettings instance = new ServiceSettings();
    private String language = "zh-CN";

    public static ServiceSettings getInstance() {
        return instance;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Locale locale() {
        return "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
    }
}
