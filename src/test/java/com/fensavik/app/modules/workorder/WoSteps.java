package com.fensavik.app.modules.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/** Steps a user takes through the work-order screens, shared by the work-order job tests. */
final class WoSteps {
    private WoSteps() {}

    static void signIn(String email, String password) {
        SignInSteps.freshServer();
        SignInSteps.signIn(email, password);
        // forget the screen that signing in opened: each test starts from its own screen
        Intent opened;
        do {
            // Each call removes one started intent. Looping until null empties the queue, so later
            // started() calls see only the test's own screens.
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (opened != null);
        // as on a device, a file that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** Taps a dialog button; the dialog hands the tap on through the main looper. */
    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click that the dialog posted, so its action has happened by the time tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that from started last, opened with the intent it was given. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup() runs the whole start-up, so the screen's list begins loading at once.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** As next, with typed entered in the screen's search box before its list has arrived. */
    static <T extends Activity> T next(Activity from, Class<T> type, int searchId, String typed) {
        // The screen is only created, not set up, so that the text goes into the search box before
        // the list arrives.
        return SignInSteps.typeEarly(Robolectric.buildActivity(type, started(from, type)).create(), searchId, typed);
    }

    static Intent started(Activity from, Class<?> type) {
        // Removes the intent it returns, so each started screen can be taken only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", started);
        // Comparing the component class makes a wrong screen fail here, with its name.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Hands the result of the finished screen done back to caller, which started it. */
    static void back(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // done was built from the very intent that caller started, so the result is delivered for
        // that request.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Waits until the list shows a row holding text and returns that row. */
    static View row(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        // A one-element array is used because the lambda cannot assign a local variable.
        View[] found = new View[1];
        Await.until(() -> (found[0] = find(list, text)) != null);
        return found[0];
    }

    static View find(ListView list, String text) {
        // Before the list has loaded there is no adapter, and that counts as not found.
        if (list.getAdapter() == null) {
            return null;
        }
        // Has Robolectric create the rows as children; without it the loop below sees none.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean shows(View v, String text) {
        // Only visible text counts, and part of the text is enough: "Fix fence" also matches "Fix
        // fence post".
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            return ((TextView) v).getText().toString().contains(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** In the picker that caller opened, taps the row showing text; the choice goes back to caller. */
    static void pick(Activity caller, Class<? extends Activity> picker, int listId, String text) {
        Activity screen = next(caller, picker);
        row(screen, listId, text).performClick();
        back(caller, screen);
    }

    /** In the title or notes screen that caller opened, types text and saves it. */
    static void type(Activity caller, Class<? extends Activity> capture, String text) {
        Activity screen = next(caller, capture);
        ((EditText) screen.findViewById(R.id.titleText)).setText(text);
        screen.findViewById(R.id.saveButton).performClick();
        back(caller, screen);
    }

    /** Answers the gallery chooser that screen opened with a photo file. */
    static void choosePhoto(Activity screen, int color) throws IOException {
        // A real 64×48 JPEG at quality 90, so it decodes to a bitmap where the "not a photo" bytes
        // do not.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        chooseFile(screen, jpeg.toByteArray());
    }

    /** Answers the gallery chooser that screen opened with a file holding content. */
    static void chooseFile(Activity screen, byte[] content) throws IOException {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Fails here if the screen opened anything but a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The content goes to a temporary file and comes back to the screen as a file: Uri.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), content);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Fills a new order in Workorder2Activity, with a photo in the first slot, ready to save. */
    static Workorder2Activity newOrder(String property, String staff, String title, String note) throws IOException {
        Workorder2Activity form = Robolectric.buildActivity(Workorder2Activity.class).setup().get();
        form.findViewById(R.id.propertyButton).performClick();
        pick(form, WorkorderPropertyChoiceActivity.class, R.id.property_list, property);
        form.findViewById(R.id.assignBtn).performClick();
        pick(form, WorkorderStaffChoiceActivity.class, R.id.all_members_list, staff);
        form.findViewById(R.id.titleBtn).performClick();
        ((EditText) form.findViewById(R.id.woTitle)).setText(title);
        form.findViewById(R.id.continueTitle).performClick();
        form.findViewById(R.id.noteBtn).performClick();
        ((EditText) form.findViewById(R.id.woCommentText)).setText(note);
        form.findViewById(R.id.continueNote).performClick();
        form.findViewById(R.id.woImageButton1).performClick();
        choosePhoto(form, Color.GREEN);
        return form;
    }

    /** Whether the image view shows the placeholder of an empty photo slot. */
    static boolean emptySlot(ImageView slot) {
        // A missing drawable counts as neither empty nor a photo. The placeholder is found by its
        // resource name.
        return slot.getDrawable() != null && shadowOf(slot.getDrawable()).getCreatedFromResId()
                == slot.getResources().getIdentifier("photo_placeholder", "drawable", slot.getContext().getPackageName());
    }

    /** Whether the image view shows a photo in place of the placeholder. */
    static boolean showsPhoto(ImageView slot) {
        return slot.getDrawable() != null && !emptySlot(slot);
    }

    /** The work order that the stand-in holds with the given field value, or null. */
    static Map<String, Object> stored(String field, String value) {
        for (Map<String, Object> wo : StandInServer.workorders()) {
            // Returns the first match. value must not be null, since equals is called on it.
            if (value.equals(wo.get(field))) {
                return wo;
            }
        }
        return null;
    }
}
