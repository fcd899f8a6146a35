/*
 * Wraps an Android ProgressDialog so it can be shown, cancelled and shown again with a fixed
 * message and cancel setting.
 */
package com.cydalor.viggle.util;

import android.app.ProgressDialog;
import android.content.Context;

public class VProgressDialog
{
    private ProgressDialog pdl;
    private Context context;
    private String message;
    private boolean isCancellable;

    public VProgressDialog(Context context, String message, boolean isCancellable)
    {
        this.context = context;
        this.message = message;
        this.isCancellable = isCancellable;
    }

    /**
     * A non-null context replaces the stored one but is used only when a new dialog is built; an
     * existing dialog is reshown as it is.
     */
    public void show(Context context)
    {
        if (context != null)
        {
            this.context = context;
        }

        if (pdl == null)
        {
            pdl = ProgressDialog.show(this.context, null, message, true, isCancellable);
        }
        else
        {
            pdl.show();
        }
    }

    public void cancel()
    {
        if (pdl != null)
        {
            pdl.cancel();
            // Dropped so the next show builds a fresh dialog.
            pdl = null;
        }
    }
}
