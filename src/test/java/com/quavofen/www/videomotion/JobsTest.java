/*
 * Robolectric tests that drive the app the way a user does. storeVideos seeds MediaStore and
 * returns the paths it assigned, startApp grants READ_MEDIA_VIDEO and launches MainActivity, row
 * builds a list row, and menuAction opens a row's popup menu, picks an item and returns the intent
 * that was started. The tests then check the row texts, the play, share and convert intents,
 * VideoMotion's stepping through the list, and ConvertToMP3 on a real clip and on bytes that are
 * no video. Expecting READ_MEDIA_VIDEO to be requested ties them to an SDK of 33 or later.
 */
package com.quavofen.www.videomotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The app's jobs, each reached the way the app itself reaches it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * A relative File resolves against the working directory, so the tests must run from the
     * module directory.
     */
    static final File CLIP = new File("src/test/data/clip.mp4");

    /** Three videos in Robolectric's MediaStore, the third with a duration that is no number; returns their paths. */
    static ArrayList<String> storeVideos() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each row holds a title, a duration in milliseconds and a size in bytes, all as strings;
        // DATA is not set here, so the paths are read back from the provider afterwards in query
        // order, which is also the order the rows are listed in.
        String[][] rows = {{"First", "65000", "2345678"}, {"Second", "3725000", "1050000000"}, {"Third", "unknown", "5000000"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, row[0] + ".mp4");
            values.put(MediaStore.Video.Media.TITLE, row[0]);
            values.put(MediaStore.Video.Media.DURATION, row[1]);
            values.put(MediaStore.Video.Media.SIZE, row[2]);
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    static MainActivity startApp() {
        // Granting before the activity is built makes onCreate list the videos at once instead of
        // requesting the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View row(MainActivity activity, int position) {
        // A null convertView makes the adapter inflate a fresh row on every call.
        return activity.listView.getAdapter().getView(position, null, activity.listView);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent menuAction(Activity activity, View row, int item) {
        // Clicking the row's overflow button shows a popup; performIdentifierAction runs the
        // chosen item's handler as a tap would, and getNextStartedActivity then takes the intent
        // off the shadow's queue.
        row.findViewById(R.id.moremotion).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Shares the row from its menu under the rule that Android 7 and later set for this app, and returns the sent intent. */
    static Intent share(Activity activity, View row) {
        StrictMode.enableDeathOnFileUriExposure();
        Intent chooser = menuAction(activity, row, R.id.sharemotion);
        StrictMode.disableDeathOnFileUriExposure();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        return share;
    }

    /** The file that a shared URI reads, through MediaStore. */
    static String sharedPath(Activity activity, Intent share) {
        // Querying DATA through the shared stream URI shows whether that URI points at the
        // MediaStore row for the same file.
        Cursor cursor = activity.getContentResolver().query(share.getParcelableExtra(Intent.EXTRA_STREAM),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    @Test
    public void listsTheVideosAndStartsEachAction() {
        ArrayList<String> paths = storeVideos();
        MainActivity activity = startApp();
        // storeVideos sets no date, and every row is expected to show the day the test runs.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // 65000 ms shows as 1:05, and 3725000 ms (1 h 2 min 5 s) as 1:2:05 with the minutes
        // unpadded; the duration "unknown" shows as empty text; 2345678 bytes show as 2.34MB and
        // 1050000000 as 1.050GB.
        String[][] shown = {{"First", "1:05", "2.34MB"}, {"Second", "1:2:05", "1.050GB"}, {"Third", "", "5.00MB"}};
        assertEquals(3, activity.listView.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            assertEquals(Arrays.asList(shown[i][0], shown[i][1], shown[i][2], today),
                    Arrays.asList(text(row, R.id.motionTitle), text(row, R.id.motionsize),
                            text(row, R.id.motionbyte), text(row, R.id.motiondate)));
        }

        // Tapping the second row must pass every path and title along with index 1, so the player
        // can step to the neighbouring videos.
        row(activity, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoMotion.class.getName(), play.getComponent().getClassName());
        Bundle bundle = play.getBundleExtra(activity.getString(R.string.videotransfer));
        assertEquals(paths, bundle.getStringArrayList(activity.getString(R.string.videodata)));
        assertEquals(Arrays.asList("First", "Second", "Third"), bundle.getStringArrayList(activity.getString(R.string.videotitle)));
        assertEquals(1, bundle.getInt(activity.getString(R.string.videoindex)));

        Intent share = share(activity, row(activity, 0));
        assertEquals(paths.get(0), sharedPath(activity, share));
        assertEquals("First", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // The third row, whose duration is no number, still gets a convert intent carrying its
        // path and title.
        Intent convert = menuAction(activity, row(activity, 2), R.id.convert);
        assertEquals(ConvertToMP3.class.getName(), convert.getComponent().getClassName());
        assertEquals(paths.get(2), convert.getBundleExtra("convertToMp3").getString("convertdata"));
        assertEquals("Third", convert.getBundleExtra("convertToMp3").getString("converttitle"));
    }

    @Test
    public void asksForThePermissionAndListsOnceGranted() {
        storeVideos();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the grant no adapter is set, and only READ_MEDIA_VIDEO is asked for.
        assertNull(activity.listView.getAdapter());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_VIDEO), Arrays.asList(asked));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The callback is called directly, as the system would after the user grants, with the
        // same request code 1.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, activity.listView.getAdapter().getCount());
    }

    @Test
    public void playsTheTappedVideoAndMovesWithinTheList() {
        ArrayList<String> paths = storeVideos();
        MainActivity app = startApp();
        row(app, 1).performClick();
        // The intent the row click started is fed into the player, so VideoMotion reads the same
        // bundle the app built.
        VideoMotion player = Robolectric.buildActivity(VideoMotion.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(paths.get(1), shadowOf(player.videoView).getVideoPath());
        assertEquals("Second", player.getTitle().toString());
        assertTrue(player.videoView.isPlaying());

        // The controller makes its buttons once the VideoView anchors it, as on a device.
        player.mediaController.setAnchorView(player.videoView);
        Resources system = Resources.getSystem();
        // The platform's media controller buttons are found by their resource names "next" and
        // "prev" in the android package.
        View next = player.mediaController.findViewById(system.getIdentifier("next", "id", "android"));
        View previous = player.mediaController.findViewById(system.getIdentifier("prev", "id", "android"));
        // Starting at index 1: next goes to 2, a second next stays at 2, and three previous go to
        // 1, 0 and then stay at 0.
        next.performClick();
        assertEquals(paths.get(2), shadowOf(player.videoView).getVideoPath());
        assertEquals("Third", player.getTitle().toString());
        next.performClick();
        assertEquals(paths.get(2), shadowOf(player.videoView).getVideoPath());
        previous.performClick();
        previous.performClick();
        previous.performClick();
        assertEquals(paths.get(0), shadowOf(player.videoView).getVideoPath());
        assertEquals("First", player.getTitle().toString());
    }

    /** Puts the given bytes at the row's path, starts Convert from its menu and waits for the outcome. */
    static ConvertToMP3 convertRow(int position, byte[] video) throws Exception {
        // The file goes at the path MediaStore assigned to the row; its parent folders are created
        // first so the write can succeed.
        File file = new File(storeVideos().get(position));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), video);
        MainActivity app = startApp();
        Intent intent = menuAction(app, row(app, position), R.id.convert);
        ConvertToMP3 activity = Robolectric.buildActivity(ConvertToMP3.class, intent).setup().get();
        String converting = activity.getString(R.string.converting);
        // Polls at most 600 times 100 ms, about 60 s, while the status still reads converting;
        // idling the main looper runs the posted runOnUiThread update so the text can change.
        for (int i = 0; i < 600 && converting.equals(activity.statusView.getText().toString()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void convertsTheSoundToAnMp3File() throws Exception {
        ConvertToMP3 activity = convertRow(0, Files.readAllBytes(CLIP.toPath()));
        // The output is named after the row's title, here First.
        File mp3 = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "First.mp3");
        assertEquals(activity.getString(R.string.converted, mp3.getPath()), activity.statusView.getText().toString());
        try (FFmpegFrameGrabber clip = new FFmpegFrameGrabber(CLIP); FFmpegFrameGrabber sound = new FFmpegFrameGrabber(mp3)) {
            clip.start();
            sound.start();
            assertEquals(avcodec.AV_CODEC_ID_MP3, sound.getAudioCodec());
            // getLengthInTime is in microseconds, so the MP3 must last as long as the clip within
            // 0.15 s.
            assertEquals(clip.getLengthInTime(), sound.getLengthInTime(), 150000);
        }
    }

    @Test
    public void showsTheFailureAndLeavesNoFileForWhatIsNoVideo() throws Exception {
        // The bytes "no video" make the grabber fail, which must show the failure text and leave
        // no Second.mp3 behind.
        ConvertToMP3 activity = convertRow(1, "no video".getBytes());
        assertEquals(activity.getString(R.string.convert_failed), activity.statusView.getText().toString());
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "Second.mp3").exists());
    }
}
