/*
 * Checks the rules the rows are built on, reading them back from views the adapters make. shown
 * joins a row's duration, size and date texts, so one string covers all three rules. The first
 * test feeds hand-made MotionItems to MotionListAdapter, the second drives SimpleMotionListAdapter
 * built from five parallel lists through its row text, play intent and share, and the last checks
 * PreferenceStore defaults and that values written through one instance are read back by another.
 */
package com.quavofen.www.videomotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rules the rows rest on, the parallel-list adapter and PreferenceStore. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own plain Activity
     * as context.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Duration, size and date as a row of the adapter shows them; dates are at noon UTC. */
    static String shown(BaseAdapter adapter, int position) {
        View row = adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
        return JobsTest.text(row, R.id.motionsize) + " " + JobsTest.text(row, R.id.motionbyte) + " " + JobsTest.text(row, R.id.motiondate);
    }

    @Test
    public void rowsFormatSizeDurationAndDate() {
        // Each row holds a duration in milliseconds, a size in bytes and a date in seconds; every
        // date is the same, and the last two rows put non-numbers in the size and the date.
        String[][] values = {
                {"3599000", "999999999", "1765886400"},
                {"3600000", "3005000000", "1765886400"},
                {"59000", "500000", "1765886400"},
                {"59000", "big", "1765886400"},
                {"59000", "500000", "today"}};
        ArrayList<MotionItem> items = new ArrayList<>();
        for (String[] value : values) {
            items.add(new MotionItem("/videos/v.mp4", "Video", value[0], value[1], value[2]));
        }
        MotionListAdapter adapter = new MotionListAdapter(activity, items);
        // 3599000 ms shows as 59:59, and 999999999 bytes as 999.99MB, not rounded up to 1000.00.
        assertEquals("59:59 999.99MB 16/12/2025", shown(adapter, 0));
        // 3600000 ms shows as 1:0:00, and 3005000000 bytes switch to 3.005GB.
        assertEquals("1:0:00 3.005GB 16/12/2025", shown(adapter, 1));
        // 500000 bytes show as .50MB, with no leading zero.
        assertEquals("0:59 .50MB 16/12/2025", shown(adapter, 2));
        // A size that is no number makes both the size and the date show 00:00, even though the
        // date itself is valid, and the same holds in the next row for a date that is no number.
        assertEquals("0:59 00:00MB 00:00", shown(adapter, 3));
        assertEquals("0:59 00:00MB 00:00", shown(adapter, 4));
    }

    @Test
    public void simpleAdapterShowsRowsAndPlaysFromFiveLists() {
        // The paths are copied into a new ArrayList because the adapter takes ArrayLists; they are
        // real MediaStore paths so the share check can resolve them.
        ArrayList<String> paths = new ArrayList<>(JobsTest.storeVideos().subList(0, 2));
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("First", "Second"));
        SimpleMotionListAdapter adapter = new SimpleMotionListAdapter(activity, paths, titles,
                new ArrayList<>(Arrays.asList("65000", "3725000")), new ArrayList<>(Arrays.asList("2345678", "2500000000")),
                new ArrayList<>(Arrays.asList("1765886400", "1765886400")));
        assertEquals(2, adapter.getCount());
        assertEquals("1:05 2.34MB 16/12/2025", shown(adapter, 0));
        // Unlike MotionListAdapter, this adapter shows 2500000000 bytes as 2500.00MB rather than
        // switching to GB.
        assertEquals("1:2:05 2500.00MB 16/12/2025", shown(adapter, 1));

        adapter.getView(1, null, new ListView(activity)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoMotion.class.getName(), intent.getComponent().getClassName());
        Bundle bundle = intent.getBundleExtra(activity.getString(R.string.videotransfer));
        assertEquals(paths, bundle.getStringArrayList(activity.getString(R.string.videodata)));
        assertEquals(titles, bundle.getStringArrayList(activity.getString(R.string.videotitle)));
        assertEquals(1, bundle.getInt(activity.getString(R.string.videoindex)));

        assertEquals(paths.get(0), JobsTest.sharedPath(activity, JobsTest.share(activity, adapter.getView(0, null, new ListView(activity)))));
    }

    @Test
    public void preferenceStoreKeepsBothKeysAndHasDefaults() {
        // A store under a name nothing has written to returns -1 and false.
        PreferenceStore empty = new PreferenceStore(activity, "other");
        assertEquals(-1, empty.getKey());
        assertFalse(empty.getBooleanKey());

        PreferenceStore writer = new PreferenceStore(activity, "motion");
        writer.setKey(7);
        writer.setBooleanKey(true);
        // A second instance with the same name reads what the first one wrote.
        PreferenceStore reader = new PreferenceStore(activity, "motion");
        assertEquals(7, reader.getKey());
        assertTrue(reader.getBooleanKey());
    }
}
