/*
 * Tests the vehicle check flow. Tapping a vehicle in VehiclesActivity opens VehicleShtrackActivity
 * with that vehicle's photo categories. The static checkImages menu item is enabled once the
 * required category has a photo, or at once when the urgent box is checked. Saving writes one
 * FLEET_IMAGE row per photo with the vehicle, category, user, date and urgent flag. setUp seeds
 * two vehicles and two categories for vehicle 11.
 */
package com.example.ppetrov.upfleet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.ppetrov.upfleet.models.CategoryModel;
import com.example.ppetrov.upfleet.models.FLEET_CATEGORY_VEHICLE;
import com.example.ppetrov.upfleet.models.FLEET_IMAGE;
import com.example.ppetrov.upfleet.models.FLEET_VEHICLE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VehiclePhotosTest {
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        Fleet.start();
        // User 7 is the id expected on every saved image.
        Utills.loggedUserId = 7;
        db = new DBHelper(Fleet.app());
        db.createFleetVehicle(new FLEET_VEHICLE(11, "Камион MAN СВ1234АВ"));
        db.createFleetVehicle(new FLEET_VEHICLE(12, "Бус Ford СВ3456АВ"));
        // Category 21, built with true, is the one the check waits for, while category 22, built
        // with false, is optional.
        db.createFleetCategoryVehicle(new FLEET_CATEGORY_VEHICLE(21, 11, "Предна част *", true, 1));
        db.createFleetCategoryVehicle(new FLEET_CATEGORY_VEHICLE(22, 11, "Гуми", false, 2));
    }

    /**
     * Taps the first vehicle and builds the next screen from the intent VehiclesActivity really
     * started, so its extras are tested as sent.
     */
    private static VehicleShtrackActivity openTruck() {
        VehiclesActivity vehicles = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        ((ListView) vehicles.findViewById(R.id.lv_vehicles)).performItemClick(null, 0, 0);
        Intent started = shadowOf(vehicles).getNextStartedActivity();
        return Robolectric.buildActivity(VehicleShtrackActivity.class, started).setup().get();
    }

    private static ListAdapter categories(VehicleShtrackActivity activity) {
        return ((ListView) activity.findViewById(R.id.lv_category_images)).getAdapter();
    }

    /**
     * Takes a photo with the camera button of the category at position.
     */
    private static View shoot(VehicleShtrackActivity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.lv_category_images);
        // Clicks the camera button on a fresh row view; after the camera returns, a new view is
        // fetched so the added photo shows in it.
        list.getAdapter().getView(position, null, list).findViewById(R.id.btn_take_photo).performClick();
        Fleet.cameraReturns(activity);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tappedVehicleShowsItsCategories() {
        VehicleShtrackActivity activity = openTruck();

        assertEquals("Камион MAN СВ1234АВ", activity.getTitle().toString());
        assertEquals(2, categories(activity).getCount());
        assertEquals("Предна част *", ((CategoryModel) categories(activity).getItem(0)).getName());
        // The first listed vehicle is id 11.
        assertEquals(11, activity.getVehicleId());
    }

    @Test
    public void checkWaitsForRequiredPhotoThenSavesEveryPhoto() throws Exception {
        VehicleShtrackActivity activity = openTruck();
        // The check starts disabled because the required category has no photo.
        assertFalse(VehicleShtrackActivity.checkImages.isEnabled());

        View tyres = shoot(activity, 1);
        // The optional tyres row shows one thumbnail, yet the check stays off.
        assertEquals(1, ((LinearLayout) tyres.findViewById(R.id.l_images)).getChildCount());
        assertFalse(VehicleShtrackActivity.checkImages.isEnabled());

        shoot(activity, 0);
        assertTrue(VehicleShtrackActivity.checkImages.isEnabled());

        // Saving from the menu writes the rows and closes the screen.
        shadowOf(activity).clickMenuItem(R.id.check_images);
        List<FLEET_IMAGE> images = db.getAllFleetImages();
        assertEquals(2, images.size());
        assertEquals(11, images.get(0).getVehicle_id());
        // Images store categories 1 and 2, the last constructor argument of each category, and not
        // the row ids 21 and 22.
        assertEquals(1, images.get(0).getCategory_id());
        assertEquals(2, images.get(1).getCategory_id());
        assertEquals(7, images.get(1).getUser_id());
        assertFalse(images.get(1).isUrgent());
        // Each image gets a non-empty check date.
        assertFalse(images.get(1).getShtrackDate().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void urgentLetsTheCheckPassWithoutRequiredPhoto() throws Exception {
        VehicleShtrackActivity activity = openTruck();
        CheckBox urgent = activity.findViewById(R.id.ch_urgent);
        urgent.setChecked(true);

        shoot(activity, 1);
        // Each shot re-evaluates the check against the current urgent box: on while it is checked,
        // off after it is cleared, on again once it is rechecked.
        assertTrue(VehicleShtrackActivity.checkImages.isEnabled());
        urgent.setChecked(false);
        shoot(activity, 1);
        assertFalse(VehicleShtrackActivity.checkImages.isEnabled());
        urgent.setChecked(true);
        shoot(activity, 1);
        assertTrue(VehicleShtrackActivity.checkImages.isEnabled());

        shadowOf(activity).clickMenuItem(R.id.check_images);
        // With urgent checked at saving, the stored image is flagged urgent.
        assertTrue(db.getAllFleetImages().get(0).isUrgent());
    }
}
