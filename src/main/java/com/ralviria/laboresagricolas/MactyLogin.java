/*
 * Login screen that keeps the entered credentials on the shared AppConfig instance and hands the
 * stored user to LoginController.fetchUser. If the stored user has the remember flag, the fields
 * are pre-filled from AppConfig and fetchUser runs immediately. Otherwise the login button runs it
 * after both fields pass validation. On creation it asks for storage and location permissions one
 * at a time, and a link opens the user creation screen.
 */
package com.ralviria.laboresagricolas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.laboresagricolas.controller.LoginController;
import com.ralviria.laboresagricolas.model.AppSettings;
import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

public class MactyLogin extends AppCompatActivity {

    AppUtils dialogHelper = new AppUtils();
    /**
     * A singleton, so the user name and password written here are visible to every other class
     * that calls getInstance.
     */
    AppConfig credentials = AppConfig.getInstance();

    Intent intent;

    /**
     * Starts as an empty AppSettings from initHelpers and is replaced by loadUser in
     * bindListeners. attemptLogin passes it to fetchUser.
     */
    AppSettings savedUser;

    LoginController userStore;

    private void bindListeners(){

        ((Button) findViewById(R.id.btnIngreso)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptLogin();
            }
        });

        ((TextView) findViewById(R.id.lblCrearUsuario)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCreateUser();
            }
        });

        // userStore must already exist, which is why initHelpers runs before bindListeners in
        // onCreate.
        savedUser = userStore.loadUser();
        if(savedUser.isRemember()){
            ((EditText)findViewById(R.id.txtEmpleado)).setText(credentials.getUserName());
            ((EditText)findViewById(R.id.txtContraseña)).setText(credentials.getPassword());
            // Runs as soon as the screen is created, without a tap, using the credentials already
            // held by AppConfig.
            userStore.fetchUser(savedUser);
        }

    }

    private void attemptLogin(){

        if(validateInputs()){
            // The credentials are written only after both fields pass validation.
            credentials.setUserName(((EditText)findViewById(R.id.txtEmpleado)).getText().toString());
            credentials.setPassword(((EditText)findViewById(R.id.txtContraseña)).getText().toString());
            userStore.fetchUser(savedUser);
        }
    }

    private void initHelpers(){
        ((TextView)findViewById(R.id.lblVersion)).setText(dialogHelper.getAppVersion(this));
        savedUser = new AppSettings();
        userStore = new LoginController(this);
    }


    // region [Button Events]
    private void openCreateUser(){
        intent = new Intent().setClass(this, MactyUsuario.class);
        // The "crear" flag is sent as the string "1". finish removes the login screen from the
        // back stack.
        intent.putExtra("crear","1");
        startActivity(intent);
        finish();
    }
    // endregion

    // region [Overriden Methods]
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Inicio");
        getSupportActionBar().hide();
        initHelpers();
        bindListeners();
        requestPermissions();
    }

    /**
     * Storage uses code 2 and location code 1. One request at a time: location is asked only once
     * storage is not being asked, and a grant in onRequestPermissionsResult runs this again.
     */
    private void requestPermissions(){

        int storagePermit = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermit = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
        ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
// If the permission is not granted, request it.

        if(storagePermit != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale
                (this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
        else if(locationPermit != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale
                (this, Manifest.permission.ACCESS_FINE_LOCATION)){
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each grant re-runs requestPermissions to ask for the next missing permission. For
        // example, a storage grant leads to the location request, and a location grant ends with
        // nothing left to ask. A denial shows a toast instead.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();

                } else {
                    dialogHelper.showToast("Permiso Localizacon es requerido",this);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();

                } else {
                    dialogHelper.showToast("Permiso de manejo de archivos es requerido",this);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();

                } else {
                    dialogHelper.showToast("Permiso de Camara es requerido",this);
                }
                break;
            }
        }
    }

    // endregion

    // region [Validation]
    private boolean validateInputs(){
        boolean valid = true;
        // validateRequired returning true marks the field as failing. The password is checked only
        // when the employee field passes, so a tap flags at most one field.
        if (dialogHelper.validateRequired((EditText)findViewById(R.id.txtEmpleado)))
            valid = false;
        else if(dialogHelper.validateRequired((EditText)findViewById(R.id.txtContraseña))) valid = false;
        return valid;
    }
    // endregion

}
