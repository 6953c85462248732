/*
 * Drives the image-sharing screen in Robolectric and checks its effects from the outside: the
 * intents it starts, whether the shown image file is gone, the counters it writes to the
 * "app_rater" preferences and the dialogs it opens. Each test calls open, which writes an empty
 * JPEG into the app folder on external storage and starts the screen with that path and an
 * optional "from" extra. The buttons and back presses are then driven on the main looper, whose
 * fake clock idle moves ahead so that delayed work runs.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import comm.makemebald.baldphotomaker.BaldUtils;
import comm.makemebald.baldphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaldImageSharerTest {
    /**
     * Shared by open and deleteAndConfirm; an empty file is enough because only its path and
     * existence are checked.
     */
    final File image = new File(Environment.getExternalStorageDirectory(), BaldMainActivity.app_name_string + "/1.jpg");
    /**
     * Mode 0 is MODE_PRIVATE; the tests read the rating counters and first-launch time here.
     */
    final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0);

    /**
     * FileProvider roots are cleared first, or the provider could keep mapping the storage of an
     * earlier test; the file is recreated on each call, so a test can open the screen again after
     * a delete. A null from leaves the extra out rather than storing a null string.
     */
    private BaldImageSharer open(String from) throws Exception {
        new BaldMyCreationTest().forgetFileProviderRoots();
        image.getParentFile().mkdirs();
        new FileOutputStream(image).close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaldImageSharer.class).putExtra("imgPath", image.getPath());
        return Robolectric.buildActivity(BaldImageSharer.class, from == null ? intent : intent.putExtra("from", from)).setup().get();
    }

    /**
     * Moves the looper's fake clock ahead and runs every task posted to be due within that time.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Pops the started intent from the queue, so a second call returns the one started after it.
     */
    private static String started(BaldImageSharer sharer) {
        return shadowOf(sharer).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shareSendsTheImageThroughTheFileProvider() throws Exception {
        BaldImageSharer sharer = open(null);
        sharer.findViewById(R.id.linear_share).performClick();
        idle(100);
        // The started intent is a chooser, and the actual send is wrapped inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(sharer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // This authority shows that the stream is a content URI from the FileProvider rather than
        // a raw file URI.
        assertEquals("comm.makemebald.baldphotomaker.provider", uri.getAuthority());
    }

    private void deleteAndConfirm(BaldImageSharer sharer) {
        sharer.findViewById(R.id.linear_delete).performClick();
        idle(100);
        // The confirmation is the newest dialog, and exit_yes is its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_yes).performClick();
        idle(100);
        assertFalse(image.exists());
    }

    @Test
    public void deleteRemovesTheFileAndLeadsByFrom() throws Exception {
        // "adpt" is the from value that BaldMyCreation passes when a cell is tapped, so after the
        // delete the screen must go back there.
        BaldImageSharer sharer = open("adpt");
        deleteAndConfirm(sharer);
        assertEquals(BaldMyCreation.class.getName(), started(sharer));

        // Opening again writes a new file, because the delete above removed the first one.
        sharer = open(null);
        deleteAndConfirm(sharer);
        assertEquals(BaldMainActivity.class.getName(), started(sharer));
    }

    @Test
    public void theFirstBackPressAsksForARating() throws Exception {
        BaldImageSharer sharer = open(null);
        sharer.onBackPressed();
        assertNotEquals(0, rater.getLong("first_launch_date_time", 0));
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.never).performClick();
        // The default of 1 means a missing key fails the check, so this passes only if the never
        // button stored 2.
        assertEquals(2, rater.getInt("never_count", 1));
        assertFalse(rating.isShowing());

        // With the preferences cleared, the next press counts as a first one again and shows the
        // rating dialog again; commit writes synchronously, so that press sees the cleared state.
        rater.edit().clear().commit();
        sharer.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_now).performClick();
        assertEquals(2, rater.getInt("rate_count", 1));
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=comm.makemebald.baldphotomaker"),
                shadowOf(sharer).getNextStartedActivity().getData());
    }

    @Test
    public void aLaterBackPressClosesItsOverlayThenLeadsToMyCreation() throws Exception {
        // Both static flags are set before the screen is created, so the route checked below
        // depends on them and not on what earlier code left in them.
        InstalledSourceCheck.showAds = false;
        BaldUtils.fromMycreation = false;
        BaldImageSharer sharer = open(null);
        sharer.onBackPressed();
        // Dismissing the rating dialog from the first press lets the next press take the later
        // path.
        ShadowDialog.getLatestDialog().dismiss();

        sharer.onBackPressed();
        // The second press shows an overlay dialog that closes by itself within 500 ms of looper
        // time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With no dialog in the way, a third press starts BaldMyCreation.
        sharer.onBackPressed();
        assertEquals(BaldMyCreation.class.getName(), started(sharer));
    }
}
