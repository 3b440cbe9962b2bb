package com.bridedex.other.entity;

/**
 * A city with repair points, from /weather/repairPointCity/list.
 */
public class TSRepairPointCity {
}
