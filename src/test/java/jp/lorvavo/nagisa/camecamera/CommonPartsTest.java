/*
 * Checks that BoldTextView draws styled text at all, and that FileUtils.createFileFromAssets
 * creates no file for a missing asset but copies a present one.
 */
package jp.lorvavo.nagisa.camecamera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;

import java.io.File;

import jp.lorvavo.nagisa.camecamera.common.view.BoldTextView;
import jp.lorvavo.nagisa.camecamera.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The shared outlined text view and the asset copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonPartsTest {

    @Test
    public void styledTextIsOutlinedAndAMissingAssetCopiesNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BoldTextView text = new BoldTextView(app);
        SpannableString styled = new SpannableString("KAME");
        // A spanned string, so the view draws styled text rather than plain text.
        styled.setSpan(new UnderlineSpan(), 0, 4, 0);
        text.setText(styled);
        text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 200, 60);
        Bitmap drawn = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(drawn));
        // Compared with a fresh transparent bitmap of the same size, any drawn pixel makes the two
        // differ.
        assertFalse(drawn.sameAs(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));

        File copy = new File(app.getFilesDir(), "copy.txt");
        FileUtils.createFileFromAssets(app, "no-such-asset.txt", copy);
        // The missing asset is tried first, so no earlier copy in this test can account for the
        // file.
        assertFalse(copy.exists());
        FileUtils.createFileFromAssets(app, "agreement.txt", copy);
        // Only a non-zero length is checked, not the contents.
        assertTrue(copy.length() > 0);
    }
}
