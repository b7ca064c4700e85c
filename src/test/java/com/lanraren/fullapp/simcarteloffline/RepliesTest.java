/*
 * Feeds SMS_RECEIVED broadcasts built from SMS-DELIVER PDUs to the app and checks which screen
 * each reply opens. It also builds OSMMapActivity directly to check the map copy, the view
 * position, the layers and the handling of bad locations. Before each test the car's number is
 * saved and AsyncTask work is set to run at once on the calling thread, so any such work is done
 * by the time the looper goes idle.
 */
package com.lanraren.fullapp.simcarteloffline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Replies by SMS from the car, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class RepliesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void saveTheCarsNumber() {
        PhoneActivityTest.savePhones("Car", "09121234567");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** An SMS-DELIVER PDU as a phone receives it: no SMSC, the sender, and the text in UCS-2. */
    static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The plus is dropped from the digits and instead selects the type-of-address byte, so
        // "+989121234567" becomes twelve digits written with 0x91.
        String digits = sender.replace("+", "");
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length counts digits, not bytes: eleven digits write 11 here even though
        // they fill six bytes.
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        // An odd count is padded with F so the digits pair up; "09121234567" becomes
        // "09121234567F".
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            // Each pair is stored with the second digit in the high nibble: "09" is written as
            // 0x90, and the final "7F" as 0xF7.
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00});
        // UTF-16BE gives two bytes per character, so "Lock OK" becomes 14 bytes, and that byte
        // count is the length written before the body.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    private Intent receive(String sender, String text) {
        // The pdus extra is an array of byte arrays, one per message part; here a single part
        // carries the whole text.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu(sender, text)});
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next activity the receiver started, or null when the reply opened nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aMapsLinkFromTheSavedNumberOpensTheMapAtItsPoint() {
        // Sent from the international form of the saved 0912 number, yet it still counts as coming
        // from the saved number.
        Intent map = receive("+989121234567", "https://maps.google.com/?q=35.7,51.4&z=15");
        assertEquals(OSMMapActivity.class.getName(), map.getComponent().getClassName());
        // Only the latitude,longitude pair after q= is passed on; the z parameter is left off.
        assertEquals("35.7,51.4", map.getStringExtra("MapLocation"));

        // Text on a new line after the link is not taken into the location.
        map = receive("09121234567", "https://maps.google.com/?q=29.6,52.5\nSpeed 0");
        assertEquals("29.6,52.5", map.getStringExtra("MapLocation"));

        map = receive("09121234567", "https://maps.google.com/?q=32.6,51.6");
        assertEquals("32.6,51.6", map.getStringExtra("MapLocation"));

        // Latitude 95 is outside -90 to 90, so no map opens.
        assertNull(receive("09121234567", "https://maps.google.com/?q=95.0,51.4&z=15"));
    }

    @Test
    public void anyOtherTextFromTheSavedNumberIsShownOnTheMessageScreen() {
        Intent message = receive("+989121234567", "Lock OK");
        assertEquals(ResponseMessageActivity.class.getName(), message.getComponent().getClassName());
        ResponseMessageActivity screen = Robolectric.buildActivity(ResponseMessageActivity.class, message).setup().get();
        // contains rather than equals, so the screen may show more text around the reply.
        assertTrue(((TextView) screen.findViewById(R.id.txt_message)).getText().toString().contains("Lock OK"));
    }

    @Test
    public void aTextFromAnUnsavedNumberOpensNothing() {
        // A sender that is not saved opens neither screen, whether its text is a maps link or not.
        assertNull(receive("+989350000000", "https://maps.google.com/?q=35.7,51.4&z=15"));
        assertNull(receive("09350000000", "Lock OK"));
    }

    private ActivityController<OSMMapActivity> openMap(String location) {
        Intent intent = new Intent(app, OSMMapActivity.class).putExtra("MapLocation", location);
        ActivityController<OSMMapActivity> controller = Robolectric.buildActivity(OSMMapActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Layers layers(OSMMapActivity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getLayerManager().getLayers();
    }

    @Test
    public void theMapScreenCopiesTheMapOnceAndShowsThePointWithAMarker() throws Exception {
        // The map screen copies the iran.map asset to this path on external storage.
        File copy = new File(Environment.getExternalStorageDirectory(), "iran.map");
        ActivityController<OSMMapActivity> controller = openMap("35.7,51.4");
        byte[] asset;
        try (InputStream in = app.getAssets().open("iran.map")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));

        MapView mapView = controller.get().findViewById(R.id.map);
        // The map opens centred on the location it was given, at zoom 18, with zoom limits of 10
        // to 20.
        assertEquals(new LatLong(35.7, 51.4), mapView.getModel().mapViewPosition.getCenter());
        assertEquals(18, mapView.getModel().mapViewPosition.getZoomLevel());
        assertEquals(10, mapView.getMapZoomControls().getZoomLevelMin());
        assertEquals(20, mapView.getMapZoomControls().getZoomLevelMax());
        Layers layers = layers(controller.get());
        // There are two layers: first the tile renderer over the copied map file, then the marker
        // on top of it.
        assertEquals(2, layers.size());
        TileRendererLayer tiles = (TileRendererLayer) layers.get(0);
        assertTrue(tiles.getMapDataStore() instanceof MapFile);
        assertTrue(tiles.getMapDataStore().boundingBox().contains(new LatLong(35.7, 51.4)));
        assertEquals(new LatLong(35.7, 51.4), ((Marker) layers.get(1)).getLatLong());

        controller.pause().stop().destroy();
        // Destroying the activity has to stop the layer manager's thread; join waits up to 5
        // seconds for that to happen.
        mapView.getLayerManager().join(5000);
        assertFalse(mapView.getLayerManager().isAlive());

        // The copy's modification time is set to a known value. Reopening the map must leave that
        // time unchanged, showing that an existing copy is not written again.
        assertTrue(copy.setLastModified(1_000_000L));
        openMap("29.6,52.5");
        assertEquals(1_000_000L, copy.lastModified());
    }

    @Test
    public void anEmptyMalformedOrOutOfRangeLocationLeavesTheMapUnset() {
        for (String location : new String[]{"", "35.7", "north,east", "35.7,200"}) {
            // Each bad location (empty, a single number, non-numeric, or longitude 200) leaves no
            // layers, and the assertion message names which one failed.
            assertEquals(location, 0, layers(openMap(location).get()).size());
        }
        // The map file is not copied for any of these locations.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "iran.map").exists());
    }

    @Test
    public void whenTheMapCannotBeCopiedTheMapStaysUnset() throws Exception {
        // Storage that is a file, not a folder, takes no copy.
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
        // When the copy fails, the map gets no layers.
        assertEquals(0, layers(openMap("35.7,51.4").get()).size());
    }
}
