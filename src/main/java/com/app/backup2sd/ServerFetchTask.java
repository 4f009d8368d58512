/*
 * Background task that picks an alternate ad. It loads a web page and takes the colon-separated
 * host list found after the first brace, up to the next one. It then chooses a random pair, stores
 * the first host as the activity's ad link and downloads the second as image bytes. Any failure is
 * printed to the stack trace and gives a null result.
 */
package com.app.backup2sd;

import android.os.AsyncTask;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ServerFetchTask extends AsyncTask {

    public ServerFetchTask(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    OkHttpClient client = new OkHttpClient();

    protected byte[] fetchBytes(String... urls) {

        byte[] bytes = null;

        String url = urls[0];

        Document doc = null;

        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            String rawText = doc.text();

            // the page text holds colon-separated host pairs between braces
            String[] braceParts = rawText.split("\\{|\\}");

            String[] adHosts = braceParts[1].split(":");

            if (adHosts.length > 1) {
                // Forces an even index so that random and random+1 form a pair. With 5 entries,
                // 5/2 gives 2 pairs, random is 0 or 1, doubled to 0 or 2, and random+1 is at most
                // 3, so a trailing odd entry is never chosen.
                int random = (int) (Math.random() * (adHosts.length / 2));

                random *= 2;
                activity.altAdLink = "http://" + adHosts[random];

                String imageUrl = "http://" + adHosts[random + 1];

                Request.Builder builder = new Request.Builder();
                builder.url(imageUrl);

                Request request = builder.build();

                // execute() blocks until the response arrives, which is allowed because fetchBytes
                // runs from doInBackground, off the main thread.
                Response response = client.newCall(request).execute();
                bytes = response.body().bytes();

            }
        } catch (Exception e) { e.printStackTrace(); }

        return bytes;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first parameter is used, as the page URL.
        return fetchBytes((String) params[0]);
    }
}
