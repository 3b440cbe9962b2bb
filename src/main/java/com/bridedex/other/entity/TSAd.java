package com.bridedex.other.entity;

/**
 * An advertisement from /advertising/list.
 */
public class TSAd {
}
