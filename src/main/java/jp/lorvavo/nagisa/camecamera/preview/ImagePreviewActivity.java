/*
 * Shows a picture and turns the action-bar button into Save or Post, depending on the preview mode
 * passed in the intent. In edit mode the picture is decoded from the file named by the
 * "OutputPath" extra. Saving copies that file to shared storage, counts the save in preferences,
 * sends an analytics event and opens the share screen. In post mode the picture comes from the
 * intent's data URI. Posting asks for confirmation, sends a fresh stream of that URI to the BBS
 * API, and on the response shows a completion dialog that counts the post and closes the screen.
 * onCreateOptionsMenu relies on the mode that onCreate has already stored.
 */
package jp.lorvavo.nagisa.camecamera.preview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Response;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.lorvavo.nagisa.camecamera.BaseActivity;
import jp.lorvavo.nagisa.camecamera.KameCameraApp;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.controller.BbsApiAccessSendNewPost;
import jp.lorvavo.nagisa.camecamera.bbs.model.BbsPostStruct;
import jp.lorvavo.nagisa.camecamera.bbs.view.BbsDialogProvider;
import jp.lorvavo.nagisa.camecamera.shareMedia.ShareMediaActivity;

public class ImagePreviewActivity extends BaseActivity {
    /**
     * Used both as the name of the private SharedPreferences file holding the save and post
     * counters and as the folder under external storage that receives saved pictures.
     */
    private static final String SAVE_DIR_NAME = "KameCamera";
    /**
     * Created in postPicture and handed to the confirm dialog; dismissed here once the post
     * response arrives.
     */
    private ProgressDialog progressDialog = null;
    public enum PreviewMode {
        EDIT_PREVIEW,//編集後のプレビュー
        POST_PREVIEW,//投稿前のプレビュー
    }
    /**
     * Read from the "preview_mode" extra in onCreate; it decides which button onCreateOptionsMenu
     * builds and stays null if the extra is absent.
     */
    private PreviewMode mode = null;

