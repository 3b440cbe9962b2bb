package com.bridedex.device.entity;

/**
 * The panel selected for a product (/panel/selectedInfo/get). The SDK only hands it on, and no
 * caller reads a field of it.
 */
public class TSPanelInfo {
}
