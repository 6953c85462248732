/*
 * Resolves the launcher activity through the package manager instead of naming a class, so it
 * follows whatever the manifest declares. It runs that activity and one second of main-looper time
 * so the splash's delayed start fires, then takes the started intent from the application's shadow
 * and builds that activity with the same intent. It walks the view tree to print the text that is
 * shown, and draws the decor view onto a bitmap of its laid-out size to write the PNG.
 */
package comm.makemebald.baldphotomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): launches the manifest's launcher activity in Robolectric, lets the
 * splash hand off after one second, prints the screen then in front and saves its picture as
 * target/start-screen.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Returns null if the manifest declares no launcher activity, which would make the next
        // line throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Read from the application's shadow, so no handle on the splash activity is needed; it is
        // null if nothing was started within the second.
        Intent next = shadowOf(app).getNextStartedActivity();
        // Passing the intent keeps its extras, and visible() lays the screen out so the decor view
        // has a size to draw.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen in front: " + screen.getClass().getSimpleName());
        print(root);
        // createBitmap throws on a zero width or height, which is why the screen had to be made
        // visible first.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved: target/start-screen.png");
    }

    /**
     * Depth-first walk: a TextView or any subclass of it is printed only if it is shown, while
     * groups are always entered, so hidden groups print nothing because their children fail
     * isShown.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
