/*
 * Creates and starts a Volley RequestQueue backed by a disk cache in the app's cache directory and
 * a BasicNetwork over an HTTP stack. Callers either pass their own stack or get one chosen by
 * platform level. Each call builds a new queue that is already running when it is returned.
 */
package com.sybenex.android.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

import java.io.File;

public class RequestQueueFactory {

    public static RequestQueue newRequestQueue(Context context) {
        // The cast picks the HttpStack overload, because a bare null would match both the
        // HttpStack and the Network versions.
        return newRequestQueue(context, (HttpStack) null);
    }


    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {


        Network network;
        if (stack == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                network = new BasicNetwork(new HurlStack());
            } else {
                // Older platforms use AndroidHttpClient with "<package>/<versionCode>" as user agent.
                String userAgent = "volley/0";
                // If the package lookup throws NameNotFoundException, the empty catch keeps the
                // "volley/0" agent.
                try {
                    String packageName = context.getPackageName();
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    userAgent = packageName + "/" + info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }

                network = new BasicNetwork(new HttpClientStack(AndroidHttpClient.newInstance(userAgent)));
            }
        } else {
            network = new BasicNetwork(stack);
        }


        return newRequestQueue(context, network);
    }

    private static RequestQueue newRequestQueue(Context context, Network network) {
        // Every queue built here uses the same ncmop_volley subdirectory as its cache location.
        File cacheDir = new File(context.getCacheDir(), "ncmop_volley");

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // start launches the queue's dispatcher threads, so requests the caller adds are processed
        // without further setup.
        queue.start();

        return queue;
    }

}
