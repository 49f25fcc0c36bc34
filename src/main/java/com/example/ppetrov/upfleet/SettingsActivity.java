/*
 * Login screen that sends the entered user and password to the server's login path. On success it
 * stores the returned session id and opens MainActivity. Empty fields are caught before any
 * request, with a toast naming what is missing. Back is ignored, so the screen is left only by a
 * successful login or by the close button, which is made visible once an earlier login has
 * succeeded.
 */
package com.example.ppetrov.upfleet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    Button btn_send_config, config_btn_close;
    DBHelper db;
    EditText et_api_user, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Set to true by a successful login below; decides whether the close button is made
        // visible.
        boolean previouslyStarted = sharedPref.getBoolean(getString(R.string.pref_previously_started), false);
        btn_send_config = findViewById(R.id.btn_send_config);
        config_btn_close = findViewById(R.id.config_btn_close);
        db = new DBHelper(getApplicationContext());
        if(previouslyStarted){
            config_btn_close.setVisibility(View.VISIBLE);
        }


        et_api_user = findViewById(R.id.et_api_user);
        et_password = findViewById(R.id.et_password);


        btn_send_config.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = et_api_user.getText().toString();
                String password = et_password.getText().toString();

                // Both-empty is checked first, so the user sees one message naming both fields.
                if (username.equals("") && password.equals("")){
                    Toast.makeText(SettingsActivity.this,"Моля въведете потребител и парола !",Toast.LENGTH_SHORT).show();
                } else if (username.equals("")) {
                    Toast.makeText(SettingsActivity.this,"Моля въведете потребител !",Toast.LENGTH_SHORT).show();
                } else if (password.equals("")){
                    Toast.makeText(SettingsActivity.this,"Моля въведете парола !",Toast.LENGTH_SHORT).show();
                }else {
                    // The handler gets the reply as text. The literal "error", and any text that
                    // is neither a JSON object nor a JSON array, both get the same no-connection
                    // toast.
                    HttpRequestAsync asyncRequestGetPost = new HttpRequestAsync(new OnPostExecutedFinished(){
                        @Override
                        public void call(String response) throws JSONException {
                            if (response.equals("error")){
                                Toast.makeText(SettingsActivity.this,"Няма връзка със сървъра, моля опитайте по-късно !",Toast.LENGTH_SHORT).show();
                            }else if(isJSONValid(response)){
                                JSONObject obj = new JSONObject(response);
                                String status = (String) obj.get("status");
                                Log.d("ASD", "onClick: "+status);
                                // Only a success status saves a session; a status other than
                                // success or error is ignored without a message.
                                if (status.equals("success")){
                                    JSONObject object = (JSONObject) obj.get("data");
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // Marks the app as set up, stores the new session and resets
                                    // vehicle and driverId to -1, dropping any earlier choice.
                                    // commit writes synchronously, before MainActivity starts.
                                    editor.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
                                    editor.putString("session_id", (String) object.get("session_id"));
                                    editor.putInt("vehicle", -1);
                                    editor.putInt("driverId", -1);
                                    editor.commit();
                                    Intent I = new Intent(SettingsActivity.this, MainActivity.class);
                                    startActivity(I);
                                    // Finishing removes this screen, so back from MainActivity
                                    // does not return to the login.
                                    finish();
                                }else if (status.equals("error")){
                                    JSONObject error_obj = (JSONObject) obj.get("error");
                                    // Shows the server's error.message text as is.
                                    Toast.makeText(SettingsActivity.this,error_obj.getString("message"),Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(SettingsActivity.this,"Няма връзка със сървъра, моля опитайте по-късно !",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Arguments are a request kind, the full URL, then user and password; the
                    // request runs asynchronously and the handler above gets the reply.
                    asyncRequestGetPost.execute("login",ConnectionPath.Host + "odooclient/upfleet/login",username,password);
                }

            }
        });

        config_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * True when the text parses as a JSON object or, failing that, a JSON array; for example "{}"
     * and "[]" pass and "error" fails.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        //do nothing
    }
}
