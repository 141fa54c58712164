/*
 * Launches the app the way the launcher would, then follows each activity it starts. Unless the
 * event.server property is off, a local EventServer serves stubs/eventdata and the app is pointed
 * at it first; the finally block stops the server even when the launch fails. The outer loop
 * builds and sets up one activity per started intent, and the inner loop waits for that activity
 * to start the next one. The two print methods walk the resulting view tree.
 */
package eu.valritor.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.valritor.eventserver.EventServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would under Robolectric: the application from the manifest, then its
 * launcher activity, then each activity that one starts. It prints every activity and the text its
 * screen shows. It is left out of the test run; the README says how to run it. With
 * -Devent.server=off the event data stand-in is not started, so the server is unreachable.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        EventServer server = null;
        if (!"off".equals(System.getProperty("event.server"))) {
            server = EventServer.start(new File("stubs/eventdata"));
            server.pointAppAtIt();
        }
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The loop ends once an activity starts no other within its wait, so the last one
            // printed is the screen the app settles on.
            while (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                intent = null;
                // Polls every 50 ms with real sleeps because work on other threads may post to the
                // main looper only later; the 15 s deadline bounds the wait per activity.
                long end = System.currentTimeMillis() + 15000;
                while (intent == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = shadowOf(app).getNextStartedActivity();
                    Thread.sleep(50);
                }
                print(activity);
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // The title is printed only for an AppCompat activity that has a support action bar.
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("   title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        print(activity.getWindow().getDecorView(), "   ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Adapter views are printed through their adapter, one freshly built row per item with an
        // extra "- " prefix, so rows not on screen appear too. Other view groups recurse into
        // their children with the same indent.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "- ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
