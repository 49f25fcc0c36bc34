/*
 * Collects device and user details into a form and sends them to the server's senddebuginfo
 * endpoint. onCreate needs the phone state permission. Without it, the method returns before the
 * form and the send button are set up, and only the action bar's up arrow is active. The values
 * come from Build, the secure Android ID, the telephony service, Utills.loggedUserId and the
 * intent's userName extra. The send button posts the values captured in onCreate together with the
 * stored session id, so edits typed into the fields are not sent.
 */
package com.example.ppetrov.upfleet;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DebugActivity extends AppCompatActivity {

    Button btn_sendDebug;
    EditText uuid;
    EditText version;
    EditText manufacturer;
    EditText isVirtual;
    EditText serial;
    EditText userName;
    EditText model;
    EditText platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Without the phone state permission the form is left empty
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The SIM serial is only logged, together with the operator name, and is not part of the
        // data sent.
        String serialNumber = telephonyManager.getSimSerialNumber();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Log.d("SIMINFO", "onCreate: "+ serialNumber);
        Log.d("SIMINFO", "onCreate: "+ telephonyManager.getNetworkOperatorName());
        btn_sendDebug = findViewById(R.id.btn_sendDebug);

        // The name comes from the launching intent, so a missing userName extra leaves it null.
        final int id = Utills.loggedUserId;
        final String userNameS = this.getIntent().getStringExtra("userName");
        String modelS = Build.MODEL;
        Field[] fields = Build.VERSION_CODES.class.getFields();
        // The platform name is the name of the VERSION_CODES field whose value is SDK_INT.
        String platformName = "";
        // The platform name is the name of the static field whose value equals SDK_INT. For
        // SDK_INT 26, that field is O, so the platform shows O. If several fields share the value,
        // the last one in getFields order wins.
        for (Field field : fields) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) platformName = field.getName();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        String codename = platformName;
        String ANDROID_ID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String android_version_number = android.os.Build.VERSION.RELEASE;
        String manufacturerS = Build.MANUFACTURER;
        String operatorName = telephonyManager.getNetworkOperatorName();
        String serial = Build.SERIAL;

        userName = findViewById(R.id.et_user);
        userName.setText(userNameS);

        model = findViewById(R.id.et_model);
        model.setText(modelS);

        platform = findViewById(R.id.et_platform);
        platform.setText(codename);

        uuid = findViewById(R.id.et_uuid);
        uuid.setText(ANDROID_ID);


        version = findViewById(R.id.et_version);
        version.setText(android_version_number);

        manufacturer = findViewById(R.id.et_manufacturer);
        manufacturer.setText(manufacturerS);

        // The isVirtual field is filled with the network operator name.
        this.isVirtual = findViewById(R.id.et_isVirtual);
        this.isVirtual.setText(operatorName);

        this.serial = findViewById(R.id.et_serial);
        this.serial.setText(serial);

        btn_sendDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A result of "error" shows the failure toast. Any other result is parsed as JSON,
                // and only a status of "done" counts as sent.
                new HttpRequestAsync(result -> {
                    if (result.equals("error")) {
                        Toast.makeText(DebugActivity.this, "Информацията не може да бъде изпратена моля опитайте по-късно !", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject resultJ = new JSONObject(result);
                        String status = (String) resultJ.get("status");
                        if (status.equals("done")) {
                            Toast.makeText(DebugActivity.this, "Информацията е изпратена !", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DebugActivity.this, "Информацията не може да бъде изпратена моля опитайте по-късно !", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute("sendDebugInfo", ConnectionPath.Host + "odooclient/upfleet/senddebuginfo",prefs.getString("session_id", ""), String.valueOf(id), userNameS, modelS,
                        codename, ANDROID_ID, manufacturerS, operatorName, serial);
                // The screen closes at once without waiting for the reply. The callback still
                // shows its toast when the reply arrives.
                finish();
            }
        });


    }

    /**
     * The up arrow, enabled at the start of onCreate, finishes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty, so the back key does not close this screen. Leaving goes through the up arrow or
     * the send button.
     */
    @Override
    public void onBackPressed() {

    }

}
