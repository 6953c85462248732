/*
 * Tests the My Creation gallery, which lists the JPEGs saved in the app folder on external
 * storage. save writes empty files with distinct modification times, and open builds the visible
 * activity and drains the main looper so the list is loaded and laid out. The tests then read the
 * activity's list, its view holders, its menu items and its selection state to check several
 * things: newest-first sorting, a tap opening the sharer, the empty view, selection by long click,
 * deleting and sharing the selected files, and what back does. BaldImageSharerTest reuses
 * forgetFileProviderRoots from here.
 */
package comm.makemebald.baldphotomaker.AppScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import comm.makemebald.baldphotomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaldMyCreationTest {

    /** FileProvider keeps its roots in a static cache, while each test has its own storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reaches a private static field by reflection; if the library renames it, this throws
        // NoSuchFieldException and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Saves count images whose times are in another order than their names. */
    private static File[] save(int count) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), BaldMainActivity.app_name_string);
        dir.mkdirs();
        File[] files = new File[count];
        // Each file's time is the base plus (i·7 mod count) seconds; for 3 files that gives
        // offsets 0, 1 and 2 s, while for 40 files creation1 gets 7 s and creation6 gets 2 s, a
        // shuffled order.
        for (int i = 0; i < count; i++) {
            files[i] = new File(dir, "creation" + i + ".jpg");
            new FileOutputStream(files[i]).close();
            // The offsets are all distinct only when count shares no factor with 7, which the
            // strict comparison in assertNewestFirst needs.
            files[i].setLastModified(1_700_000_000_000L + (i * 7 % count) * 1000L);
        }
        return files;
    }

    private static BaldMyCreation open() {
        // visible() attaches the window so the RecyclerView lays out and creates view holders, and
        // idle runs any loading posted to the looper.
        BaldMyCreation creation = Robolectric.buildActivity(BaldMyCreation.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return creation;
    }

    /**
     * Uses a strict greater-than, so two files with equal times would fail this check.
     */
    private static void assertNewestFirst(BaldMyCreation creation, int count) {
        assertEquals(count, creation.FolderImageStringList.size());
        for (int i = 1; i < count; i++) {
            assertTrue(new File(creation.FolderImageStringList.get(i - 1).getPath()).lastModified()
                    > new File(creation.FolderImageStringList.get(i).getPath()).lastModified());
        }
    }

    /**
     * Works only for positions that have been laid out; any other position gives a null holder and
     * a NullPointerException on the field access.
     */
    private static View cell(BaldMyCreation creation, int position) {
        return ((BaldMyCreation.FolderImageListAdapter.MyViewHolder) creation.FolderImageListView
                .findViewHolderForAdapterPosition(position)).folderimageview;
    }

    @Test
    public void creationsAreListedNewestFirstAndATapOpensOne() throws Exception {
        save(3);
        BaldMyCreation creation = open();
        assertNewestFirst(creation, 3);
        // Taps the second item of the newest-first list, so the expected path is read from the
        // same list index.
        cell(creation, 1).performClick();
        Intent sharer = shadowOf(creation).getNextStartedActivity();
        assertEquals(BaldImageSharer.class.getName(), sharer.getComponent().getClassName());
        assertEquals(creation.FolderImageStringList.get(1).getPath(), sharer.getStringExtra("imgPath"));
        assertEquals("adpt", sharer.getStringExtra("from"));
    }

    @Test
    public void fortyCreationsAreListedNewestFirst() throws Exception {
        save(40);
        // With 40 files, the times follow a true permutation of their names, so an order taken
        // from the names would fail here.
        assertNewestFirst(open(), 40);
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        // No files were saved, so the folder holds nothing to list.
        assertEquals(View.VISIBLE, open().findViewById(R.id.linear_empty_view).getVisibility());
    }

    @Test
    public void deleteRemovesExactlyTheSelectedFilesAndRows() throws Exception {
        save(3);
        BaldMyCreation creation = open();
        String kept = creation.FolderImageStringList.get(2).getPath();
        File first = new File(creation.FolderImageStringList.get(0).getPath());
        File second = new File(creation.FolderImageStringList.get(1).getPath());
        // A long click starts selection mode, and while it is active a plain click adds another
        // item instead of opening it.
        cell(creation, 0).performLongClick();
        cell(creation, 1).performClick();
        assertTrue(creation.delete.isVisible());
        assertTrue(creation.share.isVisible());

        shadowOf(creation).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the delete posted, so the list and menu below show its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(new File(kept).exists());
        assertEquals(1, creation.FolderImageStringList.size());
        assertEquals(kept, creation.FolderImageStringList.get(0).getPath());
        // With the selection gone, the delete action is hidden again.
        assertFalse(creation.delete.isVisible());
    }

    @Test
    public void shareSendsTheSelectionThroughTheFileProvider() throws Exception {
        save(3);
        BaldMyCreation creation = open();
        cell(creation, 0).performLongClick();
        // Long clicks on both items select positions 0 and 2, leaving the middle one out.
        cell(creation, 2).performLongClick();
        shadowOf(creation).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(creation).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Several selected files are sent as one ACTION_SEND_MULTIPLE inside the chooser, with a
        // list of content URIs.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            assertEquals("content", uri.getScheme());
            assertEquals("comm.makemebald.baldphotomaker.provider", uri.getAuthority());
        }
    }

    @Test
    public void backClearsASelectionElseLeadsToTheMainScreen() throws Exception {
        save(3);
        BaldMyCreation creation = open();
        cell(creation, 0).performLongClick();
        // With a selection active, back only clears the selection and starts nothing.
        creation.onBackPressed();
        assertTrue(creation.path.isEmpty());
        assertFalse(creation.FolderImageStringList.get(0).isChecked());
        assertNull(shadowOf(creation).getNextStartedActivity());

        creation.onBackPressed();
        // The second back starts the main screen after a delay that falls within 500 ms of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(BaldMainActivity.class.getName(), shadowOf(creation).getNextStartedActivity().getComponent().getClassName());
    }
}
