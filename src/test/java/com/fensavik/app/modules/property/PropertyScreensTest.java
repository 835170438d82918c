/*
 * Exercises the manager's property screens after setUp signs in as the manager. The first test
 * walks the property list's live search, its work-order and details buttons, the details fields
 * and contacts, and the map button. In that test Geocoder is replaced by a shadow that resolves
 * one address. The second stores a work card, opens the week-progress screen for two properties,
 * and compares hours used with hours available so far, including a row view reused across
 * adapters. The third opens the map screen with a two-line coordinate extra and checks its marker
 * and camera.
 */
package com.fensavik.app.modules.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensavik.app.Await;
import com.fensavik.app.ManagerHomeActivity;
import com.fensavik.app.R;
import com.fensavik.app.SignInSteps;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.reports.ReportsTest;
import com.fensavik.app.modules.workorder.Workorder3ListActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

/** Manager's properties: the list, a property's details and map, its weekly progress; the map screen. */
@RunWith(RobolectricTestRunner.class)
public class PropertyScreensTest {
    /**
     * Set by setUp before each test.
     */
    Context app;

    /**
     * Returns the text of the TextView with this id under parent, so screen fields can be compared
     * as plain strings.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        app = ReportsTest.signInManager();
    }

    /** The device's geocoder (a network service): it knows the address of Maple Ridge HOA only. */
    @Implements(Geocoder.class)
    public static class KnownAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            Address found = new Address(Locale.US);
            found.setLatitude(44.0123);
            found.setLongitude(-123.0456);
            // The expected name is street, city, state and zip joined by single spaces, which is
            // the string the details screen must pass for the map button to work.
            return name.equals("88 Maple Ridge Road Hillcrest OR 97405") ? List.of(found) : List.of();
        }
    }

    @Test
    @Config(shadows = KnownAddressGeocoder.class)
    public void propertyListSearchDetailsMapAndWorkorders() {
        ManagerHomeActivity home = Robolectric.buildActivity(ManagerHomeActivity.class).setup().get();
        home.findViewById(R.id.my_properties).performClick();
        // typeEarly receives a controller that has only had create() called, and types "birch"
        // into the search field. Once the adapter exists, clearing the field must bring back all
        // five properties.
        PropertyListActivity properties = SignInSteps.typeEarly(Robolectric.buildActivity(PropertyListActivity.class,
                shadowOf(home).getNextStartedActivity()).create(), R.id.property_search_filter, "birch");
        ListView list = properties.findViewById(R.id.property_list);
        EditText search = properties.findViewById(R.id.property_search_filter);
        Await.until(() -> list.getAdapter() != null);
        search.setText("");
        assertEquals(5, list.getCount());
        // The keyboard the user opened stays up while typing
        InputMethodManager keyboard = properties.getSystemService(InputMethodManager.class);
        // The keyboard is opened first so the check below shows that typing into the filter does
        // not hide it.
        keyboard.showSoftInput(search, 0);
        search.setText("maple");
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        shadowOf(list).populateItems();
        // "maple" leaves a single row, and populateItems above made it reachable by getChildAt.
        assertEquals(1, list.getCount());
        assertEquals("Maple Ridge HOA", text(list.getChildAt(0), R.id.property_name));

        // The row's work-orders button starts the work-order list with the property id as the
        // "propertyid" extra.
        list.getChildAt(0).findViewById(R.id.workorders).performClick();
        Intent workorders = shadowOf(properties).getNextStartedActivity();
        assertEquals(Workorder3ListActivity.class.getName(), workorders.getComponent().getClassName());
        assertEquals("103", workorders.getStringExtra("propertyid"));
        list.getChildAt(0).findViewById(R.id.details).performClick();
        Intent details = shadowOf(properties).getNextStartedActivity();
        // The details button stores the property id in preferences before the details screen is
        // built from its intent.
        assertEquals("103", PreferenceHelper.GetString(app, "propertyId"));

        PropertyDetailActivity detail = Robolectric.buildActivity(PropertyDetailActivity.class, details).setup().get();
        ListView contacts = detail.findViewById(R.id.contact_list);
        Await.until(() -> contacts.getAdapter() != null);
        View d = detail.getWindow().getDecorView();
        // All detail fields are joined with "|" so one assert covers them.
        assertEquals("Maple Ridge HOA|88 Maple Ridge Road|Hillcrest|OR|97405|Ridge Community Services|HOA",
                String.join("|", text(d, R.id.name), text(d, R.id.paddress), text(d, R.id.pcity), text(d, R.id.pstate),
                        text(d, R.id.pzip), text(d, R.id.pmname), text(d, R.id.propertytype)));
        assertEquals(2, contacts.getCount());

        // The map button geocodes the address a second later and opens directions to it
        detail.findViewById(R.id.mapButton).performClick();
        // The geocode runs one second after the click on the main looper, so the clock is moved
        // forward before waiting for the directions intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination coordinates are the ones the shadow geocoder returned for the property's
        // address.
        assertEquals("http://maps.google.com/maps?daddr=44.0123,-123.0456", directions.getDataString());
    }

    @Test
    public void weeklyProgressShowsHoursWorkedAgainstHoursSoFar() throws Exception {
        // North Crew works 101 (route r1, 4 h a day, every day); 3 h were worked today
        ReportsTest.storeWorkCard(app, LocalDate.now(), System.currentTimeMillis() / 1000);
        // The work card is for property 101, which must be current before the progress screen
        // opens.
        PreferenceHelper.SetString(app, "propertyId", "101");
        Intent intent = new Intent(app, PropertyWeekProgressActivity.class)
                .putExtra("selectedPropertyName", "Birch Court Apartments");
        PropertyWeekProgressActivity progress = Robolectric.buildActivity(PropertyWeekProgressActivity.class, intent)
                .setup().get();
        assertEquals("Birch Court Apartments", text(progress.getWindow().getDecorView(), R.id.detail_property_name));
        ListView list = progress.findViewById(R.id.list_item_property_history);
        Await.until(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        // Hours available so far are 4 per day times the weekday number, with Monday as 1. A
        // Wednesday gives 4 × 3 = 12.0, and string concatenation prints the float as "12.0".
        float soFar = 4f * LocalDate.now().getDayOfWeek().getValue();
        assertEquals("North Crew", text(list.getChildAt(0), R.id.bvaName));
        // "Used 3.0" is the card's two members at 1.5 h each.
        assertEquals("Used 3.0 of " + soFar + " available hrs this week.", text(list.getChildAt(0), R.id.actualHrsLabel));

        // South Crew's row at 103 (no hours worked), drawn into the row scrolled away from North Crew
        PreferenceHelper.SetString(app, "propertyId", "103");
        // The same intent, with 103 now stored as the current property, gives a second screen that
        // lists South Crew.
        ListView other = Robolectric.buildActivity(PropertyWeekProgressActivity.class, intent).setup().get()
                .findViewById(R.id.list_item_property_history);
        Await.until(() -> other.getAdapter() != null);
        // North Crew's row is passed back as convertView, so the adapter must overwrite every
        // field of a reused row. No name or hours from North Crew may remain.
        View reused = other.getAdapter().getView(0, list.getChildAt(0), other);
        assertEquals("South Crew", text(reused, R.id.bvaName));
        assertEquals("Used 0.0 of " + soFar + " available hrs this week.", text(reused, R.id.actualHrsLabel));
    }

    @Test
    public void mapShowsMarkerAndCameraAtTheGivenPoint() {
        // Latitude and longitude arrive as one string split by a newline.
        Intent intent = new Intent(app, MapActivity.class).putExtra("locationAddress", "44.05\n-123.09");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] shown = new GoogleMap[1];
        // getMapAsync calls back once the map is ready; the one-slot array lets the lambda hand
        // the map out.
        fragment.getMapAsync(m -> shown[0] = m);
        Await.until(() -> shown[0] != null);
        assertEquals(1, shown[0].getMarkers().size());
        assertEquals(44.05, shown[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-123.09, shown[0].getCamera().target.longitude, 1e-9);
        // A delta of 0 requires the camera zoom to be exactly 14.
        assertEquals(14f, shown[0].getCamera().zoom, 0f);
    }
}
