/*
 * Shows the attachments kept in the shared AttachmentsProperties list as pages of a ViewPager.
 * When that singleton's attach flag is set, it also lets the user pick files, capture photos or
 * videos with the camera, and delete the page on screen. onCreate seeds the working list
 * m_newAttachmentList from the shared list. Each add or delete changes the working list first,
 * copies it back into the shared list with clear plus addAll, then refreshes the adapter and calls
 * updatePages. Picked files are converted to Base64 on a background thread. Camera captures go to
 * files chosen before the camera starts and are polled with a Handler until they have content.
 * Leaving through home or back clears the attach flag and returns the working list size as the
 * "FILE_COUNT" extra with RESULT_OK.
 */
package com.branerix.ln.callrequests.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.branerix.ln.callrequests.AnalyticsService;
import com.branerix.ln.callrequests.R;
import com.branerix.ln.callrequests.adapters.CustomPageAdapter;
import com.branerix.ln.callrequests.datamodels.Attachment;
import com.branerix.ln.callrequests.properties.AttachmentsProperties;
import com.branerix.ln.callrequests.sharedpreferences.SharedValues;
import com.branerix.ln.callrequests.utilities.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The Activity is its own listener for the previous and next buttons and for page changes, so both
 * the button clicks and swipes end in onClick or onPageSelected below.
 */
