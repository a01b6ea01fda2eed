/*
 * Downloads the app's APK on a background task and hands it to the package installer. onPreExecute
 * shows a progress dialog that cannot be cancelled, and doInBackground streams the file into the
 * cache directory. onPostExecute then opens the installer, or shows the download error when no
 * file came back.
 */
package com.ralviria.laboresagricolas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ralviria.laboresagricolas.util.AppConfig;
import com.ralviria.laboresagricolas.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Update screen: downloads the app's APK from AppConfig.getApkUrl() and hands it to the package
 * installer.
 */
public class MactyActualizacionApi extends AppCompatActivity {

    AppConfig appInfo = AppConfig.getInstance();

    private void openInstaller(File apk){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer receives a content URI rather than a file path, so the FileProvider
        // authority must be the package name plus ".fileprovider".
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // Without this grant the installer cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setTitle("Actualización");
        // A new download starts every time the activity is created.
        new DownloadTask().execute(appInfo.getApkUrl());
    }

    private class DownloadTask extends AsyncTask<String,Void,File> {
        private String errorMessage = "";
        private ProgressDialog progressDialog;

        @Override
        protected File doInBackground(String... params) {
            // The file name is fixed, so each download overwrites the previous APK in the cache.
            File apk = new File(getCacheDir(), appInfo.getApkFileName());
            byte[] buffer = new byte[8192];
            int read;

            // Try-with-resources closes both streams, whether the copy succeeds or throws.
            try (InputStream in = new URL(params[0]).openStream(); OutputStream out = new FileOutputStream(apk)){
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                return apk;
            }catch (Exception ex){
                Log.e("Task", String.valueOf(ex.getMessage()));
                this.errorMessage = "No se pudo descargar la actualización: " + ex.getMessage();
                // A null result tells onPostExecute to show errorMessage instead of opening the
                // installer.
                return null;
            }
        }

        @Override
        protected void onPostExecute(File apk) {
            super.onPostExecute(apk);

            // onPreExecute has already created the dialog, because it runs before doInBackground.
            if(this.progressDialog.isShowing())
                this.progressDialog.dismiss();
            if(apk != null)
                openInstaller(apk);
            else
                new AppUtils().buildMessageDialog(this.errorMessage, MactyActualizacionApi.this).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MactyActualizacionApi.this,"Descargando","Espere...",true,false);
        }
    }
}
