/*
 * Wraps JSON text that ViggleVAppResponse's type adapter writes into its output as real JSON
 * rather than as a quoted string. There is no constructor or setter, so jsonString is set only by
 * code in this package. The adapter's read returns null, so Gson never fills one from input.
 */
package com.cydalor.viggle.model;

/**
 * Extends AModel, so it is Serializable and prints its text through the reflective toString.
 */
public class RawJson extends AModel {

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                       CONSTANTS                                            *
     *                                                                                            *
     * ****************************************************************************************** */

    private static final long serialVersionUID = -550139599121244993L;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                      MEMBER VARIABLES                                      *
     *                                                                                            *
     * ****************************************************************************************** */

    String jsonString;

    /* ****************************************************************************************** *
     *                                                                                            *
     *                                        GETTERS                                             *
     *                                                                                            *
     * ****************************************************************************************** */

    public String getRawJson() {
        // Returned unchecked; parsing and any error handling happen in the adapter's write method.
        return this.jsonString;
    }
}
