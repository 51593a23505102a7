/*
 * Picks the image source from the launching intent's extras and shows it in one ImageView; Up
 * closes the screen.
 */
package com.branerix.ln.callrequests.activities;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.branerix.ln.callrequests.R;

/**
 * Shows one image attachment full size: a local file ("PREVIEW"), a content URI ("PREVIEW_URI"),
 * or a stored document loaded by "PREVIEW_URL" and "PID".
 */
public class AttachmentsPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments_preview);
        try {
            getSupportActionBar().setTitle(getString(R.string.attachments));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ImageView imageView = findViewById(R.id.preview_image);
        // Sources are tried in a fixed order: file path, then content URI, then the PID branch. An
        // intent carrying several extras shows only the first match, and with none of them the
        // view stays empty.
        if (getIntent().getStringExtra("PREVIEW") != null) {
            // decodeFile returns null for an unreadable path, which leaves the view blank rather
            // than failing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("PREVIEW")));
        } else if (getIntent().getStringExtra("PREVIEW_URI") != null) {
            imageView.setImageURI(Uri.parse(getIntent().getStringExtra("PREVIEW_URI")));
        } else if (getIntent().hasExtra("PID")) {
            loadImage(imageView, getIntent().getStringExtra("PREVIEW_URL"), getIntent().getStringExtra("PID"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
