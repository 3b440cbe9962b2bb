package com.bridedex.home.entity;

/**
 * The family's weather location, from /weather/family/location/get.
 */
public class TSFamilyLocation {
}
