/*
 * Pairs a main and a sub ComponentEntity.Value, holding both as plain mutable references.
 */
package com.velrivik.tsmartlightlib.entity;

public class ICEffectValue {
    private ComponentEntity.Value value;
    private ComponentEntity.Value subValue;

    /**
     * Stores the references as passed, without copying them or checking for null.
     */
    public ICEffectValue(ComponentEntity.Value value, ComponentEntity.Value subValue) {
        this.value = value;
        this.subValue = subValue;
    }

    public ComponentEntity.Value getValue() {
        return value;
    }

    public void setValue(ComponentEntity.Value value) {
        this.value = value;
    }

    public ComponentEntity.Value getSubValue() {
        return subValue;
    }

    public void setSubValue(ComponentEntity.Value subValue) {
        this.subValue = subValue;
    }
}
