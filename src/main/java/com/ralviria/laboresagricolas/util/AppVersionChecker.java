package com.ralviria.laboresagricolas.util;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Compares the installed versionName with the newest version that the service's host publishes
 * as plain text at "version".
 */
public class AppVersionChecker {

    private static final int TIMEOUT_MILLIS = 30000;

    private final Activity activity;
    private String latestVersion = "";

    public AppVersionChecker(Activity activity) {
        this.activity = activity;
    }

    /** Fetches the newest version; an unreachable host throws with a readable message. */
    public void checkLatestVersion() throws Exception {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.getInstance().getServiceHost() + "version").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            reader.close();
            latestVersion = line == null ? "" : line.trim();
        } catch (IOException ex) {
            throw new Exception("No se pudo consultar la ultima version: " + ex.getMessage(), ex);
        }
    }

    /**
     * True when the installed version is older than the last fetched one, comparing the dotted
     * numbers one by one ("1.9" is older than "1.10"). Nothing fetched means no update.
     */
    public boolean isUpdateRequired() {
        if (latestVersion.isEmpty())
            return false;
        String[] installed = String.valueOf(new AppUtils().getAppVersion(activity)).split("\\.");
        String[] latest = latestVersion.split("\\.");
        for (int i = 0; i < Math.max(installed.length, latest.length); i++) {
            long installedPart = i < installed.length ? number(installed[i]) : 0;
            long latestPart = i < latest.length ? number(latest[i]) : 0;
            if (installedPart != latestPart)
                return installedPart < latestPart;
        }
        return false;
    }

    private long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
