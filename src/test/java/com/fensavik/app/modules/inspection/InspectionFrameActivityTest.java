package com.fensavik.app.modules.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.LoginActivity;
import com.fensavik.app.R;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing the property the crew is at: search, tap, and the screen shows the choice. */
@RunWith(RobolectricTestRunner.class)
public class InspectionFrameActivityTest {

    @Test
    public void searchAndTapMakesPropertyCurrent() {
        StandInServer.start();
        StandInServer.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText("ann@fensavik.example");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("north1");
        login.findViewById(R.id.btnLogin).performClick();
        Context app = RuntimeEnvironment.getApplication();
        Await.until(() -> PreferenceHelper.GetString(app, "crewId").length() > 0);

        InspectionFrameActivity inspection = Robolectric.buildActivity(InspectionFrameActivity.class).setup().get();
        TextView chosen = inspection.findViewById(R.id.property_name);
        assertEquals("No property chosen", chosen.getText().toString());
        ListView list = inspection.findViewById(R.id.inspection_property_list);
        assertEquals(5, list.getAdapter().getCount());

        ((EditText) inspection.findViewById(R.id.search_fields)).setText("harbor");
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        assertEquals("102", PreferenceHelper.GetString(app, "propertyId"));
        assertEquals("Harbor View Offices", PreferenceHelper.GetString(app, "propertyName"));
        Await.settle();
        assertEquals("Property: Harbor View Offices", chosen.getText().toString());
    }
}
