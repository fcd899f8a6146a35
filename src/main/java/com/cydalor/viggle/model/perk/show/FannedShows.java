package com.cydalor.viggle.model.perk.show;

import com.jalsafen.request.model.Data;

/**
 * Model for fanned shows parsed from json response from perk.
 */
public class FannedShows extends Data {

    /**
     * Adds no fields; all content comes from Data.
     */
    private static final long serialVersionUID = 7072248454625506917L;

}
