/*
 * Request object with no fields, so Gson writes it as an empty JSON object.
 */
package com.cydalor.viggle.model.perk.points;

import java.io.Serializable;

@SuppressWarnings("unused")
public class AwardProgressBarSegmentPointsRequest implements Serializable {

    private static final long serialVersionUID = -4709353545454596681L;

    public AwardProgressBarSegmentPointsRequest() {
    }
}
