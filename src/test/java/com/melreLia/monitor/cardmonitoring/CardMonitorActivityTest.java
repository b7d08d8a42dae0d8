/*
 * Drives CardMonitorActivity under Robolectric through its title bar, drawer popup menu, back
 * stack and broadcast receivers. The static helpers launch, text, shown, menu, png and storeUser
 * are also imported by UserSettingTest, so a change to them affects both files. launch returns a
 * fully set-up activity only after pumping ServiceHost. shown idles the main looper before it
 * looks up the fragment in R.id.Constraint_layout, so fragment transactions that were posted but
 * not yet run are applied first. ServiceHost.reset runs after every test.
 */
package com.melreLia.monitor.cardmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;
import com.melreLia.monitor.UserSettingFragment;
import com.melreLia.monitor.database.DbHelper;
import com.melreLia.monitor.database.DbManager;
import com.melreLia.monitor.database.UserdataDBHelper;
import com.melreLia.monitor.database.model.User;
import com.melreLia.monitor.services.ConnectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CardMonitorActivityTest {

    @After
    public void tearDown() {
        ServiceHost.reset();
    }

    static CardMonitorActivity launch() {
        CardMonitorActivity a = Robolectric.buildActivity(CardMonitorActivity.class).setup().get();
        // Pumped before returning, so a caller's assertions run only after ServiceHost has had its
        // turn on whatever the activity's setup started.
        ServiceHost.pump();
        return a;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Fragment shown(CardMonitorActivity a) {
        // Idling first applies fragment transactions queued on the main looper. Without it, the
        // lookup could still return the screen that was shown before the click.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.Constraint_layout);
    }

    /** Opens a screen from the drawer button's popup menu. */
    static Fragment menu(CardMonitorActivity a, int buttonId) {
        a.findViewById(R.id.btnDrawer).performClick();
        // The popup must be open before a menu button inside it can be clicked, and each button
        // must dismiss it. Both are asserted so that a stale popup fails here rather than in a
        // later step.
        assertTrue(a.popupWindow.isShowing());
        a.popupWindow.getContentView().findViewById(buttonId).performClick();
        assertFalse(a.popupWindow.isShowing());
        return shown(a);
    }

    /** A real 3x2 PNG. */
    static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a real PNG of width 3 and height 2 even when the file name ends in .jpg, so a
        // decoded bitmap with width 3 proves that this very file was read.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    static void storeUser(String company, String logo, String supplier, String door, String notice) {
        // Initialised on every call so the helper works before any activity has set up DbManager.
        // The e-mail is fixed, and UserSettingTest checks that it survives a save.
        DbManager.initializeInstance(new DbHelper(RuntimeEnvironment.getApplication()));
        User u = new User();
        u.setCompany(company);
        u.setEmail("info@example.com");
        u.setLogo(logo);
        u.setSupplier(supplier);
        u.setDoor(door);
        u.setNotice(notice);
        UserdataDBHelper.insert(u);
    }

    @Test
    public void titleBarFromStoredUserAndWithoutOne() throws Exception {
        CardMonitorActivity a = launch();
        // With no stored user, the title falls back to the app name and both the description and
        // the supplier rows are hidden.
        assertEquals(a.getString(R.string.app_name), text(a, R.id.lblTitle));
        assertEquals(View.GONE, a.findViewById(R.id.lblTitleDescription).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lySupplier).getVisibility());
        assertTrue(shown(a) instanceof Layout1Fragment);

        // The logo file is written before a user row with logo "true" is stored. The activity is
        // then launched again so the title bar is rebuilt from that row.
        png(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CompanyLogo.jpg"));
        storeUser("Acme Ltd", "true", "Fresh Foods", "Main Gate", "Welcome");
        a = launch();
        assertEquals("Acme Ltd", text(a, R.id.lblTitle));
        assertEquals("Main Gate", text(a, R.id.lblTitleDescription));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lblTitleDescription).getVisibility());
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) a.findViewById(R.id.imgTitle)).getDrawable();
        // Width 3 matches the PNG written above, which shows the logo was loaded from
        // CompanyLogo.jpg.
        assertEquals(3, logo.getBitmap().getWidth());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lySupplier).getVisibility());
        assertEquals("Fresh Foods", text(a, R.id.lblSupplierContent));
        // Only the start of the text is checked: the notice is followed by three spaces and
        // whatever else the board adds after it.
        assertTrue(text(a, R.id.noticeBoardTextView).startsWith("Welcome   "));
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        CardMonitorActivity a = launch();
        // Every pick goes through the drawer popup via menu. The settings screen must also receive
        // a nav_action argument of "card".
        assertTrue(menu(a, R.id.btnLayout2) instanceof Layout2Fragment);
        assertTrue(menu(a, R.id.btnLayout3) instanceof Layout3Fragment);
        assertTrue(menu(a, R.id.btnCardNavConnection) instanceof CardConnectionFragment);
        Fragment settings = menu(a, R.id.btnCardNavSetting);
        assertTrue(settings instanceof UserSettingFragment);
        assertEquals("card", settings.getArguments().getString("nav_action"));
        assertTrue(menu(a, R.id.btnLayout1) instanceof Layout1Fragment);

        // Back presses pop the stack in reverse order: first to the settings screen opened before
        // Layout1, then to the connection screen, which is recognised by its connectButton.
        a.onBackPressed();
        assertTrue(shown(a) instanceof UserSettingFragment);
        a.onBackPressed();
        assertNotNull(a.findViewById(R.id.connectButton));
    }

    @Test
    public void eventReceiversNeedTheAppsPermissionAndGoWithTheirScreens() {
        CardMonitorActivity a = launch();
        menu(a, R.id.btnLayout2);
        menu(a, R.id.btnLayout3);
        // Two back presses undo the two menu picks and return to Layout1.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(shown(a) instanceof Layout1Fragment);
        int receivers = 0;
        // Counts the still-registered receivers for either event action. Each of them must require
        // ConnectionService.EVENT_PERMISSION as its broadcast permission.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("sbox_response") || w.intentFilter.hasAction("sbox_response_image")) {
                assertEquals(ConnectionService.EVENT_PERMISSION, w.broadcastPermission);
                receivers++;
            }
        }
        assertEquals(2, receivers); // Layout1's own; Layout2's and Layout3's went with them
    }
}
