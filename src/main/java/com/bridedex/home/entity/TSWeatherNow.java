package com.bridedex.home.entity;

/**
 * The current weather of a TSWeatherResult; code names the condition.
 */
public class TSWeatherNow {

    private String code;
    private String text;
    private String temperature;
    private String humidity;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }
}
