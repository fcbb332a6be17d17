/*
 * Hands out one shared analytics sender. Its single worker thread posts each event as a JSON body,
 * one request at a time.
 */
package com.quatalor.core.analytics;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FillrAnalyticsServiceBuilder {
    /**
     * Created once when the class loads, and every build() call returns this instance, so all
     * callers share one queue.
     */
    private static final FillrAnalyticsService sService = new FillrAnalyticsService();

    public static FillrAnalyticsService build() {
        return sService;
    }

    /**
     * Posts each event as JSON, off the main thread and in the order sent, to the analytics server
     * that R.string.analytics_server_url names.
     */
    public static class FillrAnalyticsService {
        private final Executor mExecutor = Executors.newSingleThreadExecutor();

        public void sendEvent(Context context, AnalyticsEvent event) {
            // The URL and body are read here, on the caller's thread, so the queued task holds a
            // finished byte snapshot and no reference to the event or context.
            final String url = context.getString(R.string.analytics_server_url);
            final byte[] body = event.toJson().getBytes(StandardCharsets.UTF_8);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                        // The response body is never read; asking for the code completes the
                        // exchange before the connection is closed.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException e) {
                        // A failed post is only logged; the event is dropped, not retried.
                        Log.e("FillrAnalyticsService", "The analytics event was not sent", e);
                    }
                }
            });
        }
    }
}
