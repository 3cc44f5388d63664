/*
 * Runs the home screen against a local HTTP server on port 8089 that logs each request body and
 * answers with whatever answer holds. The tests check what the grid shows and what lands in the
 * "AdJson" and "nextCallDate" preferences. Each call to cells() builds a new home, so a second
 * call shows whether the screen fetched again or used the cache.
 */
package com.example.pc2.mynameringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen's cross-promotion grid, with a server on the port R.string.ads_json names.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    static final String APPS = "{\"apps\":[{\"name\":\"Voice Alarm\",\"link\":\"https://example.com/alarm\"},{\"name\":\"Reader\",\"link\":\"https://example.com/reader\"}]}";
    HttpServer server;
    String answer = APPS;
    /**
     * Request bodies in arrival order; the list's size is the number of fetches.
     */
    final List<String> requests = new ArrayList<>();
    Preference preference;

    @Before
    public void setUp() throws Exception
    {
        Host.setUp();
        preference = new Preference(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes()));
            byte[] body = answer.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    int cells()
    {
        return Host.home().adsView.getAdapter().getCount();
    }

    @Test
    public void fetchedAppsShowInTheGridAndStayCachedForThreeDays()
    {
        // An afternoon fetch: its date must read back in the afternoon, not 12 hours early.
        TimeZone zone = TimeZone.getDefault();
        // Sets the zone so that local time now reads 14:xx: at 09:xx UTC it becomes GMT+5, and at
        // 20:xx UTC it becomes GMT-6.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - new Date().toInstant().atZone(java.time.ZoneOffset.UTC).getHour())));
        try
        {
            FirstActivity home = Host.home();
            assertEquals(List.of("appId=com.example.mynamering"), requests);
            assertEquals(2, home.adsView.getAdapter().getCount());
            Host.row(home.adsView, 1).performClick();
            assertEquals("https://example.com/reader", shadowOf(home).getNextStartedActivity().getDataString());
            assertEquals(APPS, preference.getString("AdJson"));
            long due = home.sdf.parse(preference.getString("nextCallDate")).getTime() - System.currentTimeMillis();
            // due is the stored date minus now, and it must be within a minute of three days.
            assertTrue(String.valueOf(due), Math.abs(due - 3 * 24 * 3600_000L) < 60_000);
        }
        catch (java.text.ParseException e)
        {
            throw new AssertionError(e);
        }
        finally
        {
            TimeZone.setDefault(zone);
        }

        // With the server gone, a new home still shows both apps and sends nothing, because the
        // cached answer serves it.
        server.stop(0);
        assertEquals(2, cells());
        assertEquals(1, requests.size());
    }

    @Test
    public void cacheIsFetchedAgainOnlyAfterItsDate()
    {
        preference.setString("AdJson", "{\"apps\":[{\"name\":\"Old\",\"link\":\"https://example.com/old\"}]}");
        // A date far in the future keeps the cached single app and makes no request.
        preference.setString("nextCallDate", "29990101 00:00:00");
        assertEquals(1, cells());
        assertTrue(requests.isEmpty());

        // Once the date has passed, the home fetches again and the server's two apps replace the
        // cached one.
        preference.setString("nextCallDate", "20000101 00:00:00");
        assertEquals(2, cells());
        assertEquals(1, requests.size());
    }

    @Test
    public void malformedCacheShowsNothingAndANonJsonAnswerIsNotStored()
    {
        preference.setString("AdJson", "not json");
        preference.setString("nextCallDate", "29990101 00:00:00");
        // A cache that is not JSON but is still within its date yields an empty grid without a
        // fetch.
        assertEquals(0, cells());

        preference.clearPrefrence();
        answer = "<html>busy</html>";
        assertEquals(0, cells());
        assertEquals(1, requests.size());
        // With no cache, the home fetches once, and the HTML answer leaves both keys unset.
        assertEquals(null, preference.getString("AdJson"));
        assertEquals(null, preference.getString("nextCallDate"));
    }
}