    /**
     * Set only when the "OutputPath" extra is present; it is the file that savePicture copies and
     * then deletes.
     */
    private String path = null;
    /**
     * The intent's data URI; in post mode it is opened twice, once for the preview and again as
     * the upload stream.
     */
    private Uri uri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        // ActionBarを取得する
        ActionBar actionBar = getSupportActionBar();
        // ホームボタンで戻れるようにする
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.preview_title);

        Intent i = this.getIntent();
        uri = i.getData();

        Bitmap bmp = null;

        // Class.cast returns null for a null value, so a missing extra leaves mode null instead of
        // throwing.
        mode = PreviewMode.class.cast(i.getExtras().getSerializable("preview_mode"));
        // 編集後のプレビュー
        if (i.getExtras() != null && (path = i.getExtras().getString("OutputPath")) != null) {
            // An empty path, an undecodable file and a missing mode each show an error toast and
            // request finish.
            if (path.length() == 0) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            }
            bmp = BitmapFactory.decodeFile(path);
            if (bmp == null) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            }
            if (mode == null) {
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                finish();
            }
        // 投稿前のプレビュー
        } else if (uri != null && uri.getPath() != null && uri.getPath().length() > 0) {
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                // decodeStream returns null for content it cannot decode, which leaves the image
                // view empty.
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }

        // If neither branch ran, bmp is still null and the view shows no image.
        ImageView iv = (ImageView)findViewById(R.id.preview_image);
        iv.setImageBitmap(bmp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                finish();
                break;
        }
        // Only the home button is consumed here; every other item goes to the superclass.
        return handled ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem saveItem = null;
        Button saveButton = null;
        // Exactly one button is built, labelled Save or Post according to mode.
        if (mode == PreviewMode.EDIT_PREVIEW) {
            saveItem = menu.add(R.string.save);
            saveButton = getActionMenuItemButton(R.string.save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sp = getSharedPreferences(SAVE_DIR_NAME, MODE_PRIVATE);

                    // The counter is raised before the event is sent, so a stored 2 becomes 3, is
                    // committed, and the event label reads "3回".
                    int savePhotoTimes = sp.getInt("save_photo_times", 0);
                    sp.edit().putInt("save_photo_times", ++savePhotoTimes).commit();

                    KameCameraApp.Tracker.send(MapBuilder
                            .createEvent("コンテンツ",
                                    "写真保存", savePhotoTimes + "回", 1L)
                                          .build()
                    );
                    // savePicture starts the share screen, and only then is this screen closed.
                    savePicture();
                    finish();
                }
            });
        } else if (mode == PreviewMode.POST_PREVIEW) {
            saveItem = menu.add(R.string.post);
            saveButton = getActionMenuItemButton(R.string.post);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    postPicture();
                }
            });
        }
        // The custom button replaces the item's default view and is shown with its text in the
        // action bar when there is room.
        saveItem.setActionView(saveButton);
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT
        );

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Copies the edited file into the KameCamera directory on external storage under the same
     * name. It then deletes the source, registers the copy with the media scanner and opens the
     * share screen. A failed copy keeps the source and shows an error.
     */
    private void savePicture() {
        // 保存処理
        File srcFile = new File(path);
        // mkdirs returns false when the folder already exists, so its result is not used; a folder
        // that cannot be created shows up as an IOException from FileOutputStream below.
        final File saveDir = new File(Environment.getExternalStorageDirectory(), SAVE_DIR_NAME);
        saveDir.mkdirs();

        // The copy keeps the source name, and FileOutputStream overwrites any file of that name
        // already in the folder.
        File dstFile = new File(saveDir, srcFile.getName());
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(dstFile);
            // Copies in 10240-byte chunks and writes only the bytes actually read; a 25000-byte
            // file goes as 10240, 10240 and 4520, and read returns -1 at the end.
            byte[] b = new byte[10240];
            int len;
            while((len = fis.read(b)) != -1){
                fos.write(b, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.error);
            return;
        } finally {
            try {
                if (fis != null)    fis.close();
                if (fos != null)    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // コピー元のファイルを削除
        srcFile.delete();

        // MediaStore に登録
        final String[] paths = {dstFile.getPath()};
        // The MIME type is fixed to JPEG whatever the file holds.
        final String[] mineTypes = {"image/jpeg"};
        // A null callback means no notice is received when scanning completes.
        MediaScannerConnection.scanFile(this, paths, mineTypes, null);

        showToast(R.string.saved);

        // 画像シェア用Activityに変更
        Intent intent = new Intent(this, ShareMediaActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        Bundle extras = new Bundle();
        // The share screen gets the new location under the same "OutputPath" key this screen
        // reads.
        extras.putString("OutputPath", dstFile.getPath());
        intent.putExtras(extras);

        startActivity(intent);
    }

    private void postPicture() {
        // プログレスダイアログ表示の準備
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.processing));

        // All posting work waits in this click listener until the user confirms in the dialog.
        BbsDialogProvider.showConfirmtDialog(this, progressDialog, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BbsApiAccessSendNewPost api = new BbsApiAccessSendNewPost(ImagePreviewActivity.this);
                try {
                    // A new stream is opened because the preview stream was closed in onCreate; if
                    // the URI cannot be opened, the exception is only logged and nothing is sent.
                    api.setFileInputStream(getContentResolver().openInputStream(uri));
                    api.setResponseListener(new Response.Listener<ArrayList<BbsPostStruct>>() {
                        @Override
                        public void onResponse(ArrayList<BbsPostStruct> response) {

                            // The counter and the analytics event update only once the completion
                            // dialog calls finished, so a post counts only after that point.
                            BbsDialogProvider.showCompletedDialog(ImagePreviewActivity.this, new BbsDialogProvider.DialogFinishedCallback() {
                                @Override
                                public void finished() {
                                    SharedPreferences sp = getSharedPreferences(SAVE_DIR_NAME, MODE_PRIVATE);

                                    int postPhotoTimes = sp.getInt("post_photo_times", 0);
                                    sp.edit().putInt("post_photo_times", ++postPhotoTimes).commit();

                                    KameCameraApp.Tracker.send(MapBuilder
                                            .createEvent("コンテンツ",
                                                    "投稿", postPhotoTimes + "回", 1L)
                                            .build()
                                    );

                                    finish();
                                }
                            });

                            // The spinner is dismissed only when a response arrives.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                    api.execute();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
