/*
 * Holds one points entry mapped from the JSON keys created_at, credit, msg and m_type, filled by
 * Gson or by the setters; it has no getters. mTotalPoints has no annotation, so Gson uses its
 * field name.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class PointDetails extends AModel {

	private static final long serialVersionUID = 6639146093662985106L;

	@SerializedName("created_at")
    private String createdAt;

    @SerializedName("credit")
    private int credit;

    @SerializedName("msg")
    private String message;

    @SerializedName("m_type")
    private String mType;

    private long mTotalPoints = 0;

    public PointDetails() {
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
