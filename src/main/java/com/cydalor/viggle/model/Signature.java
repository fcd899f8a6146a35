/*
 * Holds a frame number and a prints string mapped from JSON. Unlike the other models here it
 * extends no base class and has setters, so it can be built in code as well as read.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

public class Signature {

    @SerializedName("frame")
    Integer frame;

    @SerializedName("prints")
    String prints;

    public Signature() {
    }

    public Integer getFrame() {
        return frame;
    }

    public void setFrame(Integer frame) {
        this.frame = frame;
    }

    public String getPrints() {
        return prints;
    }

    public void setPrints(String prints) {
        this.prints = prints;
    }
}
