package com.velrivik.base.entity;

import java.util.List;

/**
 * A DIY light effect: style, speed and its colours as "#rrggbb".
 */
public class DiyEffectEntity {
    private int style;
    private int speed;
    private List<String> colors;

    public DiyEffectEntity(int style, int speed, List<String> colors) {
        this.style = style;
        this.speed = speed;
        this.colors = colors;
    }

    public int getStyle() {
        return style;
    }

    public int getSpeed() {
        return speed;
    }

    public List<String> getColors() {
        return colors;
    }
}
