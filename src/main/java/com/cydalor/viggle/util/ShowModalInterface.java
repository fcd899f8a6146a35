/*
 * Contract for showing and hiding a modal, one method each.
 */
package com.cydalor.viggle.util;

public interface ShowModalInterface {
	public void showModal();
	public void hideModal();
}
