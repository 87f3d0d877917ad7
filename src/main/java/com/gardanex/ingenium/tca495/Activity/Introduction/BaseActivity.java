/*
 * Gives each screen two formatters that turn Unix seconds into a date and a 12-hour time, in the
 * device's default time zone and locale.
 */
package com.gardanex.ingenium.tca495.Activity.Introduction;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    // Both take Unix seconds
    public String getDateOnly(long time) {
        // Seconds times 1000 gives milliseconds; 1800000000 in UTC gives 15 Jan 2027, and 08:00 AM
        // from getTimeOnly.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(time * 1000L));
    }

    public String getTimeOnly(long time) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time * 1000L));
    }
}
