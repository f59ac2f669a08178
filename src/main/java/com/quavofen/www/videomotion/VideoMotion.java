/*
 * Plays one entry of two parallel lists, paths and titles, read from the intent bundle under keys
 * kept in string resources, starting at the bundle's index. index is the only position state:
 * playVideo sets it, and the MediaController's next and previous listeners read it to step along
 * the lists, clamped at both ends. The two lists must be the same length and the start index must
 * lie within them.
 */
package com.quavofen.www.videomotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * Plays one video of the list that the adapters hand over; the controller's next and previous
 * buttons move along that list and stop at its ends.
 */
public class VideoMotion extends Activity {

    VideoView videoView;
    MediaController mediaController;
    ArrayList<String> paths;
    ArrayList<String> titles;
    int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(getString(R.string.videotransfer));
        paths = bundle.getStringArrayList(getString(R.string.videodata));
        titles = bundle.getStringArrayList(getString(R.string.videotitle));

        videoView = new VideoView(this);
        setContentView(videoView);

        mediaController = new MediaController(this);
        // The first listener is next, the second previous; with three paths at index 2, next
        // computes min(3, 2) = 2 and restarts the last video, while previous at index 0 stays at
        // 0.
        mediaController.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo(Math.min(index + 1, paths.size() - 1));
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo(Math.max(index - 1, 0));
            }
        });
        videoView.setMediaController(mediaController);

        playVideo(bundle.getInt(getString(R.string.videoindex)));
    }

    public void playVideo(int position){
        // index is stored before loading so the next click steps from the video now playing.
        index = position;
        setTitle(titles.get(position));
        videoView.setVideoPath(paths.get(position));
        videoView.start();
    }
}