public class AttachmentsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Request codes tell the results apart in onActivityResult and onRequestPermissionsResult, so
     * each value in each group must be distinct: 10 is the file picker, 20 the photo capture and
     * 50 the video capture; 30 and 40 are the camera and storage permission requests.
     */
    private static final int ADD_FILE_REQ_CODE = 10;
    private static final int ADD_IMAGE_REQ_CODE = 20;
    private static final int ADD_VIDEO_REQ_CODE = 50;
    private static final int PERMISSION_CODE_CAMERA = 30;
    private static final int PERMISSION_CODE_STORAGE = 40;
    /**
     * Output file for a photo capture, set by openCamera before the camera starts and read again
     * when ADD_IMAGE_REQ_CODE returns; while it is null, updateAdapter does nothing.
     */
    private File imageFile;
    /**
     * Output file for a video recording, set by openCamera and read by processVideoResult,
     * videoSaved and loadVideoInAdapter; while it is null, processVideoResult does nothing.
     */
    private File videoFile;

    /**
     * Working list behind every add and delete; after each change its contents are copied into the
     * shared list, and its size is what home and back report as FILE_COUNT.
     */
    private ArrayList<Attachment> m_newAttachmentList = new ArrayList<>();

    ArrayList<Attachment> addedFiles;
    /**
     * Target page worked out by the previous and next buttons before it is passed to the pager.
     */
    private int pagerCountItem = 0;
    /**
     * Adapter created in view-only mode in onCreate, or created when the first attachment is
     * added; delete and navigation prefer it whenever it is non-null.
     */
    CustomPageAdapter m_customPageAdapter;
    /**
     * Adapter created in attach mode only when the shared list already has items at start; it
     * stays on the pager until an add creates m_customPageAdapter, after which both fields are
     * non-null.
     */
    CustomPageAdapter m_customPageAdapterForViewOnly;
    ViewPager m_attachments_viewPager_files;
    /**
     * Shows the page label as "current/total", for example "2/5".
     */
    TextView m_fileIndex;
    ImageButton m_attach;
    ImageButton m_camera;
    ImageButton m_delete;


    /**
     * Re-evaluated on every resume, so turning debug mode on elsewhere shows the base class log
     * layout as soon as this screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SharedValues.getInstance(this).isDebugEnabled()){
            showLogLayout(null);
        }else {
            SharedValues.getInstance(this).setDebugEnabled(false);
        }

    }

    /**
     * Builds the screen in one of two modes chosen by the shared attach flag: view-only, where
     * only paging is possible, or attach, where the camera, attach and delete buttons are wired in
     * as well.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments);
        AnalyticsService.getInstance().trackPage(AnalyticsService.ATTACHMENTS_PAGE,getLifecycle());
        Utils.trackLogThread("Attachments Activity Created  ");
        Utils.trackLogThread("Attachments List size  "+ AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
        // The loop copies references, so the working list and the shared list hold the same
        // Attachment objects; only the lists themselves are separate.
        if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
            for (Attachment attachment : AttachmentsProperties.getINSTANCE().getAttachmentsList()) {
                m_newAttachmentList.add(attachment);
            }
        }
        // getSupportActionBar returns null when the theme has no action bar; catching the
        // NullPointerException lets the screen open without the title and up button.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.attachments));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ImageButton previous = findViewById(R.id.attachments_imageButton_previous);
        ImageButton next = findViewById(R.id.attachments_imageButton_next);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);


        m_camera = findViewById(R.id.attachments_button_camera);
        m_attach = findViewById(R.id.attachments_button_attach);
        m_delete = findViewById(R.id.attachmentsActivity_fabButton_delete);

        // These defaults (delete visible, weight sum 3) are overridden by both branches below
        // according to mode and list size.
        m_delete.setVisibility(View.VISIBLE);

        adjustBottomLinearLayout(View.VISIBLE);

        m_fileIndex = findViewById(R.id.attachments_textView_fileIndex);
        m_attachments_viewPager_files = findViewById(R.id.attachments_viewPager_files);

        // View-only mode hides every editing button and uses the two-slot weight sum, then binds
        // an adapter even when the list is empty, so m_customPageAdapter is non-null in this mode.
        if (!AttachmentsProperties.getINSTANCE().isAttach()) {
            m_attach.setVisibility(View.GONE);
            m_delete.setVisibility(View.GONE);
            adjustBottomLinearLayout(View.GONE);
            m_camera.setVisibility(View.GONE);

            m_customPageAdapter = new CustomPageAdapter(this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
            m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
            m_attachments_viewPager_files.addOnPageChangeListener(this);


            // The pager opens on page 0, so the label starts at "1/N"; with 3 attachments it reads
            // "1/3". An empty list leaves the label as it is in the layout.
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size()>0){
                m_fileIndex.setText("1/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            }


        } else {
            m_attach.setVisibility(View.VISIBLE);


            // With nothing attached yet, the files area is made INVISIBLE rather than GONE, so it
            // keeps its space in the layout while delete is hidden.
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() < 1){
                m_delete.setVisibility(View.GONE);

                adjustBottomLinearLayout(View.GONE);
                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
            }else {
                m_delete.setVisibility(View.VISIBLE);
                adjustBottomLinearLayout(View.VISIBLE);
                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);

            }
            m_camera.setVisibility(View.VISIBLE);


            // The adapter is bound only when there is something to show; otherwise both adapter
            // fields stay null until the first add creates m_customPageAdapter.
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                m_customPageAdapterForViewOnly = new CustomPageAdapter(this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_attachments_viewPager_files.setAdapter(m_customPageAdapterForViewOnly);
                m_attachments_viewPager_files.addOnPageChangeListener(this);
                m_fileIndex.setText("1/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            }

        }
        //check for camera permission
        m_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.trackLogThread("Clicked:camera");
                try {
                    // Without the camera grant, the request is made and the flow resumes in
                    // onRequestPermissionsResult under PERMISSION_CODE_CAMERA; openCamera runs
                    // directly only when the grant is already held.
                    if (ContextCompat.checkSelfPermission(AttachmentsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AttachmentsActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE_CAMERA);
                    } else if (ContextCompat.checkSelfPermission(AttachmentsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        openCamera();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        //check for storage permission
        m_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.trackLogThread("Clicked:Attachments");
                // On Android 13 (API 33) and later the document picker is opened for any type with
                // no storage permission. Earlier versions first need WRITE_EXTERNAL_STORAGE and
                // limit the picker to local images and videos.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, ADD_FILE_REQ_CODE);
                }else {
                    if (ActivityCompat.checkSelfPermission(AttachmentsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AttachmentsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE_STORAGE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        // setType gives the base type, and EXTRA_MIME_TYPES widens the choice to
                        // videos as well.
                        String[] mimetypes = {"image/*", "video/*"};
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(intent, ADD_FILE_REQ_CODE);
                    }
                }
            }
        });

        m_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.trackLogThread("Clicked:Delete");

                // Nothing happens until some adapter and the pager exist; the confirmation dialog
                // guards the removal.
                if ((m_customPageAdapter != null || m_customPageAdapterForViewOnly != null) && m_attachments_viewPager_files != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                    builder.setMessage(R.string.deleteAttachmentMessage);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The pager position indexes the working list, which matches what the
                            // adapter shows because both are rebuilt from it after every change.
                            // For example, with 3 items on the second page, index 1 is removed and
                            // 2 remain.
                            int position = m_attachments_viewPager_files.getCurrentItem();
                            m_newAttachmentList.remove(position);

                            // When the last attachment goes, the label is cleared and delete
                            // hidden; otherwise the files area stays visible.
                            if (m_newAttachmentList.size()<1){
                                m_fileIndex.setText("");
                                m_delete.setVisibility(View.GONE);
                                adjustBottomLinearLayout(View.GONE);
                                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);

                            }else {
                                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                            }

                            // Whichever adapter exists gets the shortened list and is set on the
                            // pager again so that its pages are rebuilt; m_customPageAdapter wins
                            // when both exist.
                            if (m_customPageAdapter == null) {
                                m_customPageAdapterForViewOnly.updateAttachments(m_newAttachmentList);
                                m_attachments_viewPager_files.setAdapter(m_customPageAdapterForViewOnly);

                            } else {
                                m_customPageAdapter.updateAttachments(m_newAttachmentList);
                                m_attachments_viewPager_files.setAdapter(m_customPageAdapter);

                            }
                            // clear plus addAll keeps the shared list object in place, so
                            // everything holding a reference to it, such as adapters built from
                            // getAttachmentsList(), sees the deletion.
                            AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
                            AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(m_newAttachmentList);
                            Utils.trackLogThread("attachments after deleting  " + m_newAttachmentList.size());
                            // Afterwards the pager moves to the last remaining page rather than to
                            // a neighbour; deleting one of 4 shows page 3 with "3/3".
                            updatePages();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Copies a picked video into the public Pictures/srvideos folder and returns the copy as
     * Base64, filling in the attachment's thumbnail, name, size and file Uri from the copy. It
     * returns "" without writing anything when Utils knows no extension for the type, and the
     * caller then throws.
     */
    private String getBase64Video(InputStream iStream, Attachment attachment, String lastSegment) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file;
        File myDirVideo = new File(folder, "srvideos");
        // mkdir creates only this one folder level under the public Pictures directory.
        if (!myDirVideo.exists()) {
            myDirVideo.mkdir();
        }
        String extension = Utils.getVideoFileExtension(attachment.getFileType());
        String timestamp = System.currentTimeMillis() + "";
        // The name takes the last file name of the text after the first ':' of the last path
        // segment when there is one, else the current time in milliseconds. Example: "video:1234"
        // with extension ".mp4" gives "CallRequests_1234.mp4", "primary:Movies/clip" gives
        // "CallRequests_clip.mp4".
        String name = "CallRequests_" + ((lastSegment.contains(":")) ? new File(lastSegment.split(":")[1]).getName() : timestamp) + extension;
        if (!TextUtils.isEmpty(extension)) {
            file = new File(myDirVideo, name);
        } else {
            return "";
        }
        // The copy moves 5 KB (5120 bytes) per read; a 12,000-byte stream is written as 5120, 5120
        // and 1760 bytes, after which read returns -1.
        BufferedInputStream bis = new BufferedInputStream(iStream, 1024 * 5);
        byte[] baf = new byte[1024 * 5];
        // FileOutputStream truncates an existing file, so a name taken from the same source
        // segment replaces the earlier copy.
        FileOutputStream fos = new FileOutputStream(file);
        int current = 0;
        while ((current = bis.read(baf)) != -1) {
            fos.write(baf, 0, current);
        }
        fos.flush();
        fos.close();
        // The source stream has been drained by the copy, so the Base64 text is read back from the
        // written file.
        String base64Data = Utils.getBase64String(new FileInputStream(file), file);
        attachment.setVideoThumbnail(Utils.getFrameFromVideoLocal(file.getAbsolutePath()));
        attachment.setFileName(file.getName());
        attachment.setFileSize((int) Utils.getFileSize(file.length()));
        attachment.setUri(Uri.fromFile(file));
        return base64Data;
    }

    /**
     * Jumps to the last attachment and shows "N/N", or hides the files area with INVISIBLE when
     * the shared list is empty. With 4 items it sets page 3 and writes "4/4".
     */
    private void updatePages() {
        if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
            // With a single item the pager is already on page 0, so only the label is set.
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() == 1) {
                m_fileIndex.setText("1/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            } else {
                m_attachments_viewPager_files.setCurrentItem(AttachmentsProperties.getINSTANCE().getAttachmentsList().size()-1);
                m_fileIndex.setText(AttachmentsProperties.getINSTANCE().getAttachmentsList().size() + "/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            }
        }else {
            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Up is handled like back: the attach flag is cleared so a later visit starts view-only unless
     * the caller sets it again, and the launching Intent returns with FILE_COUNT. Returning true
     * marks every menu item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked:Home");
            AttachmentsProperties.getINSTANCE().setAttach(false);
            Intent intent = getIntent();
            intent.putExtra("FILE_COUNT", m_newAttachmentList.size());
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    /**
     * Continues the flows that had to ask for a permission first. An interrupted request arrives
     * with empty arrays, which matches no branch, so nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.trackLogThread("onRequestPermissionsResult: "+ permissions.length +"  "+ requestCode);
        switch (requestCode){
            case PERMISSION_CODE_CAMERA:
                // grantResults[0] belongs to the single CAMERA permission requested by the camera
                // button.
                if (permissions.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                        builder.setMessage(R.string.grantNecessaryPermission);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }else if (permissions.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&  grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                        builder.setMessage(R.string.grantNecessaryPermission);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                break;
            // A storage grant opens the same image and video picker as the attach button's
            // older-Android path, with a read-grant flag added.
            case PERMISSION_CODE_STORAGE:
                if (permissions.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, ADD_FILE_REQ_CODE);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                        builder.setMessage(R.string.grantNecessaryPermission);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                break;
        }
    }

    /**
     * Handles a finished recording. A size value above 50 from Utils.getFileSize deletes the file
     * with a toast. A size over Utils' limit shows the toast and keeps the file. An empty file is
     * polled by videoSaved, and anything else is added right away.
     */
    private void processVideoResult(){
        if (videoFile != null){
            if (Utils.getFileSize(videoFile.length()) > 50){
                    Utils.trackLogThread(getString(R.string.checkFileSize));
                    Toast.makeText(AttachmentsActivity.this,R.string.checkFileSize,Toast.LENGTH_LONG).show();
                    videoFile.delete();
            }else {
                try {
                    if (Utils.isLimitExceeded(Utils.getFileSize(videoFile.length()))){
                        Utils.trackLogThread(getString(R.string.checkFileSize));
                        Toast.makeText(AttachmentsActivity.this,R.string.checkFileSize,Toast.LENGTH_LONG).show();
                    }else {
                        FileInputStream fin = new FileInputStream(videoFile);
                        // A zero reading means the camera has not yet written to the file, so
                        // loading waits for videoSaved. Its callback ignores the stream, because
                        // loadVideoInAdapter reopens videoFile itself.
                        if (fin.available() == 0){
                            videoSaved(fin, 2500, new OnImageSaved() {
                                @Override
                                public void onSaved(FileInputStream iStream) {
                                    loadVideoInAdapter();
                                }
                            });
                        }else {
                            // This stream is only used for the emptiness test; loadVideoInAdapter
                            // opens its own.
                            fin.close();
                            loadVideoInAdapter();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Utils.trackLogThread("Update Adapter "+e.getMessage());
                }
            }
        }

    }
    /**
     * Turns videoFile into an attachment, with its type from the file name, Base64 of the whole
     * file, a file Uri and a thumbnail. It adds the attachment to the working list, mirrors that
     * into the shared list and refreshes the pager at the last page.
     */
    private void loadVideoInAdapter(){
        try {
            String type = Utils.getFileType(videoFile.getName());
            Attachment attachment = new Attachment();
            attachment.setFileType(type);
            attachment.setFileName(videoFile.getName());
            attachment.setBase64(Utils.getBase64String(new FileInputStream(videoFile), videoFile));
            attachment.setUri(Uri.fromFile(videoFile));

            // A thumbnail failure of any Throwable is swallowed, so the video is still added, just
            // without a thumbnail.
            try {
                attachment.setVideoThumbnail(Utils.getFrameFromVideoLocal(videoFile.getAbsolutePath()));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            attachment.setAttachmentType("video");
            m_newAttachmentList.add(attachment);

            AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
            AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(m_newAttachmentList);
            // The first attachment since opening in attach mode creates m_customPageAdapter bound
            // to the shared list and replaces any view-only adapter on the pager; later adds
            // update and notify the existing adapter.
            if (m_customPageAdapter == null) {

                m_customPageAdapter = new CustomPageAdapter(this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                m_attachments_viewPager_files.addOnPageChangeListener(this);

            } else {
                m_customPageAdapter.updateAttachments(AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_customPageAdapter.notifyDataSetChanged();
            }
            updatePages();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    // Re-checks after a delay until the recorded video file has content.
    private void videoSaved(final FileInputStream fis, final int delayMillis,
                            final OnImageSaved onImageSaved) {
        // The progress indicator stays up across every polling round and is dismissed once content
        // is seen.
        showProgress();
        Handler handler = new Handler();
        // Rechecks every `delayMillis` milliseconds; the caller passes 2500, which is 2.5 seconds. It
        // runs on the UI thread's looper because the Handler is created there.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    final FileInputStream iStream = new FileInputStream(videoFile);
                    // The stream checked here is the one from the previous round, closed once
                    // checked; the new stream goes on to the next round or the callback, and is
                    // closed after it. There is no retry limit.
                    int available = fis.available();
                    fis.close();
                    if (available == 0) {
                        videoSaved(iStream, delayMillis, onImageSaved);
                    } else {
                        dismissProgress();
                        if (onImageSaved != null) {
                            onImageSaved.onSaved(iStream);
                        }
                        // The stream is closed as soon as the callback returns, so a callback must
                        // finish with it synchronously.
                        iStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, delayMillis);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.trackLogThread("onActivityResult  request code:  "+ requestCode);
        addedFiles = new ArrayList<>();
        switch (requestCode) {
            case ADD_FILE_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    showProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a single Uri from getData is handled; when it is null, nothing
                            // is added.
                            if (data.getData() != null) {
                                final Uri uri = data.getData();
                                ContentResolver cR = getContentResolver();
                                // try-with-resources closes the picked stream after processing,
                                // including when an exception is thrown.
                                try (InputStream fis = cR.openInputStream(uri)) {
                                    // Utils maps the resolver's MIME type to a file type; an empty
                                    // result ends in the invalidFile toast.
                                    String type = Utils.getFileType(cR.getType(uri));

                                    if (!TextUtils.isEmpty(type)) {
                                        // The size is read from available() on the freshly opened
                                        // stream; above 50, in the units Utils.getFileSize
                                        // returns, the file is refused, and the buttons are
                                        // re-evaluated on the UI thread.
                                        if (Utils.getFileSize(fis.available()) > 50) {
                                            dismissProgress();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(AttachmentsActivity.this, R.string.checkFileSize, Toast.LENGTH_LONG).show();

                                                    if (m_newAttachmentList.size() < 1) {
                                                        m_delete.setVisibility(View.GONE);
                                                        adjustBottomLinearLayout(View.GONE);
                                                        findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                                                    } else {
                                                        m_delete.setVisibility(View.VISIBLE);
                                                        adjustBottomLinearLayout(View.VISIBLE);
                                                        findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });

                                        } else {
                                            // A second, configurable limit checked through Utils;
                                            // passing the first check does not imply passing this
                                            // one.
                                            if (Utils.isLimitExceeded(Utils.getFileSize(fis.available()))) {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        Toast.makeText(AttachmentsActivity.this, R.string.checkFileSize, Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            } else {

                                                Attachment attachment = new Attachment();
                                                attachment.setFileType(type);
                                                // Types containing neither "video" nor "image", such
                                                // as a PDF, are added under their own name with their
                                                // bytes as they are, and no attachment type.
                                                if (type.contains("video")) {
                                                    // Videos are copied to a file named from the Uri's
                                                    // last segment, and images are decoded and
                                                    // re-encoded as JPEG.
                                                    attachment.setBase64(getBase64Video(fis, attachment, uri.getLastPathSegment()));
                                                    attachment.setAttachmentType("video");
                                                } else if (type.contains("image")) {
                                                    attachment.setBase64(getBase64Image(fis, attachment));
                                                    attachment.setAttachmentType("image");
                                                } else {
                                                    attachment.setBase64(getBase64File(fis, attachment, uri));
                                                }
                                                // Nothing could be read or written: no attachment.
                                                if (TextUtils.isEmpty(attachment.getBase64())) {
                                                    throw new IOException("No data read from " + uri);
                                                }
                                                // Both lists are changed on the worker thread, and
                                                // the views are touched only inside runOnUiThread
                                                // below.
                                                m_newAttachmentList.add(attachment);

                                                AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
                                                AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(m_newAttachmentList);

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Same adapter pattern as the camera paths: create
                                                        // m_customPageAdapter on the first add, otherwise
                                                        // give it the working list and set it on the pager
                                                        // again.
                                                        if (m_customPageAdapter == null) {

                                                            m_customPageAdapter = new CustomPageAdapter(AttachmentsActivity.this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
                                                            m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                                                            m_attachments_viewPager_files.addOnPageChangeListener(AttachmentsActivity.this);
                                                        } else {
                                                            m_customPageAdapter.updateAttachments(m_newAttachmentList);
                                                            m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                                                        }
                                                        updatePages();
                                                        dismissProgress();
                                                        // After a successful add the working list is never
                                                        // empty, so this normally takes the visible branch.
                                                        if (m_newAttachmentList.size() < 1) {
                                                            m_delete.setVisibility(View.GONE);
                                                            adjustBottomLinearLayout(View.GONE);
                                                            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                                                        } else {
                                                            m_delete.setVisibility(View.VISIBLE);
                                                            adjustBottomLinearLayout(View.VISIBLE);
                                                            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                                Toast.makeText(AttachmentsActivity.this, R.string.invalidFile, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    dismissProgress();
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
                break;
            // The visibility block after each camera case runs whether the capture succeeded or
            // was cancelled.
            case ADD_IMAGE_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    updateAdapter();
                }
                if (m_newAttachmentList.size()<1){
                    m_delete.setVisibility(View.GONE);
                    adjustBottomLinearLayout(View.GONE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                }else {
                    m_delete.setVisibility(View.VISIBLE);
                    adjustBottomLinearLayout(View.VISIBLE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                }
                break;
            case ADD_VIDEO_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    processVideoResult();
                }
                if (m_newAttachmentList.size()<1){
                    m_delete.setVisibility(View.GONE);
                    adjustBottomLinearLayout(View.GONE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                }else {
                    m_delete.setVisibility(View.VISIBLE);
                    adjustBottomLinearLayout(View.VISIBLE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Sets the weight sum of the bottom button row: 2 for GONE and 3 for any other value,
     * INVISIBLE included.
     */
    private void adjustBottomLinearLayout(int visibility) {
        LinearLayout linearLayout = findViewById(R.id.attachments_linearLayout_buttons);
        if (visibility == View.GONE){
            linearLayout.setWeightSum(2);
        }else {
            linearLayout.setWeightSum(3);
        }
    }

    /**
     * Photo counterpart of processVideoResult. It checks only Utils' limit and keeps the file on
     * refusal. Otherwise it loads the photo at once, or polls first when the file is still empty.
     */
    private void updateAdapter() {
        if (imageFile != null) {
            if (Utils.isLimitExceeded(Utils.getFileSize(imageFile.length()))) {
                Toast.makeText(this, R.string.checkFileSize, Toast.LENGTH_LONG).show();
            } else {
                try {
                    final FileInputStream fin = new FileInputStream(imageFile);
                    // openCamera created imageFile empty before starting the camera, so zero bytes
                    // means the capture has not landed yet.
                    if (fin.available() == 0) {
                        imageSaved(fin, 2500, new OnImageSaved() {
                            @Override
                            public void onSaved(FileInputStream iStream) {
                                loadImageInAdapter(iStream);
                            }
                        });
                    } else {
                        loadImageInAdapter(fin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.trackLogThread("Update Adapter " + e.getMessage());
                }
            }
        }
    }

    /** Reads a picked file of another type whole; its name is the one the picker shows. */
    private String getBase64File(InputStream iStream, Attachment attachment, Uri uri) throws IOException {
        // The last path segment is the fallback name when the display-name query returns no cursor
        // or no row.
        String name = uri.getLastPathSegment();
        // query may return null; try-with-resources closes the cursor when one is returned.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        // The whole file is held in memory before encoding, and the Base64 text is about a third
        // larger: 3 bytes become 4 characters. Base64.DEFAULT also inserts line breaks.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 5];
        for (int current; (current = iStream.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, current);
        }
        attachment.setFileName(name);
        // The size comes from the byte count actually read, not from the provider.
        attachment.setFileSize((int) Utils.getFileSize(bytes.size()));
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Decodes an image stream and re-encodes it as a JPEG copy in Pictures/attachments named
     * "CallRequest_<millis>.jpeg". It returns that copy as Base64 and records its size, name and
     * Uri. On any exception, for example when decodeStream returns null for undecodable data and
     * compress then throws, it returns "".
     */
    private String getBase64Image(InputStream iStream, Attachment attachment){
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(iStream);

            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File myDirImage = new File(folder, "attachments");
            File file;
            if (!myDirImage.exists()) {
                myDirImage.mkdir();
            }
            String name = "CallRequest_" + System.currentTimeMillis();
            file = new File(myDirImage, name + ".jpeg");
            FileOutputStream fos = new FileOutputStream(file);
            // The quality setting maps positions 0, 1 and 2 to JPEG quality 20, 65 and 100; any
            // other position writes no image data, leaving an empty file.
            if (SharedValues.getInstance(this).getQualityPosition() == 0) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);

            }else if(SharedValues.getInstance(this).getQualityPosition() == 1) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 65, fos);

            }else if (SharedValues.getInstance(this).getQualityPosition() == 2){
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            fos.close();
            // The attachment carries the re-encoded copy, not the original bytes.
            String base64Data = Utils.getBase64String(new FileInputStream(file),file);
            attachment.setFileSize((int)Utils.getFileSize(file.length()));
            attachment.setFileName(file.getName());
            attachment.setUri(Uri.fromFile(file));

            return base64Data;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Builds a photo attachment from a stream opened on imageFile. Its image path stays the
     * camera's file while its name, size and Uri point at the JPEG copy, so two files exist on
     * disk.
     */
    private void loadImageInAdapter(FileInputStream iStream){
        try {
            Utils.trackLogThread("load image Adapter " + iStream.available() +" available");
            String type = Utils.getFileType(imageFile.getName());

            Attachment attachment = new Attachment();

            attachment.setFileType(type);
            attachment.setBase64(getBase64Image(iStream,attachment));
            // imageSaved hands its stream over without closing it, so this close releases it.
            iStream.close();
            // An image that could not be decoded or copied is not added.
            if (TextUtils.isEmpty(attachment.getBase64())) {
                return;
            }
            attachment.setImagePath(imageFile.getAbsolutePath());
            attachment.setAttachmentType("image");
            m_newAttachmentList.add(attachment);

            AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
            AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(m_newAttachmentList);
            Utils.trackLogThread("attachments list  "+ m_newAttachmentList.size());

            // Same adapter pattern as loadVideoInAdapter: create on the first add in this screen,
            // otherwise update and notify.
            if (m_customPageAdapter == null) {

                m_customPageAdapter = new CustomPageAdapter(this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                m_attachments_viewPager_files.addOnPageChangeListener(this);
            } else {
                m_customPageAdapter.updateAttachments(AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_customPageAdapter.notifyDataSetChanged();
            }
            updatePages();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Re-checks after a delay until the captured image file has content.
    private void imageSaved(final FileInputStream fis, final int delayMillis,
                            final OnImageSaved onImageSaved) throws FileNotFoundException {
        showProgress();
        Handler handler = new Handler();
        // The delay is in milliseconds. Callers pass 2500, so the file
        // is rechecked every 2.5 seconds. `new Handler()` binds to the calling thread's looper, so
        // this runs on the UI thread.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    final FileInputStream iStream = new FileInputStream(imageFile);
                    // The emptiness test reads the stream from the previous round, while the
                    // freshly opened stream is handed to the next round or to the callback. So the
                    // callback always gets a stream opened after content was seen. The checked
                    // stream is closed. There is no retry limit: the check repeats as long as the
                    // file reads as empty.
                    int available = fis.available();
                    fis.close();
                    if (available == 0) {
                        imageSaved(iStream, delayMillis, onImageSaved);
                    } else {
                        dismissProgress();
                        if (onImageSaved != null) {
                            // From here the callback owns iStream and must close it;
                            // loadImageInAdapter does.
                            onImageSaved.onSaved(iStream);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, delayMillis);
    }


    /**
     * Offers record video (positive), capture image (negative) or cancel (neutral) in a dialog
     * that cannot be dismissed by tapping outside. Both capture paths choose their output file
     * first and pass it through a FileProvider Uri with a write grant. The provider authority must
     * match a provider declared for the app, or getUriForFile throws.
     */
    private void openCamera() {
        Utils.trackLogThread("Clicked:openCamera");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.openCamera));
        builder.setPositiveButton(getString(R.string.recordVideo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Utils.trackLogThread("clicked record video");

                    String state = Environment.getExternalStorageState();
                    // When external storage is not mounted, no camera starts and the dialog simply
                    // closes.
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        String name = "CallRequests_" + System.currentTimeMillis() + ".mp4";
                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File videoDirectory = new File(folder, "srvideos");
                        if (!videoDirectory.exists()) {
                            videoDirectory.mkdir();
                        }
                        // The video file is only named here; the camera creates it, and videoFile
                        // keeps the path for processVideoResult.
                        videoFile = new File(videoDirectory, name);
                        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AttachmentsActivity.this, "com.branerix.LN.CallRequests.provider", videoFile));
                        SharedValues sharedValues = SharedValues.getInstance(AttachmentsActivity.this);
                        // Quality positions 0 and 1 ask for low video quality (0), position 2 for
                        // high (1); other positions leave the camera's default.
                        if (sharedValues.getQualityPosition() == 0 || sharedValues.getQualityPosition() == 1) {
                            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

                        }else if (sharedValues.getQualityPosition() == 2) {
                            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        }
                        startActivityForResult(cameraIntent, ADD_VIDEO_REQ_CODE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.captureImage), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Utils.trackLogThread("Clicked:Capture Image");
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        String name = "Attachment_"  + System.currentTimeMillis() + ".jpeg";
                        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        // The photo goes straight into the public Pictures folder, not a
                        // subfolder, and is created empty so that updateAdapter can poll it.
                        imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), name);

                        if (!imageFile.exists()) {
                            imageFile.createNewFile();
                        }

                        Utils.trackLogThread("Update Adapter camera "+ imageFile.getPath());

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AttachmentsActivity.this, "com.branerix.LN.CallRequests.provider", imageFile));
                        startActivityForResult(cameraIntent, ADD_IMAGE_REQ_CODE);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Back returns like home and adds a read-grant flag to the returned Intent along with
     * FILE_COUNT.
     */
    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        AttachmentsProperties.getINSTANCE().setAttach(false);
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("FILE_COUNT", m_newAttachmentList.size());
        Utils.trackLogThread("attachments size:  "+ m_newAttachmentList.size());
        setResult(RESULT_OK, intent);
        finish();
    }

    private String getFilePath() {
        return imageFile.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        // Previous and next wrap around. With 3 pages, previous on page 0 gives -1 and jumps to 2,
        // and next on page 2 gives 3, which equals the count, so it jumps back to 0.
        switch (v.getId()) {
            case R.id.attachments_imageButton_previous:
                Utils.trackLogThread("Clicked:Previous");
                // Previous and next step from the page on screen, whether it was reached by a
                // swipe, a button or an added or deleted attachment.
                pagerCountItem = m_attachments_viewPager_files.getCurrentItem() - 1;
                // Nothing moves until some adapter exists; m_customPageAdapter's count is
                // preferred when both exist.
                if (m_attachments_viewPager_files != null && (m_customPageAdapter != null || m_customPageAdapterForViewOnly != null)) {
                    if (pagerCountItem < 0) {
                        if(m_customPageAdapter!=null)
                        pagerCountItem = m_customPageAdapter.getCount() - 1;
                        else if(m_customPageAdapterForViewOnly!=null)
                            pagerCountItem = m_customPageAdapterForViewOnly.getCount() - 1;
                        m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                    } else {
                        m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                    }
                }
                break;

            case R.id.attachments_imageButton_next:
                Utils.trackLogThread("Clicked:Next");
                pagerCountItem = m_attachments_viewPager_files.getCurrentItem() + 1;
                // Every out-of-range value falls back to page 0, and only a value inside 0 to
                // count-1 is used as it is.
                if (m_attachments_viewPager_files != null && (m_customPageAdapter != null || m_customPageAdapterForViewOnly != null)) {
                    if(m_customPageAdapter!=null)
                    {
                    if (pagerCountItem == m_customPageAdapter.getCount())
                    {
                        pagerCountItem = 0;
                        m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                    }
                    else if (pagerCountItem < 0)
                    {
                        pagerCountItem = 0;
                        m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                    }
                    else if (pagerCountItem > m_customPageAdapter.getCount()) {
                        pagerCountItem = 0;
                        m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                    } else {
                        m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                    }

                    }
                    else if(m_customPageAdapterForViewOnly!=null)
                    {
                        if (pagerCountItem == m_customPageAdapterForViewOnly.getCount())
                        {
                            pagerCountItem = 0;
                            m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                        }
                        else if (pagerCountItem < 0)
                        {
                            pagerCountItem = 0;
                            m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                        }
                        else if (pagerCountItem > m_customPageAdapterForViewOnly.getCount()) {
                            pagerCountItem = 0;
                            m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                        } else {
                            m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only page selection matters here; the scroll callbacks are required by the listener
     * interface and do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The label uses the shared list's size, so position 1 of 3 items reads "2/3".
     */
    @Override
    public void onPageSelected(int position) {
        m_fileIndex.setText((position + 1) + "/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Callback for imageSaved and videoSaved, called on the UI thread with a stream opened after
     * the captured file showed content.
     */
    public interface OnImageSaved {
        public void onSaved(FileInputStream iStream);
    }
}
