/*
 * Robolectric tests of the main screen's alternate ad. A local HTTP server is also set as the HTTP
 * proxy, so fetches of any host, such as ad.test or img.test, reach it. It answers /ad.png with a
 * 2x2 PNG, /gone with a 404 and every other path with the page text, and it counts each request.
 * Each test launches MainActivity and drains the main looper before reading the ad layout's
 * visibility.
 */
package com.app.backup2sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("backup2sd shared preferences", 0);
    HttpServer server;
    String page = "Today {ad.test/go:img.test/ad.png}";
    /**
     * volatile because the server's handler thread increments it while the test thread reads it.
     */
    volatile int requests;

    @Before
    public void serve() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back below for the proxy and the
        // ad data url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            String path = exchange.getRequestURI().getPath();
            // page is read at request time, so a test may change it before start().
            byte[] body = path.equals("/ad.png") ? png.toByteArray() : page.getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String port = "" + server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // Marking the app killer warning as shown keeps its dialog from opening on launch.
        prefs.edit().putBoolean("shown app killer warning", true)
                .putString("ad data url", "http://127.0.0.1:" + port + "/page").commit();
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main thread during launch, so the ad state is settled
        // before any check.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    int adVisibility(MainActivity main) {
        return main.findViewById(R.id.alt_ad_layout).getVisibility();
    }

    @Test
    public void failedInterstitialShowsAlternateAdThatOpensItsLinkAndCloses() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, adVisibility(main));
        assertEquals(2, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.alt_ad_imgview)).getDrawable()).getBitmap().getWidth());
        main.findViewById(R.id.alt_ad_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://ad.test/go", open.getDataString());
        main.findViewById(R.id.close_ad_button).performClick();
        assertEquals(View.GONE, adVisibility(main));
    }

    @Test
    public void pageWithoutPairOrNotFetchedShowsNoAd() {
        page = "No offers today";
        assertEquals(View.GONE, adVisibility(start()));
        // Turning /page into /gone makes the second launch get a 404.
        prefs.edit().putString("ad data url", prefs.getString("ad data url", "").replace("page", "gone")).commit();
        assertEquals(View.GONE, adVisibility(start()));
        // One request per launch, with no image fetch in either case.
        assertEquals(2, requests);
    }

    @Test
    public void noAdIsRequestedOnceRemoveAdsIsSet() {
        prefs.edit().putBoolean("remove_ads", true).commit();
        assertEquals(View.GONE, adVisibility(start()));
        // Zero requests: with remove_ads set, the ad page is never fetched.
        assertEquals(0, requests);
    }
}
