package com.ralviria.laboresagricolas.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.laboresagricolas.database.LaboresDbHelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Shared helpers for dialogs, messages, field checks, dates and device data. Screens create it
 * with new AppUtils(); controllers and some models extend it.
 *
 * Dates shown on screen and kept by labores, maquinaria and asistencia use dd/MM/yyyy (with
 * HH:mm:ss after a space when a time is added). Maquinaria rentada and viaje palangana keep their
 * Fecha as yyyy-MM-dd, converted with toIsoDate and toDisplayDate.
 */
public class AppUtils {

    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String TIME_FORMAT = "HH:mm:ss";
    private static final String DATE_TIME_FORMAT = DATE_FORMAT + " " + TIME_FORMAT;
    private static final String ISO_DATE_FORMAT = "yyyy-MM-dd";
    /** Two-digit year and day of the year, e.g. "25105" for 15/04/2025. */
    private static final String DATE_CODE_FORMAT = "yyDDD";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public AppUtils() {
    }

    // region [Dialogs and messages]

    /**
     * An information dialog with an "Aceptar" button. It is returned unshown.
     */
    public AlertDialog buildMessageDialog(String message, Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("Mensaje Del Sistema")
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .create();
    }

    /**
     * An error dialog with an "Aceptar" button. It is returned unshown.
     */
    public AlertDialog buildErrorDialog(String message, Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .create();
    }

    /**
     * A Snackbar on the activity's content view; a context that is not an Activity gets a Toast.
     */
    public void showSnackbar(String message, Context context) {
        if (context instanceof Activity) {
            Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        } else {
            showToast(message, context);
        }
    }

    public void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    // endregion

    // region [Field checks]

    /**
     * Returns true when the field is empty (the check failed) and marks it; a filled field has its
     * mark cleared and returns false.
     */
    public boolean validateRequired(EditText field) {
        if (field.getText().toString().trim().isEmpty()) {
            field.setError("Campo requerido");
            field.requestFocus();
            return true;
        }
        field.setError(null);
        return false;
    }

    /**
     * Returns true, marking the first field, when its number is greater than the second's (an
     * initial reading above the final one).
     */
    public boolean isFirstGreater(EditText first, EditText second) {
        if (Double.valueOf(first.getText().toString()) > Double.valueOf(second.getText().toString())) {
            first.setError("No puede ser mayor que la lectura final");
            first.requestFocus();
            return true;
        }
        return false;
    }

    // endregion

    // region [Dates]

    /** Today as dd/MM/yyyy. */
    public String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /** Now as dd/MM/yyyy HH:mm:ss. */
    public String getCurrentDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /** Now as HH:mm:ss. */
    public String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
    }

    /** The moment a list was refreshed, that is now, as dd/MM/yyyy HH:mm:ss. */
    public String getLastUpdateDate() {
        return getCurrentDateTime();
    }

    /**
     * Reads a dd/MM/yyyy date; text after the date (a time) is ignored. Returns null when the
     * text is not such a date.
     */
    public Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }

    public boolean isAfter(Date date, Date reference) {
        return date.after(reference);
    }

    /**
     * Whole days from one date to another, as text. The unit is "D" (days), the only one the
     * screens use. Calendar days are counted, so a daylight-saving change does not cut a day short.
     */
    public String getElapsedTime(Date from, Date to, String unit) {
        TimeZone zone = TimeZone.getDefault();
        long fromDay = Math.floorDiv(from.getTime() + zone.getOffset(from.getTime()), DAY_MILLIS);
        long toDay = Math.floorDiv(to.getTime() + zone.getOffset(to.getTime()), DAY_MILLIS);
        return String.valueOf(toDay - fromDay);
    }

    /**
     * The date plus the given hours (fractions become minutes), as dd/MM/yyyy HH:mm:ss.
     */
    public String addHours(Date date, Double hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, (int) Math.round(hours * 60));
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(calendar.getTime());
    }

    /** True when the dd/MM/yyyy date falls on a Sunday; false for text that is not a date. */
    public boolean isSunday(String date) {
        Date day = parseDate(date);
        if (day == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /**
     * A dd/MM/yyyy date as yyyy-MM-dd. Any other text, such as a date already in yyyy-MM-dd, comes
     * back unchanged, so converting twice is harmless.
     */
    public String toIsoDate(String date) {
        return convertDate(date, DATE_FORMAT, ISO_DATE_FORMAT);
    }

    /**
     * A yyyy-MM-dd date as dd/MM/yyyy. Any other text comes back unchanged.
     */
    public String toDisplayDate(String date) {
        return convertDate(date, ISO_DATE_FORMAT, DATE_FORMAT);
    }

    private String convertDate(String date, String fromFormat, String toFormat) {
        SimpleDateFormat source = new SimpleDateFormat(fromFormat, Locale.US);
        source.setLenient(false);
        try {
            return new SimpleDateFormat(toFormat, Locale.US).format(source.parse(date));
        } catch (ParseException ex) {
            return date;
        }
    }

    /**
     * Opens a date picker on the label's date (today when it holds none) and writes the picked
     * date into the label as dd/MM/yyyy.
     */
    public void showDatePicker(Context context, final TextView label) {
        final Calendar calendar = Calendar.getInstance();
        Date shown = parseDate(label.getText().toString());
        if (shown != null) {
            calendar.setTime(shown);
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                label.setText(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A document number: the date's code (two-digit year and day of the year) followed by the
     * given code, the last four digits of the user's phone. For 15/04/2025 and "1234" it gives
     * "251051234". A time after the date is ignored, so every line of one day gets the same
     * number, and nine digits always fit an int.
     */
    public String prefixWithDateCode(String code, String date) {
        return new SimpleDateFormat(DATE_CODE_FORMAT, Locale.US).format(parseDate(date)) + code;
    }

    // endregion

    // region [Text, device and version]

    /** The text before the first separator, or the whole text when it has none. */
    public String splitFirstPart(String text, String separator) {
        int index = text.indexOf(separator);
        return index >= 0 ? text.substring(0, index) : text;
    }

    /** The MD5 hash of the text as lowercase hex. */
    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A new random token for each request. */
    public String generateToken() {
        return UUID.randomUUID().toString();
    }

    /** The versionName of the installed app, or "" when it cannot be read. */
    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /** The local database's schema version text, e.g. "Version de BD: 16". */
    public String getDatabaseVersion(Context context) {
        return new LaboresDbHelper(context, null, null, 1).getDatabaseVersion();
    }

    // endregion
}
