package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Facebook sharing preferences parsed from the user_settings string of User. The flags are
 * primitive booleans, so a missing key or blank settings read as false. The setters change only
 * this object: User keeps the raw string, and the next getUserSettings call parses it again
 * without these changes.
 */
public class UserSettings extends AModel {
    private static final long serialVersionUID = 5723069153445059929L;

    @SerializedName("fb_post_checkins")
    boolean fbPostCheckins;

    @SerializedName("fb_post_rewards")
    boolean fbPostRewards;

    @SerializedName("fb_post_like")
    boolean fbPostLike;

    @SerializedName("fb_post_plans_to_watch")
    boolean fbPostPlansToWatch;

    public UserSettings() {
    }

    /**
     * @return the fbPostCheckins
     */
    public boolean getFbPostCheckins() {
        return fbPostCheckins;
    }

    /**
     * @param fbPostCheckins the fbPostCheckins to set
     */
    public void setFbPostCheckins(boolean fbPostCheckins) {
        this.fbPostCheckins = fbPostCheckins;
    }

    /**
     * @return the fbPostRewards
     */
    public boolean getFbPostRewards() {
        return fbPostRewards;
    }

    /**
     * @param fbPostRewards the fbPostRewards to set
     */
    public void setFbPostRewards(boolean fbPostRewards) {
        this.fbPostRewards = fbPostRewards;
    }

    /**
     * @return the fbPostLike
     */
    public boolean getFbPostLike() {
        return fbPostLike;
    }

    /**
     * @param fbPostLike the fbPostLike to set
     */
    public void setFbPostLike(boolean fbPostLike) {
        this.fbPostLike = fbPostLike;
    }

    /**
     * @return the fbPostPlansToWatch
     */
    public boolean getFbPostPlansToWatch() {
        return fbPostPlansToWatch;
    }

    /**
     * @param fbPostPlansToWatch the fbPostPlansToWatch to set
     */
    public void setFbPostPlansToWatch(boolean fbPostPlansToWatch) {
        this.fbPostPlansToWatch = fbPostPlansToWatch;
    }
}
