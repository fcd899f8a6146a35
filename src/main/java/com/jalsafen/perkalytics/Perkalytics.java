/*
 * Sends analytics events as JSON POST requests. `init` stores an API key and a header value in
 * static fields shared by every later request. Each `event` call starts a low-priority background
 * thread that runs `postEvent`. `postEvent` picks the endpoint from the development flag, puts the
 * key in the query string, wraps the single event in an envelope and writes it as the request
 * body. Call `init` before `event`, because `postEvent` reads those fields only at send time.
 */
package com.jalsafen.perkalytics;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Perkalytics {


    /**
     * Appended as-is, without URL encoding, to the query string of every request.
     */
    private static String apikey = "";
    /**
     * Sent unchanged as the Device-Info request header.
     */
    private static String postHeader = "";
    /**
     * Selects the development endpoint when true, and is read only through `getDevlopmentMode`.
     */
    private static boolean isDev = false;

    /**
     * INIT THE APIKEY FIRST
     */
    public static void init(String apikey, String postHeader) {
        Perkalytics.apikey = apikey;
        Perkalytics.postHeader = postHeader;
    }

    /**
     * POST Method to publish the event to Perkalytics URL.
     */
    private static void postEvent(String _eventName, Map<String, Object> parameters) {

        // Declared outside the try so the finally block can close the writer and disconnect even
        // when building or sending fails.
        HttpURLConnection con = null;
        BufferedWriter writer = null;
        try {
            String eventsUrl = "";
            if (Perkalytics.getDevlopmentMode()) {
                eventsUrl = "http://analytics-dev.example/api/v1/events.json?api_key=" + apikey;
            } else {
                eventsUrl = "https://analytics.example/api/v1/events.json?api_key=" + apikey;
            }


            URL endpoint = new URL(eventsUrl);
            con = (HttpURLConnection) endpoint.openConnection();

            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Device-Info", postHeader);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // For example, event "play" with {"id":3} becomes
            // {"data":{"events":[{"name":"play","data":{"id":3},"_meta":{}}]}}.
            JSONObject jsonOBJMain = new JSONObject();
            JSONObject jsonOBJData = new JSONObject();
            JSONArray jsonArrayOBJEvents = new JSONArray();
            JSONObject jsonEventsData = new JSONObject();
            jsonEventsData.put("name", _eventName);
            JSONObject eventData = new JSONObject();
            // Null or empty parameters still produce an empty "data" object, so the key is never
            // omitted.
            if (parameters != null) {
                if (parameters.size() > 0) {
                    for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                        // A later duplicate key replaces an earlier one, and a value `JSONObject`
                        // rejects, such as NaN, throws and drops the whole event.
                        eventData.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            jsonEventsData.put("data", eventData);
            JSONObject jsonEventsMetaData = new JSONObject();
            jsonEventsData.put("_meta", jsonEventsMetaData);

            jsonArrayOBJEvents.put(jsonEventsData);

            jsonOBJData.put("events", jsonArrayOBJEvents);

            jsonOBJMain.put("data", jsonOBJData);

            writer.write(jsonOBJMain.toString());
            writer.flush();
            writer.close();
            os.close();
            con.connect();

            // `getResponseCode` is the call that waits for the server's reply, so the thread
            // blocks here until the response arrives.
            Log.w("Perkalytics", "statuscode->" + con.getResponseCode());

        } catch (Exception e) {
            // Any failure, network or JSON, is only printed, so the event is lost without retry.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    // Covers exceptions thrown before the writer was closed in the try block;
                    // closing it a second time after success does nothing.
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * EVENT TRACKING USING SEPERATE THREAD
     */

    public static void event(final String _eventName, final Map<String, Object> parameters) {

        // Network I/O has to stay off the main thread, and each call gets its own thread, so
        // events may arrive in any order.
        Runnable runnable = new Runnable() {
            public void run() {
                // Lowers the OS-level priority from inside the new thread, in addition to the Java
                // priority set before start.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
                Perkalytics.postEvent(_eventName, parameters);

            }
        };
        Thread thread = new Thread(runnable);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }


    private static boolean getDevlopmentMode() {
        return isDev;
    }


}
