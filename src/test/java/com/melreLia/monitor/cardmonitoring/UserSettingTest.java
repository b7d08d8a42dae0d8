/*
 * Tests the settings screen reached from CardMonitorActivity's drawer and the user table behind
 * it, using the helpers from CardMonitorActivityTest. The save test fills in the form, answers the
 * logo picker with a registered picture, saves, and checks the single stored row and the title
 * bar. The delete test works on UserdataDBHelper directly. TemporaryFolder holds the source PNG,
 * while the copied logo lands in the app's external pictures directory.
 */
package com.melreLia.monitor.cardmonitoring;

import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.launch;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.menu;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.png;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.shown;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.storeUser;
import static com.melreLia.monitor.cardmonitoring.CardMonitorActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.melreLia.monitor.R;
import com.melreLia.monitor.ServiceHost;
import com.melreLia.monitor.database.UserdataDBHelper;
import com.melreLia.monitor.database.model.User;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ServiceHost.reset();
    }

    @Test
    public void saveReplacesRecordAndTitleShowsIt() throws Exception {
        // Starts from one stored row with logo "false" and empty fields, so the form opens
        // prefilled with "Old Co".
        storeUser("Old Co", "false", "", "", "");
        CardMonitorActivity a = launch();
        menu(a, R.id.btnCardNavSetting);
        assertEquals("Old Co", text(a, R.id.txtCompany));

        ((EditText) a.findViewById(R.id.txtCompany)).setText("New Co");
        ((EditText) a.findViewById(R.id.txtSupplier)).setText("Supplier B");
        ((EditText) a.findViewById(R.id.txtDoor)).setText("Gate 9");
        ((EditText) a.findViewById(R.id.txtNotice)).setText("Hello");

        // Logo: the picture the user picks.
        a.findViewById(R.id.btnLogo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        byte[] picture = Files.readAllBytes(png(tmp.newFile("p.png")).toPath());
        Uri uri = Uri.parse("content://media/picked/1");
        // Registering the bytes under the URI lets the activity open the picked picture through
        // its content resolver. The copy in CompanyLogo.jpg must then match the source byte for
        // byte.
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        File logo = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CompanyLogo.jpg");
        assertArrayEquals(picture, Files.readAllBytes(logo.toPath()));

        a.findViewById(R.id.btnSave).performClick();
        // Saving returns to Layout1. Exactly one row must remain, so a save replaces the old
        // record instead of adding a second one. The e-mail from storeUser is kept, and logo turns
        // "true" once a picture has been picked.
        assertTrue(shown(a) instanceof Layout1Fragment);
        List<User> users = new UserdataDBHelper().getUser();
        assertEquals(1, users.size());
        User u = users.get(0);
        assertEquals("New Co|info@example.com|true|Supplier B|Gate 9|Hello", u.getCompany() + "|" + u.getEmail()
                + "|" + u.getLogo() + "|" + u.getSupplier() + "|" + u.getDoor() + "|" + u.getNotice());
        assertEquals("New Co", text(a, R.id.lblTitle));
        assertEquals("Gate 9", text(a, R.id.lblTitleDescription));
        assertEquals("Supplier B", text(a, R.id.lblSupplierContent));
    }

    @Test
    public void deleteRemovesOnlyTheGivenUsersRecord() {
        storeUser("Acme Ltd", "false", "", "", "");
        storeUser("Other Co", "false", "", "", "");
        // get(0) is the Acme Ltd row here. Only that row may be removed, and Other Co must stay.
        UserdataDBHelper.delete(new UserdataDBHelper().getUser().get(0));
        List<User> users = new UserdataDBHelper().getUser();
        assertEquals(1, users.size());
        assertEquals("Other Co", users.get(0).getCompany());
    }
}
