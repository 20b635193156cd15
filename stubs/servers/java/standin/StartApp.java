// The start example: does the host's part only. It starts the vendor and cutter stand-ins, launches
// the app through its manifest's launcher intent under Robolectric (the Android host here), lets the
// splash screen run out, reports the screen that opened and saves its picture as target/start-screen.png.
// Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.cutter.CutterStandIn;
import standin.vendor.VendorServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        VendorServer.startShared();
        // Port 0 lets the system pick a free port, read back through getPort(); a null unbind
        // password makes every USERREID command answer NO.
        CutterStandIn cutter = new CutterStandIn(0, null);
        System.out.println("Vendor stand-in on 127.0.0.1:80/443/9012, cutter stand-in on 127.0.0.1:" + cutter.getPort());

        android.content.Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest; a package with no launcher activity gives
        // null here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each round sleeps 100 ms of real time and then advances the paused main looper by 100
        // ms, so delayed splash tasks run; the loop ends after 40 rounds (4 s) or as soon as the
        // splash calls finish().
        for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Null when the splash started no screen, in which case the splash itself is reported and
        // pictured.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Half a second of looper time lets the new screen's posted work run before it is
            // drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        System.out.println("Screen opened: " + screen.getClass().getSimpleName());

        View root = screen.getWindow().getDecorView();
        // Each size is at least 1 because createBitmap rejects a zero width or height, which a
        // view that was never laid out reports.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The buildDir system property, when set, replaces the target folder.
        String file = System.getProperty("buildDir", "target") + "/start-screen.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved: " + file);
        // Closing sends BREAK; to every attached link before dropping them.
        cutter.close();
    }
}
