/*
 * Screen where photos are taken for each inspection category of one vehicle. onCreate loads the
 * vehicle's categories from DBHelper into CategoryModel rows shown by AdapterCategories. Each
 * camera result appends Utills.pictureImagePath to the category at Utills.selectedCategoryPosition
 * and checks again whether the save item may be enabled. Choosing the save item writes one
 * FLEET_IMAGE row per collected path and closes the screen. The system back key is ignored, so
 * only the home arrow or the save item closes it.
 */
package com.example.ppetrov.upfleet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.example.ppetrov.upfleet.models.CategoryModel;
import com.example.ppetrov.upfleet.models.FLEET_CATEGORY_VEHICLE;
import com.example.ppetrov.upfleet.models.FLEET_IMAGE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VehicleShtrackActivity extends AppCompatActivity {

    ListView lv_categories;
    private AdapterCategories customAdapter;
    private ArrayList<CategoryModel> ItemModelList;
    private int vehicleId;
    DBHelper db;
    private CheckBox ch_urgent;
    /**
     * Static so that showCheck can enable or disable it; it stays null until onCreateOptionsMenu
     * runs.
     */
    static MenuItem checkImages;
    /**
     * Utills.dispatchTakePictureIntent starts the camera with this request code, so
     * onActivityResult can recognise the photo result.
     */
    static final int REQUEST_TAKE_PHOTO = 1;

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_shtrack);
        // The result is set to RESULT_OK at the start, so the caller gets OK however the screen
        // closes.
        setResult(RESULT_OK);

        db = new DBHelper(getApplicationContext());
        lv_categories = findViewById(R.id.lv_category_images);


        String vehicleName = getIntent().getStringExtra("vehicleName");
        // Falls back to 0 when the extra is missing; that id is also the one saved with each
        // photo.
        int vehicleId = getIntent().getIntExtra("vehicleId", 0);
        setVehicleId(vehicleId);

        setTitle(vehicleName);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ItemModelList = new ArrayList<>();
        customAdapter = new AdapterCategories(VehicleShtrackActivity.this, getApplicationContext(), ItemModelList);
        lv_categories.setAdapter(customAdapter);

        // Rows keep the order in which DBHelper returns the categories, and
        // selectedCategoryPosition is an index into this order.
        for(FLEET_CATEGORY_VEHICLE fleet_category_vehicle : db.getAllFleetCategoriesByVehiceId(vehicleId)){
            CategoryModel categoryModel = new CategoryModel(fleet_category_vehicle.getCategoryId(), fleet_category_vehicle.getCategoryName(), fleet_category_vehicle.isRequired());

            ItemModelList.add(categoryModel);
            customAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Reacts only to a successful camera result, so a cancelled capture adds nothing.
     * selectedCategoryPosition must hold a valid row index here; at -1 the get throws
     * IndexOutOfBoundsException.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // add in Model paths
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            // get current photo
            ItemModelList.get(Utills.selectedCategoryPosition).getPaths().add(Utills.pictureImagePath);
            customAdapter.notifyDataSetChanged();

            showCheck(true);

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Инфлатваме изгледа, който прави item-овете да се появят на лентата с инструментите.
        getMenuInflater().inflate(R.menu.menu_shtracker, menu);

        checkImages = menu.findItem(R.id.check_images);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ch_urgent = findViewById(R.id.ch_urgent);

        int id = item.getItemId();
        String currentDateTimeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        // Runs on every option selection, including the home arrow.
        Utills.isUrgentPhoto = ch_urgent.isChecked();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.check_images) {
            // save all photos in database
            for (CategoryModel categoryModel : ItemModelList){
                for (int i =0; i<categoryModel.getPaths().size(); i++){
                    // Every row saved in one tap shares the same timestamp, user id and urgent
                    // flag; a category with no paths writes nothing.
                    FLEET_IMAGE fleet_image = new FLEET_IMAGE(
                            getVehicleId(),
                            categoryModel.getId(),
                            String.valueOf(categoryModel.getPaths().get(i)),
                            Utills.loggedUserId,
                            currentDateTimeString,
                            ch_urgent.isChecked()
                    );
                    db.createFleetImages(fleet_image);

                }
            }
            Toast.makeText(VehicleShtrackActivity.this, "Снимките са записани успешно !", Toast.LENGTH_SHORT).show();
           finish();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the save item only if every category passes. A category passes if it has at least
     * one photo, is not required, or urgent is checked while it has no photos. So with urgent
     * checked every category passes, and with no categories the item is disabled. The loop stops
     * at the first category that fails.
     */
    public void showCheck(boolean isForUrgent) {
        ch_urgent = findViewById(R.id.ch_urgent);
        boolean showCheckIcon = false;
        for (CategoryModel categoryModel : ItemModelList){
            if (ch_urgent.isChecked() && categoryModel.getPaths().size() == 0
                    || !categoryModel.isRequired()
                    || categoryModel.getPaths().size() != 0) {
                showCheckIcon = true;
            } else {
                // a required category still has no photo: the icon is disabled
                showCheckIcon = false;
                break;
            }
        }

        checkImages.setEnabled(showCheckIcon);
    }

    @Override
    public void onBackPressed() {
        // disable back button
    }
}
