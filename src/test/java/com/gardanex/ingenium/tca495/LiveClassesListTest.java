/*
 * Robolectric tests of what the live-class list shows: card texts, the platform cards after the
 * classes, and how each card's countdown changes as the main looper's clock moves on. Classes come
 * from LiveClassesHost.liveClass, which sets each start relative to the server time, so startsIn
 * picks which threshold a card is on.
 */
package com.gardanex.ingenium.tca495;

import static com.gardanex.ingenium.tca495.LiveClassesHost.card;
import static com.gardanex.ingenium.tca495.LiveClassesHost.liveClass;
import static com.gardanex.ingenium.tca495.LiveClassesHost.start;
import static com.gardanex.ingenium.tca495.LiveClassesHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.gardanex.ingenium.tca495.Activity.Introduction.ActivityLiveClasses;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LiveClassesListTest {

    @Test
    public void listsClassesThenTheAllowedPlatforms() {
        // Fixes the zone so that 1800000000 formats as 08:00 AM on 15 Jan 2027.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // With alpha false and meet true, three platform cards follow the two classes.
        ActivityLiveClasses activity = start(Map.of("alpha", "false", "meet", "true"),
                "[" + liveClass(12, "jitsi", 3600, "\"B1\"", "") + "," + liveClass(13, "zoom", 3600, "\"B1\",\"B2\",\"B3\"", "") + "]");

        View first = card(activity, 0);
        assertEquals("by Ada Lovelace", text(first, R.id.tv_teacher_name));
        assertEquals("Topic 12", text(first, R.id.tv_topic));
        assertEquals("Starts @ 08:00 AM on 15 Jan 2027", text(first, R.id.tv_time));
        assertEquals("with B1", text(first, R.id.tv_batches));
        // Three batches show as the first one plus a count of the others.
        assertEquals("with B1 and 2 others.", text(card(activity, 1), R.id.tv_batches));

        assertEquals(5, LiveClassesHost.list(activity).getAdapter().getItemCount());
        String[] platforms = {"Beta Live", "Zoom Live", "Google meet"};
        for (int i = 0; i < platforms.length; i++) {
            View platform = card(activity, 2 + i);
            // Platform rows reuse the card layout with its class part hidden.
            assertEquals(View.GONE, platform.findViewById(R.id.cv_live_class).getVisibility());
            assertEquals(platforms[i], text(platform, R.id.tv_platform_name));
        }
        card(activity, 2).findViewById(R.id.cv_live_platform).performClick();
        // The first platform card's click toasts this fixed text.
        assertEquals("mmm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countdownAroundFifteenMinutesAndADay() {
        // The four classes straddle the limits: 90000 s is over a day, 3600 s under a day, 600 s
        // under fifteen minutes, and -60 s already started.
        ActivityLiveClasses activity = start(Map.of(), "[" + liveClass(1, "jitsi", 90000, "", "") + ","
                + liveClass(2, "jitsi", 3600, "", "") + "," + liveClass(3, "jitsi", 600, "", "") + ","
                + liveClass(4, "jitsi", -60, "", "") + "]");
        View overADay = card(activity, 0), underADay = card(activity, 1), underFifteen = card(activity, 2), started = card(activity, 3);

        assertStart(overADay, false);
        // Over a day away, the start time shows with no countdown.
        assertEquals(View.GONE, overADay.findViewById(R.id.tv_timer).getVisibility());
        assertStart(underADay, false);
        assertTrue(text(underADay, R.id.tv_timer).endsWith("\nhrs left"));
        assertStart(underFifteen, true);
        assertTrue(text(underFifteen, R.id.tv_timer).endsWith("\nmin left"));
        assertStart(started, true);
        assertEquals("Waiting\nto start...", text(started, R.id.tv_timer));

        // After 50 minutes the 3600 s class is 600 s away, inside fifteen minutes, so Start now
        // appears and the count switches from hours to minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(50));
        assertStart(underADay, true);
        assertTrue(text(underADay, R.id.tv_timer).endsWith("\nmin left"));
        // 11 more minutes put it one minute past its start; the 600 s class passed its start
        // earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals("Waiting\nto start...", text(underADay, R.id.tv_timer));
        assertEquals("Waiting\nto start...", text(underFifteen, R.id.tv_timer));

        // Closing the screen stops its timers
        View again = card(start(Map.of(), "[" + liveClass(5, "jitsi", 600, "", "") + "]"), 0);
        String left = text(again, R.id.tv_timer);
        // Destroying the screen clears the adapter, so the timer text must stay as it was through
        // one more minute.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy((Activity) again.getContext());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(left, text(again, R.id.tv_timer));
    }

    /**
     * Within fifteen minutes of the start, Start now replaces the start time.
     */
    private static void assertStart(View card, boolean startNow) {
        assertEquals(startNow ? View.GONE : View.VISIBLE, card.findViewById(R.id.tv_time).getVisibility());
        assertEquals(startNow ? View.VISIBLE : View.GONE, card.findViewById(R.id.tv_start_now).getVisibility());
    }
}
