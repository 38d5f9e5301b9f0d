/*
 * Signs the user in: the form is prefilled from a private SharedPreferences file, and the sign-in
 * button saves or clears those credentials, checks READ_PHONE_STATE and then calls callTest.
 * callTest builds the request bodies and starts AuthenticationTask. That task posts
 * AuthenticateUser, puts the returned key into a GetVehiclesByLogin request, and decodes each
 * reply into a Reason with handleResponse. On success the user key and vehicle data are stored as
 * preferences and MainActivity opens; otherwise the Reason's message is toasted. onPause cancels a
 * running task.
 */
package pk.com.zalroto.androidapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pk.com.zalroto.androidapp.Network.CustomHttpUrlConnection;
import pk.com.zalroto.androidapp.Network.CustomHttpUrlConnectionTest;
import pk.com.zalroto.androidapp.Network.MySingleton;
import pk.com.zalroto.androidapp.R;
import pk.com.zalroto.androidapp.Utility.CommonMethods;
import pk.com.zalroto.androidapp.Utility.Reason;

public class SignInActivity extends Activity {
    /**
     * Endpoint names are appended to this base, as in BASE_URL + "AuthenticateUser".
     */
    public static final String BASE_URL = "https://api.fleetapp.example/testmatrixservice/service.asmx/";
    /**
     * Results of the two calls, written on the task's background thread; reasonVehiclesByLogin is
     * preset to ERROR at the start of each run.
     */
    Reason reasonAuthUser;
    Reason reasonVehiclesByLogin;
    public String AUTH_USER_KEY = "";
    public CheckBox rememberLoginCheckBox;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    String username_text;
    String password_text;
    private AuthenticationTask authenticationTask;
    /**
     * Echoed back to onRequestPermissionsResult so it can tell this request apart.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in);
        Button signInButton = (Button)findViewById(R.id.button_signin);
        final EditText username = (EditText)findViewById(R.id.username);
        final EditText password = (EditText)findViewById(R.id.password);

        // Must run before recallSignUpEditTexts, which reads sharedPref, and before either
        // listener uses editor.
        intializeSharedPref();
        recallSignUpEditTexts(username, password);

        rememberLoginCheckBox = (CheckBox) findViewById(R.id.checkbox_staysigned);
        rememberLoginCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking wipes every key in the preferences file at once, not just the two
                // credential keys.
                if(!rememberLoginCheckBox.isChecked()){
                    editor.clear();
                    editor.commit();
                }

            }
        });



        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs before the empty-field check, so even a rejected empty form updates or
                // clears the stored values.
                rememberSignUp();
                username_text = username.getText().toString();
                password_text = password.getText().toString();



                // Both fields must be non-empty, and the message shown for empty input is the same
                // one used for wrong credentials.
                if(username_text.length() > 0 && password_text.length() > 0){
                    // callTest reads the device id, so the call waits until this permission is
                    // held; if it has to be requested, onRequestPermissionsResult resumes the
                    // flow.
                    if (ActivityCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED){
                        // Permission is not granted
                        ActivityCompat.shouldShowRequestPermissionRationale(SignInActivity.this,Manifest.permission.READ_PHONE_STATE);
                        ActivityCompat.requestPermissions(
                                SignInActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    }
                    else{
                        // Permission has already been granted
                        callTest();
                    }



                }else{
                    toast("The username or password you entered is incorrect.");//Cannot be empty data fields
                }


            }
        });
    }

    private void callTest() {
        String devId_ver = "HOLO";
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

        if(telephonyManager != null){
            // Example: device id "123" and software version "01" give "123_01". If either value is
            // null, or the telephony service is missing, "HOLO" is sent.
            if(telephonyManager.getDeviceId() != null && telephonyManager.getDeviceSoftwareVersion() != null){
                devId_ver = telephonyManager.getDeviceId() + "_" +telephonyManager.getDeviceSoftwareVersion();
            }else{
                devId_ver = "HOLO";
            }
        }

        try {
            JSONObject authUserParams = new JSONObject();

            try {
                authUserParams.put("UserName",username_text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            authUserParams.put("Password",password_text);
            authUserParams.put("DeviceInfo",devId_ver);
            // Left empty here, and the task adds UserKey to it only after authentication succeeds.
            JSONObject vehiclesParams = new JSONObject();

            // The argument order is the contract with doInBackground: [0] auth URL, [1] auth body,
            // [2] vehicles URL, [3] vehicles body.
            authenticationTask = (AuthenticationTask) new AuthenticationTask().execute(BASE_URL + "AuthenticateUser",authUserParams, BASE_URL + "GetVehiclesByLogin",vehiclesParams);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void intializeSharedPref(){
        // Reads and writes use the same file key, and MODE_PRIVATE limits the file to this app.
        sharedPref = this.getSharedPreferences(getResources().getString(R.string.sharedpref_filekey), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

    }

    public void recallSignUpEditTexts(EditText usernamePref, EditText passwordPref){
        usernamePref.setText(sharedPref.getString("UserName", ""));
        passwordPref.setText(sharedPref.getString("Password", ""));

        // A saved username means the box was ticked when it was stored, so the box is ticked
        // again.
        if(sharedPref.getString("UserName", "").length()>0){
            CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox_staysigned);
            checkBox.setChecked(true);
        }
    }

    public void rememberSignUp(){
        String usernamePref ="";
        String passwordPref = "";

        EditText editTextUsername = (EditText)findViewById(R.id.username);
        EditText editTextPassword = (EditText)findViewById(R.id.password);

        usernamePref = editTextUsername.getText().toString();
        passwordPref = editTextPassword.getText().toString();


        // commit writes synchronously, so the stored values are in place before the request
        // starts.
        if(rememberLoginCheckBox.isChecked()){
            editor.putString("UserName", usernamePref);
            editor.putString("Password", passwordPref);

            editor.commit();
        } else{
            editor.clear();
            editor.commit();
        }
    }

    @Override
    protected void onPause() {
        // cancel(true) may interrupt the background call, and after cancellation onCancelled hides
        // the progress dialog instead of onPostExecute running.
        if (authenticationTask != null ) { authenticationTask.cancel(true); }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /**
     * Its params are the four objects passed in callTest, and each return from doInBackground is a
     * Reason, which onPostExecute casts back.
     */
    private class AuthenticationTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            CommonMethods.showProgressDialog(SignInActivity.this);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            CommonMethods.hideProgressDialog();
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Checked first so that no request is made while offline.
            if (!isOnline()) {
                return Reason.NO_NETWORK;
            }

