/*
 * Tests the main screen's three buttons in Robolectric with native graphics, so bitmaps are
 * decoded with their real sizes. The start button must launch an image picker, and a picked PNG
 * returned through receiveResult must end up decoded in the static userImageBitmap before the crop
 * screen starts. A cancelled pick must start nothing, and the other two buttons open My Creation
 * and the privacy policy.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import comm.makemebald.baldphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaldMainActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own resumed activity.
     */
    final BaldMainActivity main = Robolectric.buildActivity(BaldMainActivity.class).setup().get();
    final ShadowActivity shadow = shadowOf(main);

    @Test
    public void aPickedPhotoGoesToTheCropScreen() throws Exception {
        // A real 30×20 PNG, so the decoded width and height below can be compared with known
        // numbers.
        File photo = new File(main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.btn_start).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals("image/*", pick.getType());

        // Delivers the picker's result to the activity as if the picker had returned a file URI
        // for the photo.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(30, BaldMainActivity.userImageBitmap.getWidth());
        assertEquals(20, BaldMainActivity.userImageBitmap.getHeight());
        // The picker intent was already popped above, so this is the activity started after the
        // result came in.
        assertEquals(BaldImageCropper.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledPickStaysOnTheMainScreen() {
        main.findViewById(R.id.btn_start).performClick();
        // A cancelled pick comes back with no data intent at all.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Null means nothing was started after the picker.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void theOtherButtonsOpenMyCreationAndThePrivacyPolicy() {
        main.findViewById(R.id.btn_mycreation).performClick();
        assertEquals(BaldMyCreation.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_privacy).performClick();
        assertEquals(BaldPrivacyPolicy.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
