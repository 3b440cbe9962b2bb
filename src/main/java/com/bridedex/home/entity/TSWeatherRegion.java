package com.bridedex.home.entity;

/**
 * A province or city from /weather/citiesAndProvinces/list.
 */
public class TSWeatherRegion {
}
