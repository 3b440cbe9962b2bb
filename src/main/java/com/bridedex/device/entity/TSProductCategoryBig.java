package com.bridedex.device.entity;

/**
 * A big product category of /device/unitedProductCatalog/list, cached by
 * TSProductCategoryBigDao under its id.
 */
public class TSProductCategoryBig {

    private String id;

    public TSProductCategoryBig(String id) {
        this.id = id;
    }

    public TSProductCategoryBig() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
