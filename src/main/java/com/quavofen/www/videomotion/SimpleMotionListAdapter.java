/*
 * Shows the same video rows as MotionListAdapter, but reads each field from one of five parallel
 * lists indexed by row position instead of from MotionItem objects. getView inflates or reuses a
 * row, and SimpleViewHolder binds it. The holder formats the raw strings with formatDuration,
 * formatSize and formatDate, and wires tap, long-press and menu actions to play, share or convert.
 * The lists are held by reference, not copied. The row count comes from paths, so every other list
 * must be at least as long, and each numeric string must parse.
 */
package com.quavofen.www.videomotion;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SimpleMotionListAdapter extends BaseAdapter {

    Context context;
    /**
     * paths and titles also go whole into the play bundle, together with the tapped index into
     * them.
     */
    ArrayList<String> paths;
    ArrayList<String> titles;
    /**
     * Decimal strings: durations in milliseconds, sizes in bytes, and dates in seconds since the
     * epoch.
     */
    ArrayList<String> durations;
    ArrayList<String> sizes;
    ArrayList<String> dates;
    LayoutInflater inflater;


    public SimpleMotionListAdapter(Context context,
                                   ArrayList<String> paths,
                                   ArrayList<String> titles,
                                   ArrayList<String> durations,
                                   ArrayList<String> sizes,
                                   ArrayList<String> dates) {
        this.context = context;
        this.paths = paths;
        this.titles = titles;
        this.durations = durations;
        this.sizes = sizes;
        this.dates = dates;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only paths is counted. Any shorter list fails when a row beyond its end is bound.
        return paths.size();
    }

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
            // A recycled row is reused; only a missing row is inflated. Passing false leaves
            // attaching the row to the list.
            if(view == null){
                view = inflater.inflate(R.layout.motionlayout, viewGroup, false);
            }

            // The holder is not stored on the view. Its constructor binds everything, so each call
            // sets every field again and replaces every listener on the row.
            SimpleViewHolder simpleViewHolder = new SimpleViewHolder(view, i);

        }catch (InflateException ie){
            // A string that fails to parse also lands here, and the binding below parses it again.
            // An exception thrown in this branch is not caught.
            if (view == null) {
                view = inflater.inflate(R.layout.motionlayout, viewGroup, false);
            }

            SimpleViewHolder simpleViewHolder = new SimpleViewHolder(view, i);

        }catch (Exception e){
            if (view == null) {
                view = inflater.inflate(R.layout.motionlayout, viewGroup, false);
            }

            SimpleViewHolder simpleViewHolder = new SimpleViewHolder(view, i);
        }


        return view;
    }

    /**
     * Finds the row's views and fills them from the lists at position, all in its constructor.
     * position is final so the listeners can capture it.
     */
    private class SimpleViewHolder{
        ImageView thumbnail, moreButton;
        TextView titleView, sizeView, durationView, dateView;


        public SimpleViewHolder(View view, final int position){

            thumbnail = (ImageView) view.findViewById(R.id.motionthumbnail);

            titleView = (TextView) view.findViewById(R.id.motionTitle);
            // Duration goes into the view with id motionsize and size into the one with id
            // motionbyte.
            durationView = (TextView) view.findViewById(R.id.motionsize);
            sizeView = (TextView) view.findViewById(R.id.motionbyte);

            dateView = (TextView) view.findViewById(R.id.motiondate);

            moreButton = (ImageView) view.findViewById(R.id.moremotion);



            loadThumbnail(paths.get(position), thumbnail);

            titleView.setText(titles.get(position));

            // None of these parses is guarded here. A bad duration, size or date throws out of the
            // constructor before the listeners below are attached.
            durationView.setText(formatDuration(Integer.parseInt(durations.get(position))));

            sizeView.setText(formatSize(Long.parseLong(sizes.get(position))));

            dateView.setText(formatDate(Integer.parseInt(dates.get(position))));

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                                    // read the bundle with the same strings, and the index selects
                                    // within the lists.
                                    bundle.putStringArrayList(context.getResources().getString(R.string.videodata), paths);
                                    bundle.putStringArrayList(context.getResources().getString(R.string.videotitle), titles);
                                    bundle.putInt(context.getResources().getString(R.string.videoindex), position);
                                    Intent intent = new Intent(context, VideoMotion.class);
                                    intent.putExtra(context.getResources().getString(R.string.videotransfer), bundle);
                                    context.startActivity(intent);
                                    break;

                                case R.id.sharemotion:
                                    shareVideo(paths.get(position), titles.get(position));
                                    break;

                                case R.id.convert:
                                    Bundle bundle1 = new Bundle();
                                    // Convert uses literal keys, so ConvertToMP3 must read
                                    // "convertdata" and "converttitle" from the bundle stored
                                    // under "convertToMp3".
                                    bundle1.putString("convertdata", paths.get(position));
                                    bundle1.putString("converttitle", titles.get(position));
                                    Intent intent1 = new Intent(context, ConvertToMP3.class);
                                    intent1.putExtra("convertToMp3", bundle1);
                                    context.startActivity(intent1);
                                    break;
                            }
                            // Returns true for every entry, matched or not, so each menu click
                            // counts as handled.
                            return true;
                        }
                    });
                }
            });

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
                                    shareVideo(paths.get(position), titles.get(position));
                                    break;

                                case R.id.convert:
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("convertdata", paths.get(position));
                                    bundle1.putString("converttitle", titles.get(position));
                                    Intent intent1 = new Intent(context, ConvertToMP3.class);
                                    intent1.putExtra("convertToMp3", bundle1);
                                    context.startActivity(intent1);
                                    break;
                            }
                            return true;
                        }
                    });

                    // Returning true consumes the long press, so the tap listener does not also
                    // start playback.
                    return true;
                }
            });

            // A plain tap skips the menu and plays directly, with the same bundle as the play
            // entry.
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
        // Glide loads the image asynchronously from the path and crops it to fill the thumbnail.
        Glide.with(context).load(path).centerCrop().into(imageView);
    }

    public void shareVideo(String url, String message){
        // A file:// URI may not leave the app from Android 7 on, so the video's MediaStore URI is sent.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{url}, null);
        // The query matches rows whose DATA column equals the path, so the path must be one that
        // MediaStore has indexed. The first row is taken as the video.
        cursor.moveToFirst();
        // Column 0 is _ID, the only column projected. Appending it to the external video URI gives
        // the content URI that is shared.
        Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        cursor.close();
        Intent videoIntent = new Intent(Intent.ACTION_SEND);
        videoIntent.setType("video/*");
        videoIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        videoIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        context.startActivity(Intent.createChooser(videoIntent, "Share Video with any of the Following..."));
    }


    public String formatDuration(int duration){
        String time = "";
        // duration is in milliseconds. For 4,000,000, hours is 1; the remainder of 400,000 gives
        // minutes 6 and seconds 40, so the result is "1:6:40".
        int hours = duration / (60 * 60 * 1000);
        int minutes = (duration % (60 * 60 * 1000)) / (60 * 1000);
        int seconds = ((duration % (60 * 60 * 1000)) % (60 * 1000)) / 1000;

        // Values under 3,600,000 have no hour part, so 59,000 gives "0:59". Seconds are padded to
        // two digits; minutes are not.
        if(hours > 0){
            time += (hours + ":");
        }

        time += (minutes + ":");

        time += (seconds < 10) ? ("0" + seconds) : ("" + seconds);

        return time;
    }

    public String formatSize(long size){
        String formattedRate = "";

        // Megabytes only, even past a gigabyte, so 1,234,567,890 gives "1234.56MB".
        long megabyte = size / 1000000;
        long kilobyte = (size % 1000000) / 10000;

        // Below one megabyte the whole part is dropped. The hundredths are padded to two digits,
        // so 70,000 gives ".07MB".
        formattedRate += (megabyte > 0) ? ("" + megabyte) : ("");

        formattedRate += ("." + ((kilobyte < 10) ? ("0" + kilobyte) : ("" + kilobyte)));

        formattedRate += "MB";

        return formattedRate;
    }

    /**
     * The value is read as seconds since the epoch, as MediaStore's DATE_ADDED gives it, and
     * printed as day/month/year in the default time zone.
     */
    public String formatDate(int dateInSeconds){
        // The 1000L makes the multiplication long. In int arithmetic, a value such as
        // 1,500,000,000 seconds times 1000 would overflow.
        Date date = new Date(dateInSeconds * 1000L);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        return dateFormat.format(date);
    }
}
