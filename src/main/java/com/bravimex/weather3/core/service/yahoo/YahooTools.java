/*
 * Converts date strings in the shown text pattern to Date objects; it returns null and prints the
 * stack trace when parsing fails.
 */
package com.bravimex.weather3.core.service.yahoo;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YahooTools {
    private static final String TAG = "YahooTools";
    



    // parses a Yahoo date string; returns null if it can't be parsed
    public static Date cst2Date(String cst) {
        Date d = null;
        // Locale.US fixes English day and month names and the AM/PM marker regardless of the
        // device locale.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy h:mm a zzz", Locale.US);
        try {
            d = f.parse(cst);
            Log.d(TAG, d.toString() + "; date = " + d.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return d;
    }
}
