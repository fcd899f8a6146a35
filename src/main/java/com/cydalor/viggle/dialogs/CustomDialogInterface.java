/*
 * Declares one callback, onDismiss, taking no arguments and returning nothing.
 */
package com.cydalor.viggle.dialogs;

public interface CustomDialogInterface {
	public void onDismiss();
}
