package com.melreLia.monitor.cardmonitoring;

import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.launch;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.menu;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.png;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;

import controllerserver.ControllerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CardEventTest {

    /**
     * Holds the source PNGs that IMAGE lines point to; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ControllerServer server;
    private CardMonitorActivity a;

    @Before
    public void connect() throws Exception {
        server = CardConnectionTest.startServer();
        a = launch();
        assertEquals(a.getString(R.string.ConnectedToServer), CardConnectionTest.connect(a, "127.0.0.1", R.string.ConnectedToServer));
        assertTrue(ServiceHost.waitFor(2000, server::hasClient));
    }

    @After
    public void tearDown() {
        ServiceHost.reset();
        server.stop();
    }

    private void push(String line, int viewId, String expected) {
        server.push(line);
        // The line is the assertion message, so a failure names the line that did not show.
        assertTrue(line, ServiceHost.waitFor(3000, () -> text(a, viewId).equals(expected)));
    }

    private int photoWidth() {
        // The bitmap width in the first photo view tells a pushed 3-pixel image apart from the
        // 96-pixel default.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.cardNoPhotoIV1)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void layout1ShowsEventsAndPhotos() throws Exception {
        a.onBackPressed(); // back to Layout1
        push("Main Door|P1|x|x|0012345|x|x|John Tan|SBA1234A|0|VA|Valid Entry Access|1|2|1700000000",
                R.id.cardNoTextView, "0012345");
        // Field 15 holds epoch seconds and is shown as dd/MM/yyyy HH:mm:ss.
        assertEquals("14/11/2023 22:13:20", text(a, R.id.datetimeTextView));
        assertEquals("Valid Entry Access", text(a, R.id.transactionTextView));
        assertEquals("John Tan", text(a, R.id.nameTextView));
        assertEquals("Main Door", text(a, R.id.doorTextView));
        assertEquals("SBA1234A", text(a, R.id.carPlateTextView));
        // Field 10 is 0 here, and the expiry shows as a dash.
        assertEquals("-", text(a, R.id.expiryDateTextView));
        assertEquals("", text(a, R.id.lblRemark));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imgCardExpired).getVisibility());

        push("Side Door|P1|x|x|0099999|x|x|Ann Lee|-|1600000000|CE|Card Expired|1|2|1700000060|Renew at office",
                R.id.cardNoTextView, "0099999");
        // The expected text is built with the same pattern from the epoch seconds times 1000, so
        // it follows the default time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(1600000000000L)),
                text(a, R.id.expiryDateTextView));
        // An expired card's date is drawn in red.
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.expiryDateTextView)).getCurrentTextColor());
        assertEquals("Renew at office", text(a, R.id.lblRemark));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgCardExpired).getVisibility());

        // Ignored: under 15 fields, a bad number. The photo after them shows they were read.
        server.push("Door|P1|x|x|0011111|x|x|Bad|-|0|VA|Valid Entry Access|1|2");
        server.push("Door|P1|x|x|0022222|x|x|Bad|-|0|VA|Valid Entry Access|1|2|noon");
        File photo = png(tmp.newFile("src.png"));
        // IMAGE, then the file name, then the source path; the file must appear under that name in
        // the app's files directory.
        server.push("IMAGE|0099999.png|" + photo.getPath());
        assertTrue(ServiceHost.waitFor(3000, () -> photoWidth() == 3));
        assertTrue(new File(a.getFilesDir(), "0099999.png").exists());
        // Still the last good line's card number, so neither bad line changed the screen.
        assertEquals("0099999", text(a, R.id.cardNoTextView));

        // Sent straight to the image receiver with a file that does not exist.
        a.sendBroadcast(new Intent("sbox_response_image").putExtra("response_image", "missing.png"));
        ServiceHost.idleFor(100);
        assertEquals(96, photoWidth()); // user_image
    }

    @Test
    public void layout2ShowsItsFields() throws Exception {
        // Switches to Layout2 before any line is pushed.
        menu(a, R.id.btnLayout2);
        // Seven fields; the expiry arrives as ready text and is shown unchanged.
        push("VA|0055555|Mary Ong|SGX88|31/12/2030|img|x", R.id.cardNoTextView, "0055555");
        assertEquals("Mary Ong", text(a, R.id.nameTextView));
        assertEquals("SGX88", text(a, R.id.carPlateTextView));
        assertEquals("31/12/2030", text(a, R.id.expiryDateTextView));
        File photo = png(tmp.newFile("src.png"));
        server.push("IMAGE|0055555.png|" + photo.getPath());
        assertTrue(ServiceHost.waitFor(3000, () -> photoWidth() == 3));
    }
}
