package com.bridedex.home.entity;

import java.util.List;

/**
 * The family's weather, from /weather/get/familyId.
 */
public class TSWeather {

    private List<TSWeatherResult> results;

    public List<TSWeatherResult> getResults() {
        return results;
    }
}
