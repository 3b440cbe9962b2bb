package com.bridedex.home.entity;

/**
 * One result of TSWeather.
 */
public class TSWeatherResult {

    private TSWeatherNow now;

    public TSWeatherNow getNow() {
        return now;
    }
}
