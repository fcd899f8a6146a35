/*
 * Callback that receives the index of the drop-down item the user picked.
 */
package com.cydalor.viggle;

public interface DropDownListener {

    public void onDropDownItemSelected(Integer position);
}
