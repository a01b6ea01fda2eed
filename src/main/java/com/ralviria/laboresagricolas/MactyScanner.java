/*
 * Runs a barcode capture screen on the journeyapps CaptureManager and DecoratedBarcodeView.
 * onCreate finds the views and hides the flashlight button on devices without a camera flash. It
 * then starts decoding from the launching intent, tints the viewfinder and wires the button.
 * Pause, resume, destroy and state saving are forwarded to the CaptureManager, which onCreate must
 * create first.
 */
package com.ralviria.laboresagricolas;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.Random;

/**
 * Barcode capture screen. onTorchOff() and onTorchOn() keep the flashlight button label in step with the torch.
 */
public class MactyScanner extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;
    private Button flashlightButton;
    private ViewfinderView viewfinder;

    private void setupFlashlightButton() {
        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is the only torch state kept here. It changes only in onTorchOff() and
                // onTorchOn(), so this branch follows whichever of those ran last.
                if (getString(R.string.turn_on_flashlight).equals(flashlightButton.getText())) {
                    // The torch callbacks then relabel the button to match.
                    barcodeView.setTorchOn();
                } else {
                    barcodeView.setTorchOff();
                }
            }
        });
    }

    private boolean hasFlashlight() {
        // FEATURE_CAMERA_FLASH reports whether the device has a camera flash; without one,
        // onCreate hides the button.
        return getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void changeMaskColor(View view) {
        Random rnd = new Random();
        // An alpha of 100 out of 255 keeps the mask partly see-through. Each colour channel is
        // drawn from 0 to 255, giving for example argb(100, 12, 200, 45).
        int color = Color.argb(100, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        viewfinder.setBackgroundColor(color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_scanner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTitle("Lectura de Codigo Barras");

        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        // Registering the listener before the button is wired lets onTorchOn and onTorchOff set
        // the label from the start.
        barcodeView.setTorchListener(this);
        flashlightButton = (Button)findViewById(R.id.switch_flashlight);
        viewfinder = (ViewfinderView)findViewById(R.id.zxing_viewfinder_view);
        if (!hasFlashlight()) {
            flashlightButton.setVisibility(View.GONE);
        }

        capture = new CaptureManager(this, barcodeView);
        // initializeFromIntent reads scan settings from the launching intent and any saved state;
        // decode then starts scanning.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        // Gives the mask a random tint once each time the screen is created.
        changeMaskColor(null);
        setupFlashlightButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first, and only keys it does not consume reach the
        // default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // The up arrow closes the scanner and returns to whichever screen started it.
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume keeps the capture in step with the activity's lifecycle.
        capture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the capture state to outState, which initializeFromIntent receives when the screen
        // is re-created.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOff() {
        flashlightButton.setText(R.string.turn_on_flashlight);
    }

    @Override
    public void onTorchOn() {
        flashlightButton.setText(R.string.turn_off_flashlight);
    }

}
