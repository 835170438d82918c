/*
 * Follows one chemical usage from the property's usage list, through the add screen and the
 * chemical chooser, to StandInServer and back into the list. The current property is written to
 * preferences before the menu opens the list. The chooser's and the add screen's results are
 * handed back with receiveResult, and the server's stored usages confirm the save. A last pass
 * clears the property and checks that the list then gets no adapter, also after an add is
 * cancelled.
 */
package com.fensavik.app.modules.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.database.models.ChemicalUsage;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.routing.BeginDayActivity;
import com.fensavik.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Adding a chemical usage to the current property from its usage list. */
@RunWith(RobolectricTestRunner.class)
public class AddChemicalActivityTest {

    @Test
    public void savedUsageShowsInThePropertysList() {
        SignInSteps.freshServer();
        BeginDayActivity hub = SignInSteps.crewHub("ann@fensavik.example", "north1");
        Context app = RuntimeEnvironment.getApplication();
        // The property chosen on the inspection screen; the routing menu opens its usage list
        PreferenceHelper.SetString(app, "propertyId", "101");
        PreferenceHelper.SetString(app, "propertyName", "Birch Court Apartments");
        shadowOf(hub).clickMenuItem(R.id.action_chemical_usage);
        PropertyChemicalUsageActivity usage = SignInSteps.next(hub, PropertyChemicalUsageActivity.class);
        ListView usageList = usage.findViewById(R.id.chemical_usage_list);
        // The adapter appears only once loading ends; property 101 starts with exactly one usage.
        Await.until(() -> usageList.getAdapter() != null && usageList.getAdapter().getCount() == 1);
        assertEquals("Fertilizer 16-4-8", ((ChemicalUsage) usageList.getAdapter().getItem(0)).name);

        usage.findViewById(R.id.add_item).performClick();
        // The add screen is started for a result, so its intent comes from the for-result queue
        // and is reused below to deliver the answer.
        Intent addIntent = shadowOf(usage).getNextStartedActivityForResult().intent;
        ActivityController<AddChemicalActivity> addController = Robolectric.buildActivity(AddChemicalActivity.class, addIntent).setup();
        AddChemicalActivity add = addController.get();
        assertEquals("Birch Court Apartments", ((TextView) add.findViewById(R.id.property_name6)).getText().toString());

        // Saving without a chemical is refused
        add.findViewById(R.id.add_item).performClick();
        // Nothing is sent on this refused save, which is why the server count reaches two only
        // after the real save.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        add.findViewById(R.id.choose_chemical).performClick();
        Intent chooseIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        ChooseChemicalActivity choose = Robolectric.buildActivity(ChooseChemicalActivity.class, chooseIntent).setup().get();
        ListView chemicals = choose.findViewById(R.id.chemical_usage_list);
        // The chooser lists three chemicals, and tapping row 0 returns that chemical as the
        // chooser's result.
        Await.until(() -> chemicals.getAdapter() != null && chemicals.getAdapter().getCount() == 3);
        shadowOf(chemicals).populateItems();
        chemicals.getChildAt(0).performClick();
        // Results between activities built by hand are not delivered by themselves, so the
        // chooser's result code and intent are passed to the add screen here. Its button then
        // shows the chosen chemical's name.
        shadowOf(add).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Glyphosate 41%", ((TextView) add.findViewById(R.id.choose_chemical)).getText().toString());

        ((EditText) add.findViewById(R.id.qty)).setText("2.5");
        add.findViewById(R.id.add_item).performClick();
        Await.until(add::isFinishing);
        // Two stored usages are the seeded one plus this save.
        Await.until(() -> StandInServer.chemicalUsage().size() == 2);

        // Handing the add screen's result back makes the usage list reload, and the new usage
        // lands after the seeded one as item 1.
        shadowOf(usage).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Await.until(() -> usageList.getAdapter().getCount() == 2);
        ChemicalUsage added = (ChemicalUsage) usageList.getAdapter().getItem(1);
        assertEquals("Glyphosate 41%|2.5", added.name + "|" + added.qty);

        // With no property chosen the list stays empty, also after returning from an add
        PreferenceHelper.SetString(app, "propertyId", "");
        shadowOf(hub).clickMenuItem(R.id.action_chemical_usage);
        PropertyChemicalUsageActivity none = SignInSteps.next(hub, PropertyChemicalUsageActivity.class);
        none.findViewById(R.id.add_item).performClick();
        // Cancelling with a null intent drives the return path while no property is chosen; the
        // list must still have no adapter afterwards.
        shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Await.settle();
        assertNull(((ListView) none.findViewById(R.id.chemical_usage_list)).getAdapter());
    }
}
