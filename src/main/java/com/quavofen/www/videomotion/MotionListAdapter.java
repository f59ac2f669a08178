/*
 * Shows a list of videos, one row per MotionItem, with a thumbnail, title, duration, size and
 * date, and turns taps on a row into actions. getView inflates or reuses a row and passes it to
 * MotionViewHolder. The holder reads the item at that position, formats its numbers with
 * formatDuration, formatSize and formatDate, and attaches click, long-press and menu listeners. A
 * tap, or the play entry in the menu, opens VideoMotion with the path and title lists built in the
 * constructor plus the tapped index. The share entry goes through shareVideo, and the convert
 * entry opens ConvertToMP3 for that one file.
 */
package com.quavofen.www.videomotion;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.widget.PopupMenu;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MotionListAdapter extends BaseAdapter {

    Context context;
    /**
     * Rows read this list each time they are bound, while paths and titles below are separate
     * lists filled from it once, in the constructor.
     */
    ArrayList<MotionItem> items;
    LayoutInflater inflater;
    /**
     * Parallel to items by index. These lists go whole into the play bundle together with the
     * row's index into them.
     */
    ArrayList<String> paths;
    ArrayList<String> titles;


    public MotionListAdapter(Context context, ArrayList<MotionItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        // These lists are filled only when there is at least one item. With an empty list they
        // stay null, but getCount is then zero, so no row is bound that could read them.
        if(items.size() > 0){
            paths = new ArrayList<>();
            titles = new ArrayList<>();

            for (int i = 0; i < items.size(); i++){
                paths.add(items.get(i).getPath());
                titles.add(items.get(i).getTitle());
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the MotionItem, so callers must look items up in the list
     * by index.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        // If inflating or binding the row fails, try once more
        try {
            // A recycled row is reused as it is; only a missing row is inflated. Passing viewGroup
            // with false takes layout params from the parent without attaching the row, since the
            // list attaches it itself.
            if(view == null){
                view = inflater.inflate(R.layout.motionlayout, viewGroup, false);
            }

            // The holder is not stored on the view. Binding happens inside its constructor, so
            // every call sets every field again and replaces every listener on the row.
            MotionViewHolder holder = new MotionViewHolder(view, i);


        }catch (InflateException ie){
            // If the row was inflated before the failure, it is reused here and only the binding
            // runs again. An exception thrown in this branch is not caught.
            if(view == null){
                view = inflater.inflate(R.layout.motionlayout, viewGroup, false);
            }
            MotionViewHolder holder = new MotionViewHolder(view, i);
        }catch (Exception e){
            if(view == null){
                view = inflater.inflate(R.layout.motionlayout, viewGroup, false);
            }
            MotionViewHolder holder = new MotionViewHolder(view, i);
        }


        return view;
    }

    /**
     * Finds the row's views and fills them from the item at position, all in its constructor.
     * position is final so the listeners below can capture it.
     */
    private class MotionViewHolder{
        ImageView thumbnail, moreButton;
        TextView titleView, sizeView, durationView, dateView;


        public MotionViewHolder(View view, final int position){

            thumbnail = (ImageView) view.findViewById(R.id.motionthumbnail);

            titleView = (TextView) view.findViewById(R.id.motionTitle);
            // Duration goes into the view with id motionsize and size into the one with id
            // motionbyte. Keep this pairing in mind when changing the layout.
            durationView = (TextView) view.findViewById(R.id.motionsize);
            sizeView = (TextView) view.findViewById(R.id.motionbyte);

            dateView = (TextView) view.findViewById(R.id.motiondate);

            moreButton = (ImageView) view.findViewById(R.id.moremotion);



            loadThumbnail(items.get(position).getPath(), thumbnail);

            titleView.setText(items.get(position).getTitle());

            try {
                // The duration string is read as milliseconds. A non-numeric value leaves the
                // field blank instead of failing the whole row.
                durationView.setText(formatDuration(Integer.parseInt(items.get(position).getDuration())));
            }catch (NumberFormatException e){
                durationView.setText("");
            }

            // Size and date share one try. If either fails to parse, both show the placeholders,
            // even when the other value was valid.
            try {
                sizeView.setText(formatSize(Long.parseLong(items.get(position).getSize())));
                dateView.setText(formatDate(Integer.parseInt(items.get(position).getDate())));
            }catch (NumberFormatException ignored){
                sizeView.setText("00:00MB");
                dateView.setText("00:00");
            }

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new menu is built on each press from motionlist_menu. Its three entries
                    // are handled the same way as in the long-press menu below.
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    popupMenu.inflate(R.menu.motionlist_menu);
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()){
                                case R.id.playmotion:
                                    Bundle bundle = new Bundle();
                                    // The keys come from string resources, so VideoMotion must
                                    // read the bundle with the same resource strings. The whole
                                    // lists travel with the index, and the index selects within
                                    // them.
                                    bundle.putStringArrayList(context.getResources().getString(R.string.videodata), paths);
                                    bundle.putStringArrayList(context.getResources().getString(R.string.videotitle), titles);
                                    bundle.putInt(context.getResources().getString(R.string.videoindex), position);
                                    Intent intent = new Intent(context, VideoMotion.class);
                                    intent.putExtra(context.getResources().getString(R.string.videotransfer), bundle);
                                    context.startActivity(intent);
                                    break;

                                case R.id.sharemotion:
                                    shareVideo(items.get(position).getPath(), items.get(position).getTitle());
                                    break;

                                case R.id.convert:
                                    Bundle bundle1 = new Bundle();
                                    // Convert uses literal keys instead of resources, so
                                    // ConvertToMP3 must read "convertdata" and "converttitle" from
                                    // the bundle stored under "convertToMp3".
                                    bundle1.putString("convertdata", items.get(position).getPath());
                                    bundle1.putString("converttitle", items.get(position).getTitle());
                                    Intent intent1 = new Intent(context, ConvertToMP3.class);
                                    intent1.putExtra("convertToMp3", bundle1);
                                    context.startActivity(intent1);
                                    break;
                            }
                            // Returns true for every entry, including IDs the switch does not
                            // match, so each menu click counts as handled.
                            return true;
                        }
                    });
                }
            });

            // A long press opens the same menu as the more button, anchored to the row instead.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, view);
                    popupMenu.inflate(R.menu.motionlist_menu);
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()){
                                case R.id.playmotion:
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList(context.getResources().getString(R.string.videodata), paths);
                                    bundle.putStringArrayList(context.getResources().getString(R.string.videotitle), titles);
                                    bundle.putInt(context.getResources().getString(R.string.videoindex), position);
                                    Intent intent = new Intent(context, VideoMotion.class);
                                    intent.putExtra(context.getResources().getString(R.string.videotransfer), bundle);
                                    context.startActivity(intent);
                                    break;

                                case R.id.sharemotion:
                                    shareVideo(items.get(position).getPath(), items.get(position).getTitle());
                                    break;

                                case R.id.convert:
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("convertdata", items.get(position).getPath());
                                    bundle1.putString("converttitle", items.get(position).getTitle());
                                    Intent intent1 = new Intent(context, ConvertToMP3.class);
                                    intent1.putExtra("convertToMp3", bundle1);
                                    context.startActivity(intent1);
                                    break;
                            }
                            return true;
                        }
                    });

                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire and start playback.
                    return true;
                }
            });

            // A plain tap skips the menu and goes straight to playback, with the same bundle as
            // the play entry.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(context.getResources().getString(R.string.videodata), paths);
                    bundle.putStringArrayList(context.getResources().getString(R.string.videotitle), titles);
                    bundle.putInt(context.getResources().getString(R.string.videoindex), position);
                    Intent intent = new Intent(context, VideoMotion.class);
                    intent.putExtra(context.getResources().getString(R.string.videotransfer), bundle);
                    context.startActivity(intent);
                }
            });
        }

    }



    public void loadThumbnail(String path, ImageView imageView){
        // Glide loads the image asynchronously from the file path and crops it to fill the
        // thumbnail view.
        Glide.with(context).load(path).centerCrop().into(imageView);
    }

    public void shareVideo(String url, String message){
        // From Android 7 on, the file URI is tried first, and the MediaStore URI is used only when
        // starting the chooser throws FileUriExposedException. Older versions always send the file
        // URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try{
                Uri videoUri = Uri.fromFile(new File(url));
                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                videoIntent.setType("video/*");
                videoIntent.putExtra(Intent.EXTRA_SUBJECT, message);
                videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                context.startActivity(Intent.createChooser(videoIntent, "Share Video with any of the Following..."));
            }catch (FileUriExposedException e){
                // A file:// URI may not leave the app, so the video's MediaStore URI is sent instead.
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{url}, null);
                // The query selects rows whose DATA column equals the path, and the first row is
                // taken as that video.
                cursor.moveToFirst();
                // Column 0 is _ID, the only column projected. Appending it to the external video
                // URI gives the video's content URI.
                Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                cursor.close();
                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                videoIntent.setType("video/*");
                videoIntent.putExtra(Intent.EXTRA_SUBJECT, message);
                videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                context.startActivity(Intent.createChooser(videoIntent, "Share Video with any of the Following..."));
            }
        }else{
            Uri videoUri = Uri.fromFile(new File(url));
            Intent videoIntent = new Intent(Intent.ACTION_SEND);
            videoIntent.setType("video/*");
            videoIntent.putExtra(Intent.EXTRA_SUBJECT, message);
            videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            context.startActivity(Intent.createChooser(videoIntent, "Share Video with any of the Following..."));
        }
    }


    public String formatDuration(int duration){
        String time = "";
        // duration is in milliseconds. For 3,725,000, hours is 1; the remainder of 125,000 gives
        // minutes 2 and seconds 5, so the result is "1:2:05".
        int hours = duration / (60 * 60 * 1000);
        int minutes = (duration % (60 * 60 * 1000)) / (60 * 1000);
        int seconds = ((duration % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

        // The hour part appears only from one hour up, so 65,000 gives "1:05" and 0 gives "0:00".
        // Minutes are never zero-padded; seconds are always padded to two digits.
        if(hours > 0){
            time += (hours + ":");
        }

        time += (minutes + ":");

        time += (seconds < 10) ? ("0" + seconds) : ("" + seconds);

        return time;
    }

    /**
     * Uses decimal units. Under a gigabyte, the digits after the point are hundredths of a
     * megabyte, so 2,345,678 gives "2.34MB". From a gigabyte up, they are whole megabytes, so
     * 1,234,567,890 gives "1.234GB".
     */
    public String formatSize(long size){
        String formattedRate = "";

        if(size >= 1000000000){
            long gigabyte = size /1000000000;
            long megabyte = (size % 1000000000) / 1000000;

            formattedRate += (gigabyte > 0) ? ("" + gigabyte) : ("");

            // Pads the whole megabytes to three digits, so 1,005,000,000 gives "1.005GB".
            formattedRate += ("." + ((megabyte < 10) ? ("00" + megabyte) : (megabyte < 100) ? ("0" + megabyte) : ("" + megabyte)));

            formattedRate += "GB";
        }else if(size < 1000000000){
            long megabyte = size / 1000000;
            long kilobyte = (size % 1000000) / 10000;

            // Below one megabyte the whole part is dropped. The hundredths are padded to two
            // digits, so 500,000 gives ".50MB" and 50,000 gives ".05MB".
            formattedRate += (megabyte > 0) ? ("" + megabyte) : ("");

            formattedRate += ("." + ((kilobyte < 10) ? ("0" + kilobyte) : ("" + kilobyte)));
            formattedRate += ("MB");
        }

        return formattedRate;
    }

    /**
     * The value is read as seconds since the epoch, as MediaStore's DATE_ADDED gives it, and
     * printed as day/month/year in the default time zone.
     */
    public String formatDate(int dateInSeconds){
        // The 1000L makes the multiplication long. In int arithmetic, 1,500,000,000 seconds times
        // 1000 would overflow before reaching Date.
        Date date = new Date(dateInSeconds * 1000L);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        return dateFormat.format(date);
    }
}
