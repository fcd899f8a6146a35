package com.cydalor.viggle.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread. A new toast replaces the one still on screen instead of queueing
 * behind it.
 */
public class ButteryToast {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static Toast currentToast;

	private ButteryToast() {
	}

	public static void show(final Context context, final CharSequence text, final int duration) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (currentToast != null) {
					currentToast.cancel();
				}
				currentToast = Toast.makeText(context.getApplicationContext(), text, duration);
				currentToast.show();
			}
		});
	}
}
