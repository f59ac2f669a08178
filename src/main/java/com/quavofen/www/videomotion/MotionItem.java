package com.quavofen.www.videomotion;

/**
 * Holds raw strings. The adapters parse duration and date with Integer.parseInt and size with
 * Long.parseLong, so they must be decimal digits within those ranges.
 */
public class MotionItem {
    private String path;
    private String title;
    String duration;
    String size;
    String date;

    public MotionItem(String path, String title, String duration, String size, String dateAdded){
        this.path = path;
        this.title = title;
        this.duration = duration;
        this.size = size;
        this.date = dateAdded;
    }


    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }
}
