package com.bridedex.device.entity;

import com.google.gson.Gson;
import com.bridedex.core.utils.GsonUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * A product's panel bundle version (/panel/rnVersion/get). TSRnVersionDao caches the versions
 * that were downloaded, with filePath the folder they were unpacked into; id is the local row key
 * and stays null on a version fresh from the cloud.
 */
public class TSRnVersion {
    private Long id;
    private RnVersionDetail rnVersionDetail;
    private String filePath;

    public TSRnVersion() {
    }

    public TSRnVersion(Long id, RnVersionDetail rnVersionDetail, String filePath) {
        this.id = id;
        this.rnVersionDetail = rnVersionDetail;
        this.filePath = filePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public RnVersionDetail getRnVersionDetail() {
        return rnVersionDetail;
    }

    public void setRnVersionDetail(RnVersionDetail rnVersionDetail) {
        this.rnVersionDetail = rnVersionDetail;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Where the bundle (a tar.gz) is downloaded from, its MD5 and the product it belongs to.
     */
    public static class RnVersionDetail {
        private String url;
        private String mdValue;
        private String productId;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMdValue() {
            return mdValue;
        }

        public void setMdValue(String mdValue) {
            this.mdValue = mdValue;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }

    /**
     * Maps the version detail to a single TEXT column as Gson JSON. Null stays null in both
     * directions.
     */
    public static class RnVersionDetailConverter implements PropertyConverter<RnVersionDetail, String> {
        private Gson gson = GsonUtils.builder();
        @Override
        public RnVersionDetail convertToEntityProperty(String databaseValue) {
            return databaseValue == null ? null : gson.fromJson(databaseValue, RnVersionDetail.class);
        }

        @Override
        public String convertToDatabaseValue(RnVersionDetail entityProperty) {
            return entityProperty == null ? null : gson.toJson(entityProperty);
        }
    }
}
