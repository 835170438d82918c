package com.fensavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.modules.routing.BeginDayActivity;
import com.fensavik.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Steps of the sign-in and routing job tests: a fresh stand-in, the sign-in form, the next screen. */
public final class SignInSteps {
    private SignInSteps() {}

    public static void freshServer() {
        StandInServer.start();
        // The server is started before it is reset; the URL cache is cleared so no answer from an
        // earlier test is reused.
        StandInServer.reset();
        CallExternalDataUrls.resetCache();
    }

    /** Types the email and password into the sign-in form and taps the button; waits for the answer. */
    public static ActivityController<LoginActivity> signIn(String email, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The answer arrives asynchronously: a next screen or a toast ends the wait. peek leaves
        // the intent on the queue for next() to take.
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return controller;
    }

    /** Opens the screen that from started last, after checking that it is of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the queue, so a second call sees the screen started after it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was not started", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Types in the search box of a created screen (nothing has arrived yet), then shows the screen. */
    public static <T extends Activity> T typeEarly(ActivityController<T> created, int searchId, String typed) {
        ((EditText) created.get().findViewById(searchId)).setText(typed);
        // The remaining lifecycle steps run only after the typing, so the screen's first load
        // already sees the search text.
        return created.start().postCreate(null).resume().visible().get();
    }

    /** Signs in a crew member and opens the begin-day hub that sign-in starts. */
    public static BeginDayActivity crewHub(String email, String password) {
        return next(signIn(email, password).get(), BeginDayActivity.class);
    }
}
