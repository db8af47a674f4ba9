/*
 * Checks that a photo reaches EditPhotoActivity with its rotation from both sources: the camera,
 * which writes into a media row that MainActivity inserts, and the gallery, whose picked content
 * URI is resolved back to a file. The Media provider, registered under the "media" authority, maps
 * row paths to files in FILES. writePhoto creates a JPEG with an EXIF orientation, and background
 * opens the editor on the resulting intent so the test can read back the picture it shows.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.nagisa.camecamera.photoEditor.EditPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Camera and gallery: the photo and its EXIF degree reach the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoSourceTest {

    /** Plays the media store of the device, its camera and gallery: rows are files, _id first, then _data. */
    public static class Media extends ContentProvider {
        /**
         * Keyed by the row URI's path, such as "/external/images/media/42". The map is static and
         * shared by the provider and the tests.
         */
        static final Map<String, File> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new id is one more than the number of files held, so after a clear the first
            // insert gets 1. The file is named by the "title" value in the external files
            // directory and is not created here.
            Uri row = ContentUris.withAppendedId(uri, FILES.size() + 1);
            FILES.put(row.getPath(), new File(getContext().getExternalFilesDir(null), values.getAsString("title")));
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored. The cursor always holds one row: the id
            // parsed from the URI and that row's file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {ContentUris.parseId(uri), FILES.get(uri.getPath()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a w x h JPEG, black on its left quarter, with EXIF orientation when given. */
    static void writePhoto(File file, int w, int h, int orientation) throws IOException {
        // The EXIF tag is written only after the JPEG is complete and closed, because
        // ExifInterface rewrites the saved file. With orientation 0, no tag is written at all.
        OutputStream out = new FileOutputStream(file);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(60, 140, 200));
        // A default Paint fills opaque black, so x from 0 to w/4 is black and the rest keeps the
        // blue fill. This lets a test tell which side of the photo ended up where.
        new Canvas(bitmap).drawRect(0, 0, w / 4, h, new Paint());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
        // FILES outlives each test, so it is emptied before the provider is registered again.
        Media.FILES.clear();
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @Test
    public void cameraPhotoReachesTheEditorWithItsDegree() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_camera_btn).performClick();
        Intent capture = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture URI's path is kept under "photo_uri" so the camera's result can be matched
        // to its file.
        assertEquals(output.getPath(), main.getSharedPreferences("KameCamera", Context.MODE_PRIVATE).getString("photo_uri", null));

        File photo = Media.FILES.get(output.getPath());
        // EXIF orientation 6 means a 90-degree clockwise turn, so the editor gets degree 90 and
        // the 320x240 photo shows taller than it is wide.
        writePhoto(photo, 320, 240, 6);
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), edit.getData());
        assertEquals(90, edit.getIntExtra("degree", -1));
        Bitmap background = background(edit);
        assertTrue(background.getHeight() > background.getWidth());
    }

    /** The background that the editor shows for the intent. */
    static Bitmap background(Intent edit) {
        // EditPhotoTest.idle(1500) gives the editor time to load before the bitmap of the
        // background ImageView is read.
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        EditPhotoTest.idle(1500);
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.background)).getDrawable()).getBitmap();
    }

    @Test
    public void noSavedPathShowsTheToastAndTheSharpCameraActionStartsTheCamera() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no "photo_uri" saved, the result has no file to match, so MainActivity only shows a
        // toast and starts nothing.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals("Can't find photo.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Launching with this action goes straight to the capture intent, with no click needed.
        Intent sharp = new Intent("jp.co.sharp.android.ACTION_MODE_CAMERA");
        MainActivity camera = Robolectric.buildActivity(MainActivity.class, sharp).setup().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivity().getAction());
    }

    @Test
    public void galleryPickReachesTheEditorWithItsDegree() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.top_lib_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/42");
        File file = new File(main.getExternalFilesDir(null), "picked.jpg");
        Media.FILES.put(picked.getPath(), file);
        writePhoto(file, 320, 240, 8);
        // The picked URI gets both a provider row, which gives its file path, and an input stream
        // on the content resolver, so either route reads the same file.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(picked, edit.getData());
        // Orientation 8 means a 270-degree clockwise turn, which moves the black left edge of the
        // 320x240 photo to the bottom.
        assertEquals(270, edit.getIntExtra("degree", -1));
        // Upright and untilted: the photo's left side (black) is at the bottom, its corners are the photo's.
        Bitmap background = background(edit);
        int w = background.getWidth() - 1, h = background.getHeight() - 1;
        for (int corner : new int[] {background.getPixel(0, 0), background.getPixel(w, 0)}) {
            // The fill is rgb(60, 140, 200), so blue above 150 and red below 100 allow for JPEG
            // error while excluding black.
            assertTrue(Integer.toHexString(corner), Color.blue(corner) > 150 && Color.red(corner) < 100);
        }
        for (int corner : new int[] {background.getPixel(0, h), background.getPixel(w, h)}) {
            assertTrue(Integer.toHexString(corner), Color.alpha(corner) == 255 && Color.blue(corner) < 40);
        }
        assertTrue(background.getHeight() > background.getWidth());
    }
}
