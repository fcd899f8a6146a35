/*
 * Base AsyncTask that holds a b_2 source and an optional completion callback. Callers register the
 * callback with a(listener) and then launch the task with a(executor). After the background step,
 * onPostExecute passes the String result to a(String), which reports the finished task to the
 * callback.
 */
package com.iab.omid.library.inmarket.walking.a;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class b extends AsyncTask {
    protected final b_2 d;
    private a a_4;

    public interface a {
        void a(b task);
    }

    public interface b_2 {
        JSONObject b();

        void a(JSONObject json);
    }

    public b(b_2 source) {
        this.d = source;
    }

    public void a(a listener) {
        this.a_4 = listener;
    }

    protected void a(String result) {
        if (this.a_4 != null) {
            this.a_4.a(this);
        }
    }

    public void a(ThreadPoolExecutor executor) {
        executeOnExecutor(executor, new Object[0]);
    }

    /**
     * The cast means a subclass's doInBackground must return a String or null, or the main thread
     * gets a ClassCastException.
     */
    @Override
    protected void onPostExecute(Object result) {
        a((String) result);
    }
}
