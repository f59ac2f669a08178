package com.quavofen.www.videomotion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;

/**
 * Converts the sound of the video in the "convertToMp3" bundle to <title>.mp3 in the app's music
 * folder, off the main thread, and shows where it was saved or that it failed.
 */
public class ConvertToMP3 extends Activity {

    TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("convertToMp3");
        final String path = bundle.getString("convertdata");
        String title = bundle.getString("converttitle");

        setTitle(title);
        statusView = new TextView(this);
        statusView.setText(R.string.converting);
        setContentView(statusView);

        final File output = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), title + ".mp3");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean converted = convert(path, output);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusView.setText(converted ? getString(R.string.converted, output.getPath())
                                : getString(R.string.convert_failed));
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the video's sound, sample by sample, into an MP3 file. On any failure the partial
     * file is deleted and false is returned.
     */
    public boolean convert(String path, File output){
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)){
            grabber.start();
            try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(output, grabber.getAudioChannels())){
                recorder.setFormat("mp3");
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_MP3);
                recorder.setSampleRate(grabber.getSampleRate());
                recorder.start();
                Frame frame;
                while ((frame = grabber.grabSamples()) != null){
                    recorder.record(frame);
                }
            }
            return true;
        }catch (Exception e){
            output.delete();
            return false;
        }
    }
}
