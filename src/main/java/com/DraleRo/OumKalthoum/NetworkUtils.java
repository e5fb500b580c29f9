/*
 * Static network helpers: a HEAD-request reachability check, resolution of a relative URL against
 * a base, and a test of whether the active connection counts as metered. The first two report
 * failures by printing the exception and returning false or an empty string instead of throwing.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        // Null when no network is active; both callers check for it.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isUrlReachable(String str) {
        if (str != null) {
            if (str.length() > 0) {
                try {
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URI(str).toURL().openConnection();
                    try {
                        httpURLConnection.setRequestMethod("HEAD");
                        // Only an exact 200 counts; 204 or any other code gives false.
                        boolean z = httpURLConnection.getResponseCode() == 200;
                        httpURLConnection.disconnect();
                        return z;
                    } catch (Throwable th) {
                        // Disconnects on the failure path too, before the exception reaches the
                        // catches below.
                        httpURLConnection.disconnect();
                        throw th;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e2) {
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                } catch (IllegalArgumentException e4) {
                    e4.printStackTrace();
                }
            }
        }
        return false;
    }

    public static String resolveUrl(String url, String baseUrl) {
        String resolved;
        if (url == null) {
            return "";
        }
        // absolute network URLs are returned unchanged
        if (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5)) || url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6)) || url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))) {
            return url;
        }
        try {
            // A relative url is resolved against baseUrl: c.mp3 against a base ending in
            // /a/list.m3u gives .../a/c.mp3.
            URI uri = new URI(baseUrl).resolve(new URI(url));
            // A result that URLUtil rejects comes back as an empty string, the same as a null url.
            return (uri == null || !URLUtil.isValidUrl(uri.toString())) ? "" : uri.toString();
        } catch (URISyntaxException ex) {
            ex.printStackTrace();
            resolved = "";
        }
        return resolved;
    }

    // true when connected, except over a non-roaming Wi-Fi or Ethernet connection
    public static boolean isOnMeteredNetwork(Context context) {
        boolean z = true;
        NetworkInfo info = getActiveNetworkInfo2(context);
        // The first query decides the unmetered case; the second is fetched separately and only
        // checks the connection, so no active network gives false.
        if ((info == null || info.isRoaming() || !(info.getType() == 9 || info.getType() == 1)) ? false : true) {
            return false;
        }
        NetworkInfo info2 = getActiveNetworkInfo2(context);
        if (info2 == null || !info2.isConnected()) {
            z = false;
        }
        return z;
    }
}