            try {
                //Volley code's method call
                volleyTest((String)params[0],(JSONObject)params[1]);

                String authUserJsonResponse = null;
                String vehiclesJsonResponse = null;

                // Lollipop and later use CustomHttpUrlConnectionTest and older versions use
                // CustomHttpUrlConnection; both take the URL and the JSON body and return the
                // response text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CustomHttpUrlConnectionTest httpConnection = new CustomHttpUrlConnectionTest();
                    authUserJsonResponse = httpConnection.getJSONFromUrl((String)params[0], (JSONObject)params[1]);
                }
                else {
                    CustomHttpUrlConnection httpConnection = new CustomHttpUrlConnection();
                    authUserJsonResponse = httpConnection.getJSONFromUrl((String) params[0], (JSONObject) params[1]);

                }

                // Preset so that a value from an earlier run does not remain when authentication
                // fails.
                reasonVehiclesByLogin = Reason.ERROR;
                // A response that is not JSON makes the JSONObject constructor throw, and that is
                // returned as JSON_EXCEPTION.
                reasonAuthUser = handleResponse(new JSONObject(authUserJsonResponse));


                switch (reasonAuthUser) {
                    case SUCCESS:
                        // params[3] is the empty object from callTest, and the key is added to it
                        // here, giving {"UserKey": key}.
                        JSONObject userJSONForGettingVehiclesList = (JSONObject)params[3];

                        userJSONForGettingVehiclesList.put("UserKey", reasonAuthUser.getData());

                        // The key is also kept in the "USER" preferences under USER_AUTH_KEY.
                        CommonMethods.setStringPreference(SignInActivity.this, "USER", "USER_AUTH_KEY",reasonAuthUser.getData());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CustomHttpUrlConnectionTest httpConnection = new CustomHttpUrlConnectionTest();
                            vehiclesJsonResponse = httpConnection.getJSONFromUrl((String)params[2], userJSONForGettingVehiclesList);
                        }
                        else {
                            CustomHttpUrlConnection httpConnection = new CustomHttpUrlConnection();
                            vehiclesJsonResponse = httpConnection.getJSONFromUrl((String) params[2], userJSONForGettingVehiclesList);

                        }

