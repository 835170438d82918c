/*
 * Tests shop and mechanic time started from the begin-day hub, reusing RouteDayTest's confirm,
 * rows, text and cards helpers, so the same card-contiguity check applies. shopCrew walks from the
 * hub through the shop type to the crew list. Each test then unticks members, starts the timer and
 * ends it. It then reads the stored cards to check the type, the property and which crew ids were
 * sent.
 */
package com.fensavik.app.modules.routing;

import static com.fensavik.app.modules.routing.RouteDayTest.cards;
import static com.fensavik.app.modules.routing.RouteDayTest.confirm;
import static com.fensavik.app.modules.routing.RouteDayTest.rows;
import static com.fensavik.app.modules.routing.RouteDayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavik.app.Await;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.utilities.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Shop and mechanic time from the begin-day hub; the stand-in's stored cards show the result. */
@RunWith(RobolectricTestRunner.class)
public class ShopTimeTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SignInSteps.freshServer();
    }

    /** From the hub's shop time, the kind of shop work, to the crew list (all members ticked). */
    static AdjustShopCrewActivity shopCrew(int kind) {
        BeginDayActivity hub = SignInSteps.crewHub("ann@fensavik.example", "north1");
        hub.findViewById(R.id.start_shop_time).performClick();
        ChooseShopTypeActivity type = SignInSteps.next(hub, ChooseShopTypeActivity.class);
        type.findViewById(kind).performClick();
        return SignInSteps.next(type, AdjustShopCrewActivity.class);
    }

    /**
     * Collects each crew entry's id, space separated with the trailing space trimmed, so ids 11,
     * 12 and 31 read "11 12 31" and an empty crew gives an empty string.
     */
    static String crewIds(Map<String, Object> card) {
        StringBuilder ids = new StringBuilder();
        for (Object m : (List<?>) card.get("crew")) {
            ids.append(((Map<?, ?>) m).get("id")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void shopWorkQueuesTheWorkCardOfTheTickedMembersFromTheStart() {
        AdjustShopCrewActivity adjust = shopCrew(R.id.shop_prep);
        ListView crew = rows(adjust, R.id.crew_list);
        // Every member starts ticked, so clicking a row's mark unticks it.
        crew.getChildAt(2).findViewById(R.id.mark_crew_member).performClick(); // Eli stays out

        // A member of the staff found by the search box joins
        adjust.findViewById(R.id.add_crew).performClick();
        // The result-request intent is kept for receiveResult, while the screen itself is built
        // from the started-activity intent.
        Intent addIntent = shadowOf(adjust).getNextStartedActivityForResult().intent;
        // The screen is only created here, and typeEarly enters "p" in the search field; rows then
        // waits for matches before the filter narrows to "per".
        AddShopCrewActivity add = SignInSteps.typeEarly(Robolectric.buildActivity(AddShopCrewActivity.class,
                shadowOf(adjust).getNextStartedActivity()).create(), R.id.member_search_filter, "p");
        rows(add, R.id.all_members_list);
        ((EditText) add.findViewById(R.id.member_search_filter)).setText("per");
        ListView found = add.findViewById(R.id.all_members_list);
        shadowOf(found).populateItems();
        // Narrowing from "p" to "per" leaves exactly one staff member.
        assertEquals(1, found.getAdapter().getCount());
        found.getChildAt(0).findViewById(R.id.add_crew_member_button).performClick();
        shadowOf(adjust).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Three listed members plus one added make four rows, the unticked one included.
        assertEquals(4, crew.getCount());

        // The last card ended an hour ago; shop time counts from the start
        PreferenceHelper.SetLong(app, "LastTimeStamp", System.currentTimeMillis() / 1000 - 3600);
        long start = System.currentTimeMillis() / 1000;
        adjust.findViewById(R.id.start_shop_time).performClick();
        ShopCountdownActivity shop = SignInSteps.next(adjust, ShopCountdownActivity.class);
        // A timer under ten seconds confirms the count runs from the start, not from the hour-old
        // timestamp.
        Await.until(() -> text(shop, R.id.time_passed_value).startsWith("0:00:0"));
        shop.findViewById(R.id.day_complete).performClick();
        confirm();

        Map<String, Object> card = cards(1).get(0);
        assertEquals("WORK", card.get("type"));
        assertEquals("shopprp", card.get("propertyId"));
        // The ticked members and the added one are sent; the unticked member's id is missing.
        assertEquals("11 12 31", crewIds(card));
        assertTrue(Long.parseLong((String) card.get("startTime")) >= start);
        assertTrue(shop.isFinishing());
        // Day complete records the hub as the last screen, which a later sign-in passes on as
        // moveTo.
        assertEquals("BeginDayActivity", PreferenceHelper.GetString(app, "LastActivity"));
    }

    @Test
    public void mechanicWorkLunchAndBackToWork() {
        AdjustShopCrewActivity adjust = shopCrew(R.id.shop_mechanic);
        ListView crew = rows(adjust, R.id.crew_list);
        // Unticking rows 1 and 2 leaves only the first member, id 11, on the mechanic cards.
        crew.getChildAt(1).findViewById(R.id.mark_crew_member).performClick();
        crew.getChildAt(2).findViewById(R.id.mark_crew_member).performClick();
        adjust.findViewById(R.id.start_shop_time).performClick();

        MechCountdownActivity mech = SignInSteps.next(adjust, MechCountdownActivity.class);
        mech.findViewById(R.id.mech_start_lunch).performClick();
        confirm();
        MechLunchTimeActivity lunch = SignInSteps.next(mech, MechLunchTimeActivity.class);
        lunch.findViewById(R.id.mech_lunch_complete).performClick();
        confirm();
        MechCountdownActivity again = SignInSteps.next(lunch, MechCountdownActivity.class);
        again.findViewById(R.id.mech_work_complete).performClick();
        confirm();

        // Three back-to-back cards: work up to lunch, lunch, and work up to completion, with
        // propertyId "mech" on the first.
        List<Map<String, Object>> cards = cards(3);
        assertEquals("WORK", cards.get(0).get("type"));
        assertEquals("mech", cards.get(0).get("propertyId"));
        assertEquals("11", crewIds(cards.get(0)));
        assertEquals("LUNCHTIME", cards.get(1).get("type"));
        assertEquals("WORK", cards.get(2).get("type"));
        assertEquals("11", crewIds(cards.get(2)));
        assertTrue(again.isFinishing());
    }
}
