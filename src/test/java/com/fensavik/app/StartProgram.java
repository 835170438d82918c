/*
 * Starts the StandInServer, gets the launcher intent from the package manager and opens that
 * activity. For each screen it prints every visible text, hint and image-button description, and
 * saves a PNG of the window. When start.email is set, it also fills the sign-in form, taps the
 * button and waits for a started activity or a toast. It then follows up to three screens in a row
 * that each started another, and finally prints the latest toast. Every screen goes through the
 * same chain: build and settle, walk the view tree, draw to a file.
 */
package com.fensavik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensavik.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start program, not a test (its name is outside surefire's default includes): starts the
 * server's stand-in, opens the manifest's launcher activity under Robolectric and prints what the
 * screen shows. With -Dstart.email and -Dstart.password it also signs in and prints the next screen.
 * Run after the test command has built the tree:
 * mvn -q surefire:test -Dtest=StartProgram [-Dstart.email=... -Dstart.password=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Test
    public void start() throws Exception {
        StandInServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        String email = System.getProperty("start.email", "");
        // Without an email, the run ends after printing the launch screen.
        if (email.isEmpty()) {
            return;
        }
        ((EditText) screen.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.loginPassword)).setText(System.getProperty("start.password", ""));
        System.out.println("-- signing in as " + email);
        screen.findViewById(R.id.btnLogin).performClick();
        // The lambda needs an effectively final variable, and screen is reassigned in the loop
        // below.
        final Activity login = screen;
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null);
        // A restore from BeginDayActivity's moveTo starts one more screen at once; follow it.
        for (int i = 0; i < 3 && shadowOf(screen).peekNextStartedActivity() != null; i++) {
            screen = open(shadowOf(screen).getNextStartedActivity());
        }
        // getTextOfLatestToast is null when no toast has shown, so this prints only when one did,
        // such as a sign-in error.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Await.settle is called before printing, so whatever work it waits for shows in the
        // printed tree.
        Await.settle();
        print(activity);
        return activity;
    }

    private void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printViews(root);
        screenshot(activity.getClass().getSimpleName(), root);
    }

    private void printViews(View view) {
        // A view that is invisible or gone is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String shown = null;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            shown = text.getText().toString();
            // An empty text field prints its hint in parentheses, so a blank form still shows
            // which field is which.
            if (shown.isEmpty() && text.getHint() != null) {
                shown = "(" + text.getHint() + ")";
            }
        } else if (view instanceof ImageButton && view.getContentDescription() != null) {
            shown = "(" + view.getContentDescription() + ")";
        }
        if (shown != null) {
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    // getResourceEntryName throws for an id that has no entry in the resources,
                    // such as one set in code; the line then prints without a name.
                    id = " " + view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    // an id without a resource name
                }
            }
            // For example, the hub's title prints as "  [TextView crew_bar_title] North Crew Ann
            // Berg".
            System.out.println("  [" + view.getClass().getSimpleName() + id + "] " + shown);
        }
        // The walk recurses depth first, so children print in layout order right after their
        // parent.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        }
    }

    // Saves what the view draws under target/; legacy graphics may draw only the backgrounds.
    private void screenshot(String name, View root) {
        try {
            // A root not yet laid out reports zero size, so a 480 by 800 pixel bitmap is used
            // instead.
            int w = root.getWidth() > 0 ? root.getWidth() : 480;
            int h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file is named by the screen's simple class name, so a later screen of the same
            // class overwrites it.
            File out = new File("target", name + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("  screenshot: " + out.getPath());
        } catch (Exception | Error e) {
            System.out.println("  no screenshot: " + e);
        }
    }
}
