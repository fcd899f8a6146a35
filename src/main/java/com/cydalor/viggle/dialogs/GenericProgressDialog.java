package com.cydalor.viggle.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cydalor.viggle.R;

/**
 * An indeterminate "loading" spinner shown while a request runs.
 */
public class GenericProgressDialog extends DialogFragment {

	public static GenericProgressDialog newInstance() {
		return new GenericProgressDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.loading));
		return dialog;
	}

	/**
	 * Does nothing when the dialog was never shown, so callers may dismiss it unconditionally.
	 */
	@Override
	public void dismiss() {
		if (getFragmentManager() != null) {
			super.dismiss();
		}
	}
}
