// The start: runs the app in its host as Android would. Robolectric launches the manifest's
// launcher activity with the manifest's application class, lets the app's time pass, and launches
// each activity that the app itself starts. Then it prints the screen that is showing with its
// visible texts and buttons, and saves a PNG of it under target/.
// Run: mvn -q test -Dtest=AppStart   (not part of the test run: its name matches no test pattern)
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Follows a chain of at most ten activity starts, each run through Robolectric's full lifecycle
 * and given two seconds of main-looper time, and takes the last one as the screen showing; print
 * then walks that window's view tree depth-first, and a failed drawing only prints a notice, so
 * the run still passes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Registered before any activity exists, so a query the app sends to the authority media
        // while starting already reaches MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // The cap of ten ends a loop of activities that keep starting one another; the screen
        // printed is then the tenth.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the views are attached
            // to a window before the looper runs.
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("started: " + screen.getSimpleName());
            // Tasks posted with delays up to two seconds run here, such as the one-second ad
            // callbacks, before the next start is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Takes one start request that Robolectric recorded but did not perform; null, when
            // the app started nothing, ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        String name = activity.getClass().getSimpleName();
        System.out.println("== showing: " + name);
        View root = activity.getWindow().getDecorView();
        print(root);
        try {
            // A root not yet laid out has width or height 0, and createBitmap then throws
            // IllegalArgumentException, which the catch below turns into the notice.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved: target/screen-" + name + ".png");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            System.out.println("no picture: Robolectric cannot draw here (" + e + ")");
        }
    }

    /** Prints each shown text and each button (by its text, or its id where it has none). */
    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, and returning here skips
        // the whole hidden subtree.
        if (!view.isShown()) return;
        // A clickable leaf such as an ImageView counts as a button; a clickable layout does not,
        // and its children are printed instead.
        boolean button = view instanceof Button || (view.isClickable() && !(view instanceof ViewGroup));
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (text == null || text.length() == 0) {
            // A textless button falls back to its id's entry name, e.g. @+id/share prints [button]
            // share; a textless non-button prints nothing, but its children are still visited.
            text = button && view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : null;
        }
        if (text != null && text.length() > 0) {
            System.out.println((button ? "  [button] " : "  ") + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
