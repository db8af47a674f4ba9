/*
 * Checks Save on the edit preview. The picture left in internal storage moves to KameCamera/ on
 * external storage, is scanned, is announced by a toast and is handed to ShareMediaActivity, and
 * then the preview finishes. A second run, with a plain file where that folder should be, covers
 * the failure path: the source stays, an error toast shows and nothing starts.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

import jp.lorvavo.nagisa.camecamera.preview.ImagePreviewActivity;
import jp.lorvavo.nagisa.camecamera.shareMedia.ShareMediaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/** Save: the edited picture is copied to KameCamera/ on external storage and shared from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SavePhotoTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.ensureServer();
        TestSupport.resetSingletons();
    }

    @Test
    public void saveCopiesThePictureScansItAndSharesTheCopy() throws Exception {
        // The picture as the editor's Done leaves it, and the preview it opens.
        File edited = new File(RuntimeEnvironment.getApplication().getFilesDir(), "KameCamera/screen2024115103012.jpeg");
        // The folder must exist before writePhoto opens its output stream.
        edited.getParentFile().mkdirs();
        PhotoSourceTest.writePhoto(edited, 240, 320, 0);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("OutputPath", edited.getPath())
                .putExtra("preview_mode", ImagePreviewActivity.PreviewMode.EDIT_PREVIEW);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, start).setup().get();

        EditPhotoTest.tap(preview, TestSupport.button(preview, R.string.save));
        File saved = new File(Environment.getExternalStorageDirectory(), "KameCamera/" + edited.getName());
        // A width of 240 shows that the saved file decodes as the 240x320 picture that was
        // written.
        assertEquals(240, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The source is gone, so saving moves the picture rather than leaving a second copy
        // behind.
        assertFalse(edited.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals(preview.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShareMediaActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved external path, not the internal one.
        assertEquals(saved.getPath(), share.getStringExtra("OutputPath"));
        assertTrue(preview.isFinishing());

        // With a file where the folder should be, nothing is copied: the picture stays and the share screen does not open.
        PhotoSourceTest.writePhoto(edited, 240, 320, 0);
        File folder = saved.getParentFile();
        // The folder is emptied first because File.delete does not remove a non-empty directory;
        // then a plain file takes its name, so the save cannot write into it.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        folder.createNewFile();
        // A new preview is built on the same start intent because the first one has finished.
        ImagePreviewActivity again = Robolectric.buildActivity(ImagePreviewActivity.class, start).setup().get();
        EditPhotoTest.tap(again, TestSupport.button(again, R.string.save));
        assertTrue(edited.exists());
        assertEquals(again.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
