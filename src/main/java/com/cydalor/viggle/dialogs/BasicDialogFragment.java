package com.cydalor.viggle.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cydalor.viggle.R;

/**
 * A plain alert with an optional title, a message and an OK button. The optional listener hears
 * when the dialog is cancelled (cancel) and when it goes away (dismiss), not when a configuration
 * change only shows it again.
 */
public class BasicDialogFragment extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";

	private DialogInterface listener;

	public static BasicDialogFragment newInstance(String title, String message) {
		return newInstance(title, message, null);
	}

	public static BasicDialogFragment newInstance(String title, String message, DialogInterface listener) {
		BasicDialogFragment fragment = new BasicDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		fragment.setArguments(args);
		fragment.listener = listener;
		// Kept through a configuration change, so the alert shown again still has its listener.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString(ARG_MESSAGE))
				.setPositiveButton(R.string.ok, null);
		String title = getArguments().getString(ARG_TITLE);
		if (title != null) {
			builder.setTitle(title);
		}
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.cancel();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A configuration change takes down a dialog that is no longer this fragment's own; the one
		// shown again stays.
		if (dialog != getDialog()) {
			return;
		}
		super.onDismiss(dialog);
		if (listener != null) {
			listener.dismiss();
		}
	}
}
