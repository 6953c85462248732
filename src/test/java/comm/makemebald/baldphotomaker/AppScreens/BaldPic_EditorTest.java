/*
 * Checks that the editor burns a placed sticker into the saved picture. The static cropped bitmap
 * that the editor reads is set to a solid green 200×200 image. The test then picks a sticker,
 * drags it with synthetic touch events, taps the done menu item and expects one new file in the
 * app folder plus a sharer intent carrying its path. Finally it decodes that JPEG and maps the
 * sticker's on-screen centre back into photo coordinates through the inverse of the photo view's
 * image matrix, so it can check the pixel there is no longer green while a far pixel still is.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import comm.makemebald.baldphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaldPic_EditorTest {

    private static void drag(ImageView view, int action, float x, float y) {
        // Down time and event time are the same, the meta state is 0, and the coordinates are
        // relative to the view.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
    }

    private static boolean isGreen(int pixel) {
        // The tolerance of 10 per channel allows for JPEG compression shifting the solid green
        // slightly.
        return Color.red(pixel) < 10 && Math.abs(Color.green(pixel) - 200) < 10 && Color.blue(pixel) < 10;
    }

    @Test
    public void savingDrawsThePlacedStickerIntoANewJpegAndOpensTheSharer() throws Exception {
        BaldImageCropper.customCropviewbitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        BaldImageCropper.customCropviewbitmap.eraseColor(Color.rgb(0, 200, 0));
        BaldPic_Editor editor = Robolectric.buildActivity(BaldPic_Editor.class).setup().visible().get();
        editor.findViewById(R.id.sticker_2).performClick();
        // Runs the work posted by the sticker click so the sticker view is placed before it is
        // dragged.
        shadowOf(editor.getMainLooper()).idle();
        ImageView sticker = editor.findViewById(R.id.editor_sticker);
        float startX = sticker.getX();
        drag(sticker, MotionEvent.ACTION_DOWN, 10, 10);
        drag(sticker, MotionEvent.ACTION_MOVE, 70, 90);
        drag(sticker, MotionEvent.ACTION_UP, 70, 90);
        // The view moves by the finger's delta: 70 − 10 = 60 in x.
        assertEquals(startX + 60, sticker.getX(), 0.01);

        shadowOf(editor).clickMenuItem(R.id.action_done);
        File[] saved = new File(Environment.getExternalStorageDirectory(), BaldMainActivity.app_name_string).listFiles();
        // Exactly one file, because each test starts with empty external storage and only the done
        // action writes here.
        assertEquals(1, saved.length);
        Intent sharer = shadowOf(editor).getNextStartedActivity();
        assertEquals(BaldImageSharer.class.getName(), sharer.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), sharer.getStringExtra("imgPath"));

        Bitmap picture;
        try (FileInputStream in = new FileInputStream(saved[0])) {
            picture = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, picture.getWidth());
        // The sticker's centre, mapped from the screen onto the photo.
        Matrix screenToPhoto = new Matrix();
        ((ImageView) editor.findViewById(R.id.editor_photo)).getImageMatrix().invert(screenToPhoto);
        float[] centre = {sticker.getX() + sticker.getWidth() / 2f, sticker.getY() + sticker.getHeight() / 2f};
        screenToPhoto.mapPoints(centre);
        // The float coordinates are truncated to whole pixel indices.
        assertFalse(isGreen(picture.getPixel((int) centre[0], (int) centre[1])));
        // This pixel near the bottom-right corner is expected to lie outside the sticker, so it
        // keeps the seeded green.
        assertTrue(isGreen(picture.getPixel(195, 195)));
    }
}
