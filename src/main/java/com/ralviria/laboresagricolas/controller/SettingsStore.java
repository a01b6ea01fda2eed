/*
 * Keeps a system id and name in the private SharedPreferences file "SistemaPredeterminado" and
 * seeds defaults on construction. checkId compares a given id with the stored one; errors go to an
 * inherited AppUtils dialog, so the context must be an Activity.
 */
package com.ralviria.laboresagricolas.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralviria.laboresagricolas.util.AppUtils;

public class SettingsStore extends AppUtils
{
    Context context;
    SharedPreferences preferences;

    public SettingsStore(Context context)
    {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("SistemaPredeterminado", 0);
        initDefaults();
    }

    public void saveSettings(String id, String name)
    {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("id", id);
            editor.putString("nombre", name);
            // commit writes synchronously, so the values are stored when the method returns.
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            buildErrorDialog(ex.getMessage(), (Activity) context).show();
        }
    }

    public void initDefaults()
    {
        try{
            String id = preferences.getString("id", "");
            SharedPreferences.Editor editor = preferences.edit();

            // Defaults are written only while no id is stored, so values saved by saveSettings are
            // kept.
            if (id.isEmpty()) {
                editor.putString("id", "1");
                editor.putString("nombre", "LaboresMaquinaria");
                editor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Boolean checkId(String id)
    {
        try {
            String systemId = preferences.getString("id", "");
            String systemName = preferences.getString("nombre", "");

            // A null id throws inside the try, which shows the error dialog and falls through to
            // false.
            return id.equals(systemId);

        } catch (Exception ex) {
            ex.printStackTrace();
            buildErrorDialog(ex.getMessage(), (Activity) context).show();
        }
        return false;
    }
}
