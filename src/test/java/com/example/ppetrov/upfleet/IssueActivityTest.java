/*
 * Tests IssueActivity, where a driver photographs a defect and reports it: the permission chain
 * before the camera opens, removing a photo from the list, and the checks and storage done on
 * sending. setUp stores vehicle 2 and user 7 before building the activity, and every stored issue
 * must carry those ids. Fleet.cameraReturns completes each camera round trip and returns the
 * output Uri the activity handed over.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.ppetrov.upfleet.models.FLEET_ISSUE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IssueActivityTest {
    /**
     * Both are shared by the tests and are rebuilt in setUp for each test.
     */
    IssueActivity activity;
    ListView photos;

    @Before
    public void setUp() throws Exception {
        Fleet.start();
        Fleet.prefs().edit().putInt("vehicle", 2).commit();
        Utills.loggedUserId = 7;
        activity = Robolectric.buildActivity(IssueActivity.class).setup().get();
        photos = activity.findViewById(R.id.issue_photos);
    }

    @Test
    public void cameraAsksForCameraThenStorageThenShootsThroughFileProvider() throws Exception {
        activity.findViewById(R.id.btn_take_photo).performClick();
        // With nothing granted, the first request uses code 5 for the camera.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(Fleet.app()).grantPermissions(Manifest.permission.CAMERA);
        // The grant goes into the shadow application before the callback, so a later permission
        // check sees it; the activity then asks for storage with code 4.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(Fleet.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Uri output = Fleet.cameraReturns(activity);

        // The camera receives a FileProvider content Uri under the app's authority rather than a
        // file Uri.
        assertEquals("eu.unionproject.OdooFleet.fileprovider", output.getAuthority());
        assertEquals(1, photos.getAdapter().getCount());

        // Tapping a photo asks for confirmation; the positive button removes it, and idling the
        // main looper lets the posted work run.
        photos.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, photos.getAdapter().getCount());
        // Removing the photo also deletes its file at Utills.pictureImagePath.
        assertFalse(new File(Utills.pictureImagePath).exists());
    }

    /**
     * Fills the title and description, presses send and returns whichever toast was shown last.
     */
    private String send(String title, String description) {
        ((EditText) activity.findViewById(R.id.et_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_desc)).setText(description);
        activity.findViewById(R.id.btn_send_issue).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sendingStoresOneIssuePerPhotoOnlyWhenComplete() throws Exception {
        // Both permissions are granted up front, so each camera click shoots without the request
        // chain.
        shadowOf(Fleet.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBHelper db = new DBHelper(Fleet.app());

        // Empty fields are refused before the photo check, and none of the three refusals stores
        // an issue.
        assertEquals("Моля попълнете всички полета !", send("", "Дясно огледало"));
        assertEquals("Моля попълнете всички полета !", send("Счупено огледало", ""));
        assertEquals("Моля снимайте съответния дефект !", send("Счупено огледало", "Дясно огледало"));
        assertTrue(db.getAllFleetIssues().isEmpty());

        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.btn_take_photo).performClick();
            Fleet.cameraReturns(activity);
        }
        assertEquals("Данните са изпратени успешно !", send("Счупено огледало", "Дясно огледало"));

        List<FLEET_ISSUE> issues = db.getAllFleetIssues();
        // One issue is stored per photo, so two shots give two rows with the same title.
        assertEquals(2, issues.size());
        for (FLEET_ISSUE issue : issues) {
            assertEquals("Счупено огледало", issue.getTitle());
            // Each row holds the value Utills.pictureImagePath has after both shots.
            assertEquals(Utills.pictureImagePath, issue.getImageUrl());
            assertEquals(2, issue.getVehicleId());
            assertEquals(7, issue.getUserId());
        }
        // A successful send closes the screen.
        assertTrue(activity.isFinishing());
    }
}
