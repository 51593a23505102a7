/*
 * Resolves one video Uri and plays it in a VideoView with playback controls. A local file whose
 * name matches "videoname", ignoring case, takes precedence over the parsed extra Uri.
 */
package com.branerix.ln.callrequests.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.utilities.Utils;

import java.io.File;

/**
 * Plays an attachment video: the copy in Pictures/srvideos named "videoname" when it is there
 * (BaseActivity.loadVideo downloads it there), else the " videouri" extra.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        String videoName = getIntent().getStringExtra("videoname");
        // The caller's key starts with a space.
        String videoUri = getIntent().getStringExtra(" videouri");
        Uri uri = videoUri != null ? Uri.parse(videoUri) : null;
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Utils.DIRECTORY_TEMP_VIDEOS);
        // listFiles returns null when the folder is missing or cannot be read, so the scan is
        // skipped and the extra stays in use. The first name match wins.
        if (videoName != null && directory.listFiles() != null) {
            for (File file : directory.listFiles()) {
                if (file.getName().equalsIgnoreCase(videoName)) {
                    uri = Uri.fromFile(file);
                    break;
                }
            }
        }
        Utils.trackLogThread("video " + uri + " PID " + getIntent().getStringExtra("PID"));
        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // With no matching file and no extra, the player and its controls are set up, but nothing
        // is loaded or started.
        if (uri != null) {
            videoView.setVideoURI(uri);
            videoView.start();
        }
    }
}
