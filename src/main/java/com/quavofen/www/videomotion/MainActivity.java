/*
 * Shows a ListView of the device's videos once the app may read them, asking for the permission
 * first if it is not yet held. onCreate either lists at once or requests the permission with
 * request code 1, and onRequestPermissionsResult lists only when the first result is a grant.
 * listVideos turns each MediaStore video row into a MotionItem and hands the list to
 * MotionListAdapter, so until a grant arrives the ListView has no adapter at all.
 */
package com.quavofen.www.videomotion;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The launcher. Asks for the permission to read videos, then lists the device's videos from
 * MediaStore through MotionListAdapter.
 */
public class MainActivity extends Activity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);

        // From API 33 (TIRAMISU) media reads use the per-type READ_MEDIA_VIDEO permission; older
        // releases use READ_EXTERNAL_STORAGE.
        String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED){
            listVideos();
        }else{
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, and an empty grantResults (a request that was cancelled)
        // leaves the list without an adapter.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            listVideos();
        }
    }

    /**
     * One MotionItem a row, from the cursor's strings: path, title, duration, size, date added.
     */
    public void listVideos(){
        ArrayList<MotionItem> items = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
        // With no selection and no sort order every video row comes back in the provider's own
        // order; the getString indexes 0 to 4 depend on the order of the columns array.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        // A null cursor still ends with an adapter set, just over an empty list.
        if(cursor != null){
            while (cursor.moveToNext()){
                items.add(new MotionItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
            cursor.close();
        }
        listView.setAdapter(new MotionListAdapter(this, items));
    }
}