                        // The vehicles reply becomes the task's final result, and its Data string
                        // reaches onPostExecute.
                        reasonVehiclesByLogin = handleResponse(new JSONObject(vehiclesJsonResponse));

                        return reasonVehiclesByLogin;

                    // Any non-success authentication reason ends the task here without the second
                    // request.
                    default:
                        return reasonAuthUser;
                }



            } catch (IOException e) {
                e.printStackTrace();
                return Reason.IO_EXCEPTION;
            } catch (JSONException e) {
                e.printStackTrace();
                return Reason.JSON_EXCEPTION;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            Reason reason = (Reason)result;
            Intent intent;
            switch (reason) {
                case SUCCESS:
                    // The vehicles reply's raw Data string is stored unparsed under VEHICLES /
                    // VEHICLES_LIST.
                    CommonMethods.setStringPreference(SignInActivity.this, "VEHICLES", "VEHICLES_LIST",reason.getData());

                    // No extras are put on this intent, so MainActivity shows its vehicles list
                    // first.
                    intent = new Intent(SignInActivity.this, MainActivity.class);
                    startActivity(intent);

                    CommonMethods.hideProgressDialog();
                    break;
                default:
                    CommonMethods.hideProgressDialog();
                    toast(reason.getMessage());
                    break;
            }
        }
    }


    /**
     * Expects {"d": {"Data": "...", "Reason": n}}, where n is an ordinal: for example, Reason 2
     * selects the third declared constant. Only SUCCESS gets the Data string through putData, and
     * a missing key returns JSON_EXCEPTION.
     */
    private Reason handleResponse(JSONObject jsonObject) {
        String data;
        int reasonCode;
        Reason reason;

        try {
            jsonObject = jsonObject.getJSONObject("d");
            data = jsonObject.getString("Data");
            reasonCode = jsonObject.getInt("Reason");
            reason = Reason.values()[reasonCode];
            switch (reason) {
                case SUCCESS:
                    reason.putData(data);
                    break;
            }
            return reason;

        } catch (JSONException e) {
            e.printStackTrace();
            return Reason.JSON_EXCEPTION;
        }
    }

    private void toast(String msg){
        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_LONG);
        toast.show();
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Gson turns the flat JSON body into a String map for getParams, for example
     * {"UserName":"a","Password":"b","DeviceInfo":"HOLO"}. Because getBody is overridden to send
     * the JSON text, the request body is that JSON text, not this map.
     */
    private void volleyTest(String URL, final JSONObject jsonObject){
        Gson gson = new Gson();
        final Map<String,String> params = gson.fromJson(jsonObject.toString(),new TypeToken<HashMap<String, String>>(){}.getType());


        StringRequest stringRequest;

        stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Success","Success");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Fail","Fail");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type","application/json; charset=utf-8");
                // The byte length of the UTF-8 body, for example 50 for a 50-byte JSON string.
                headers.put("Content-Length",String.valueOf(getBody().length));
                headers.put("Content-Language","en-US");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return jsonObject.toString().getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // Hands the request to the queue from MySingleton and returns without waiting for the
        // reply.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_PHONE_STATE:{
                // If request is cancelled, the result arrays are empty
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    // Permission was granted.
                    Toast.makeText(SignInActivity.this, "Permission was granted!", Toast.LENGTH_SHORT).show();

                    // Resumes the sign-in the button click began, using the username_text and
                    // password_text stored then.
                    callTest();

                } else {
                    // Permission denied
                    Toast.makeText(SignInActivity.this, "Permission was denied!", Toast.LENGTH_SHORT).show();
                }


            }
            break;
        }

    }

}
