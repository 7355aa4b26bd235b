/*
 * Tests small Utils helpers: the countdown text, turning the gateway's UTC date strings into local
 * dates, and decoding Base64 images. One test changes the JVM default time zone, and it is
 * restored after every test.
 */
package com.sybenex.mplayer.common.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.sybenex.mplayer.model.ListPushsData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The zone is captured when the instance is built, so restoreZone can put back whatever was
     * the default before a test changed it; otherwise later tests would run on Seoul time.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    // The security code and SMS timers show whole seconds as mm:ss.
    @Test
    public void countdownShowsMinutesAndSeconds() {
        // 125999 / 1000 is 125 by integer division, which is 2 minutes and 5 seconds.
        assertEquals("02:05", Utils.toCountdownFormat(125999 / 1000));
        assertEquals("03:00", Utils.toCountdownFormat(180));
    }

    // The gateway's UTC dates: a push's accept time, and a device's registration day shown in the
    // device's time zone.
    @Test
    public void gatewayDatesAreUtc() {
        // Seoul is UTC+9 and has no daylight saving, so every expected local time is the UTC time
        // plus nine hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        ListPushsData.PushItem push = new Gson().fromJson("{\"AcceptDate\":\"2019-05-20 20:30:00\"}", ListPushsData.PushItem.class);
        // 1558384200000 ms is 2019-05-20 20:30:00 UTC, so the accept date is read as UTC and not
        // in the default zone.
        assertEquals(1558384200000L, push.getGameMessageData().getTimestamp());
        // 20:30 UTC plus nine hours passes midnight, so the local date is the next day.
        assertEquals("2019-05-21 05:30:00", Utils.getLocalDateString("2019-05-20 20:30:00"));
        assertEquals("2019.05.21", Utils.getSimpleFromFullDate(Utils.getLocalDateString("2019-05-20 20:30:00")));
    }

    // Character thumbnails come as Base64 images.
    @Test
    public void decodesBase64Thumbnail() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 PNG is encoded with the JDK's ImageIO. Because width and height differ, the
        // asserts also show the decode kept them apart.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Bitmap bitmap = Utils.getBitmapFromBase64(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }
}
