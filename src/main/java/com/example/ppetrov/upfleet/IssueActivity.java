/*
 * Collects a fleet issue report made of a title, a description and one or more camera photos, then
 * stores it locally for later upload. onActivityResult adds each photo from the path kept in
 * Utills.pictureImagePath, and CustomAdapter shows them from ItemModelList. Tapping a photo offers
 * to delete both the file and its entry. onCameraPressed and onRequestPermissionsResult chain the
 * camera permission (code 5) and the storage permission (code 4) before starting the camera.
 * onSendIssuePressed writes one record per photo through DBHelper, the kind of record
 * NetworkStateChecker reads back with getAllFleetIssues and uploads.
 */
package com.example.ppetrov.upfleet;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.ppetrov.upfleet.models.FLEET_ISSUE;
import com.example.ppetrov.upfleet.models.Model;

import java.io.File;
import java.util.ArrayList;

public class IssueActivity extends AppCompatActivity {

    Button btn_take_photo,btn_send_issue;
    ListView issue_photos;
    /**
     * Backs the list view, with each Model holding one photo file path. The adapter must be
     * notified after every change to it.
     */
    ArrayList<Model> ItemModelList;
    CustomAdapter customAdapter;
    EditText et_title,et_description;
    DBHelper db;

    /**
     * onActivityResult accepts a photo only when the result carries this request code.
     */
    static final int REQUEST_TAKE_PHOTO = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);

        db = new DBHelper(getApplicationContext());

        btn_take_photo = findViewById(R.id.btn_take_photo);
        btn_send_issue = findViewById(R.id.btn_send_issue);
        issue_photos = findViewById(R.id.issue_photos);
        et_title = findViewById(R.id.et_title);
        et_description = findViewById(R.id.et_desc);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Adding HOME button to Navigation Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ItemModelList = new ArrayList<>();
        customAdapter = new CustomAdapter(getApplicationContext(),ItemModelList);
        issue_photos.setAdapter(customAdapter);

        issue_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(IssueActivity.this);
                alertBuilder.setMessage("Искате ли да изтриете тази снимка !");
                alertBuilder.setCancelable(true);

                alertBuilder.setPositiveButton(
                        "Да",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The photo file is deleted first, while the entry's path is still
                                // reachable. Then the entry is removed and the list redrawn.
                                File photoFile = new File(ItemModelList.get(position).getImageUri());
                                photoFile.delete();
                                ItemModelList.remove(position);
                                customAdapter.notifyDataSetChanged();
                            }
                        });

                alertBuilder.setNegativeButton("Не",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
            }
        });

    }

    public void onSendIssuePressed(View view) {
        // Both text fields must be non-empty, and then at least one photo is required. Otherwise a
        // toast is shown and nothing is stored.
        if( et_title.getText().toString().equals("") || et_description.getText().toString().equals("") ){
            Toast.makeText(this,"Моля попълнете всички полета !",Toast.LENGTH_SHORT).show();
        } else {

            if( ItemModelList.size() == 0 ){
                Toast.makeText(this,"Моля снимайте съответния дефект !",Toast.LENGTH_SHORT).show();
                return;
            }

            SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            // Each photo becomes its own issue record with the same title and description, so two
            // photos give two records. The vehicle comes from the "vehicle" preference (-1 when
            // unset) and the user from Utills.loggedUserId, which MainActivity sets at login.
            for( Model model:ItemModelList ){
                FLEET_ISSUE fleet_ISSUE = new FLEET_ISSUE(
                        et_title.getText().toString(),
                        et_description.getText().toString(),
                        model.getImageUri(),
                        mSharedPreferences.getInt("vehicle",-1),
                        Utills.loggedUserId
                );
                db.createFleetIssue(fleet_ISSUE);

            }

            // The success toast appears once the records are stored locally; nothing is sent over
            // the network from here.
            Toast.makeText(this,"Данните са изпратени успешно !",Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    /**
     * Checks camera permission first (request code 5), then storage (code 4). Each missing one
     * triggers a request and returns, and onRequestPermissionsResult resumes the chain from there.
     */
    public void onCameraPressed(View view) {
        // Permissions
        int PermissionNum = 5;
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionNum);
            return;
        }

        PermissionNum = 4;
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionNum);
            return;
        }

        Utills.dispatchTakePictureIntent(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // If code 5 is granted, the flow moves on to the storage check; if code 4 is granted, the
        // camera opens. A denial or cancellation stops the flow without any message.
        switch (requestCode) {
            case 5: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    int PermissionNum = 4;
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionNum);
                        return;
                    }

                    Utills.dispatchTakePictureIntent(this);
                }
                break;
            }
            case 4: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utills.dispatchTakePictureIntent(this);
                }
                break;
            }

        }
    }

        @Override
        public boolean onOptionsItemSelected(MenuItem item){
        // The Up arrow finishes the activity, and super is still called for every item.
        switch (item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The body is empty and does not call super, so the back key does nothing here. Only the Up
     * arrow or a successful send closes this screen.
     */
    @Override
    public void onBackPressed() {


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MTK","Photo Taken");
        // Cancelled captures and other request codes are ignored, so only a confirmed photo is
        // added.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            Model model = new Model();
            // The new entry takes whatever path Utills.pictureImagePath holds at this moment.
            model.setImageUri(Utills.pictureImagePath);
            ItemModelList.add(model);
            customAdapter.notifyDataSetChanged();
        }
    }
}
