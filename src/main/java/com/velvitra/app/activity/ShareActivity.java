/*
 * Previews a photo or video and shares it through ACTION_SEND. The intent extras choose the mode.
 * When actual_file_path is present, the screen plays video_play_path in a loop and shares
 * actual_file_path. Otherwise it decodes video_play_path as a photo and shares that same file.
 * Leaving by either back route sets result code 1001 for the caller.
 */
package com.velvitra.app.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.camera.cute.face.sticker.R;

import java.io.File;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();
        String playPath = intent.getStringExtra("video_play_path");
        String actualPath = intent.getStringExtra("actual_file_path");
        // Only a video comes with a file of its own to share.
        final boolean video = actualPath != null;
        final String sharePath = video ? actualPath : playPath;
        VideoView videoView = findViewById(R.id.vv_video);
        if (video) {
            // The watermark overlay is shown unless the caller passes rm_watermark as true; a
            // missing extra counts as false.
            if (!intent.getBooleanExtra("rm_watermark", false)) {
                findViewById(R.id.img_watermark).setVisibility(View.VISIBLE);
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set in onPrepared because the MediaPlayer is only handed out once
                    // the VideoView has prepared the file.
                    mp.setLooping(true);
                }
            });
            videoView.setVideoPath(playPath);
            videoView.start();
        } else {
            // In photo mode the video view is hidden. If decodeFile fails it returns null, which
            // leaves the ImageView empty.
            videoView.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.img_photo)).setImageBitmap(BitmapFactory.decodeFile(playPath));
        }
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType(video ? "video/mp4" : "image/jpeg");
                // The stream is a file Uri of sharePath, so in video mode the separate actual file
                // is sent rather than the preview file.
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharePath)));
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed means the toolbar back button also sets result 1001.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives 1001 in
        // onActivityResult.
        setResult(1001);
        super.onBackPressed();
    }
}
