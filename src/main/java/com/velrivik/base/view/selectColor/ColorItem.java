package com.velrivik.base.view.selectColor;

import java.util.List;

/**
 * A named set of colours (colour ints) shown as one titled row of swatches.
 */
public class ColorItem {
    private String name;
    private List<Integer> colors;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }
}
