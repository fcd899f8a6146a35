/*
 * Abstract serializable base for the model classes; its toString prints every field of the
 * concrete object by reflection, one per line, unless a subclass overrides it.
 */
package com.cydalor.viggle.model;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public abstract class AModel implements Serializable {

    /* ********************************************************************************************
     * Overridden methods
     * ****************************************************************************************** */

    private static final long serialVersionUID = -1354364131162537890L;
    
    @Override
    public String toString() {
        // Reflection also reaches the subclass's fields.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

}
