package comm.makemebald.baldphotomaker.AppScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import comm.makemebald.baldphotomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaldImageCropperTest {

    @Before
    public void pickAPhoto() {
        // 300 x 200: the left 50 columns red, the rest blue.
        BaldMainActivity.userImageBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        BaldMainActivity.userImageBitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 200; y++) {
                BaldMainActivity.userImageBitmap.setPixel(x, y, Color.RED);
            }
        }
    }

    private BaldImageCropper open(Intent intent) {
        return Robolectric.buildActivity(BaldImageCropper.class, intent).setup().visible().get();
    }

    private static Intent extras(String... keysAndValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaldImageCropper.class);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i].equals("from")) {
                intent.putExtra("from", keysAndValues[i + 1]);
            } else {
                intent.putExtra(keysAndValues[i], Integer.parseInt(keysAndValues[i + 1]));
            }
        }
        return intent;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void doneHandsASquareCropToTheEditor() {
        BaldImageCropper cropper = open(extras("aspectX", "1", "aspectY", "1"));
        shadowOf(cropper).clickMenuItem(R.id.action_done);
        assertEquals(200, BaldImageCropper.customCropviewbitmap.getWidth());
        assertEquals(200, BaldImageCropper.customCropviewbitmap.getHeight());
        assertEquals(BaldPic_Editor.class.getName(), shadowOf(cropper).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCornerDragResizesKeepingTheRatioAndADragInsideMovesWithinThePicture() {
        BaldImageCropper cropper = open(extras("aspectX", "1", "aspectY", "1"));
        View view = cropper.findViewById(R.id.cropimage);
        float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 200f);
        float left = (view.getWidth() - 300 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
        // The frame starts at (50, 0)-(250, 200); its bottom-right corner goes to (150, 80).
        touch(view, MotionEvent.ACTION_DOWN, left + 250 * scale, top + 200 * scale);
        touch(view, MotionEvent.ACTION_MOVE, left + 150 * scale, top + 80 * scale);
        touch(view, MotionEvent.ACTION_UP, left + 150 * scale, top + 80 * scale);
        // A drag from inside the frame far to the left stops at the picture's edge.
        touch(view, MotionEvent.ACTION_DOWN, left + 100 * scale, top + 50 * scale);
        touch(view, MotionEvent.ACTION_MOVE, left - 500 * scale, top + 50 * scale);
        touch(view, MotionEvent.ACTION_UP, left - 500 * scale, top + 50 * scale);

        shadowOf(cropper).clickMenuItem(R.id.action_done);
        Bitmap crop = BaldImageCropper.customCropviewbitmap;
        assertEquals(100, crop.getWidth(), 1);
        assertEquals(crop.getWidth(), crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(5, 5));
        assertEquals(Color.BLUE, crop.getPixel(60, 5));
    }

    @Test
    public void rotateTurnsThePicture() {
        BaldImageCropper cropper = open(extras());
        touch(cropper.findViewById(R.id.img_rotate), MotionEvent.ACTION_DOWN, 1, 1);
        touch(cropper.findViewById(R.id.img_rotate), MotionEvent.ACTION_UP, 1, 1);
        shadowOf(cropper).clickMenuItem(R.id.action_done);
        assertEquals(200, BaldImageCropper.customCropviewbitmap.getWidth());
        assertEquals(300, BaldImageCropper.customCropviewbitmap.getHeight());
        // Turned clockwise, the red left edge is now along the top.
        assertEquals(Color.RED, BaldImageCropper.customCropviewbitmap.getPixel(100, 5));
    }

    @Test
    public void outputSizesLimitTheCropAndNeedBothKeys() {
        shadowOf(open(extras("outputX", "64", "outputY", "32"))).clickMenuItem(R.id.action_done);
        assertEquals(64, BaldImageCropper.customCropviewbitmap.getWidth());
        assertEquals(32, BaldImageCropper.customCropviewbitmap.getHeight());

        shadowOf(open(extras("maxOutputX", "150", "maxOutputY", "150"))).clickMenuItem(R.id.action_done);
        assertEquals(150, BaldImageCropper.customCropviewbitmap.getWidth());
        assertEquals(100, BaldImageCropper.customCropviewbitmap.getHeight());

        BaldImageCropper.CropParam lone = BaldImageCropper.getCropImageviewParams(extras("aspectX", "3"));
        assertEquals(0, lone.mAspectX);
        assertEquals(0, lone.mAspectY);
    }

    @Test
    public void fromLeadsDoneBackToTheCallerAndBackWithoutItToTheMainScreen() {
        BaldImageCropper cropper = open(extras("from", "other"));
        shadowOf(cropper).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertNull(shadowOf(cropper).getNextStartedActivity());

        cropper = open(extras());
        cropper.onBackPressed();
        assertEquals(BaldMainActivity.class.getName(), shadowOf(cropper).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cropper.isFinishing());
    }
}
