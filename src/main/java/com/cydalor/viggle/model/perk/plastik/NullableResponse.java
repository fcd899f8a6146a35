/*
 * Response type with no fields of its own, marked with the NullableData annotation.
 */
package com.cydalor.viggle.model.perk.plastik;

import com.jalsafen.request.annotation.NullableData;
import com.jalsafen.request.model.Data;

@NullableData
public class NullableResponse extends Data {

    private static final long serialVersionUID = 1L;
}
