package com.fensavik.app.library.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.workorder.WorkorderAssignManager;
import com.fensavik.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The work-order staff picker: its search box narrows the list, a row's button picks the person. */
@RunWith(RobolectricTestRunner.class)
public class AddCrewListAdapterTest {

    @Test
    public void searchNarrowsTheStaffListIgnoringCaseAndSelectPicksThePerson() {
        StandInServer.start();
        StandInServer.reset();
        CallExternalDataUrls.resetCache();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.SetString(app, "companyId", "1");

        WorkorderAssignManager picker = Robolectric.buildActivity(WorkorderAssignManager.class).setup().get();
        ListView list = picker.findViewById(R.id.all_members_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int everyone = list.getAdapter().getCount();

        ((EditText) picker.findViewById(R.id.member_search_filter)).setText("LUND");
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.crew_member_name);
        assertEquals("Cy Lund", row.getText().toString());

        ((EditText) picker.findViewById(R.id.member_search_filter)).setText("");
        assertEquals(everyone, list.getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.member_search_filter)).setText("lund");
        list.getAdapter().getView(0, null, list).findViewById(R.id.add_crew_member_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("21", shadowOf(picker).getResultIntent().getStringExtra("selectedStaffId"));
        assertEquals("Cy Lund", shadowOf(picker).getResultIntent().getStringExtra("selectedStaffName"));
    }
}
