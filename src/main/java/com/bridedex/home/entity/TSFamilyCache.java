package com.bridedex.home.entity;

/**
 * The family last selected by one user. TSFamilyCacheDao keeps one row per user.
 */
public class TSFamilyCache {
    private String userId;
    private String familyId;

    public TSFamilyCache(String userId, String familyId) {
        this.userId = userId;
        this.familyId = familyId;
    }

    public TSFamilyCache() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
}
