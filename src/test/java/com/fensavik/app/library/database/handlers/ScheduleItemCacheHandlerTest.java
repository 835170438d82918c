/*
 * Loads four schedule items from a JSON array into the cache, then looks them up by property id
 * and service id. Only the two rows whose cid is "12|3" come back.
 */
package com.fensavik.app.library.database.handlers;

import static org.junit.Assert.assertEquals;

import com.fensavik.app.library.database.models.ScheduleItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A property's schedule items are found by the combined key "propertyId|serviceId". */
@RunWith(RobolectricTestRunner.class)
public class ScheduleItemCacheHandlerTest {

    /**
     * Builds one item as the JSON object that setupScheduleItemList takes, with the cid already
     * joined from property and service.
     */
    private static JSONObject item(String cid, String sid, String name, String hrs) throws Exception {
        return new JSONObject().put("cid", cid).put("sid", sid).put("shortname", name).put("crew_hrs", hrs);
    }

    @Test
    public void lookupByCidFindsOnlyThatPropertyAndService() throws Exception {
        // Traced for the lookup ("12", "3"): Mow and Edge match, "12|4" has another service, and
        // "13|3" has another property even though its sid is also "3".
        JSONArray items = new JSONArray()
                .put(item("12|3", "3", "Mow", "1.5"))
                .put(item("12|3", "3", "Edge", "0.5"))
                .put(item("12|4", "4", "Prune", "2"))
                .put(item("13|3", "3", "Mow", "1"));
        ScheduleItemCacheHandler handler = new ScheduleItemCacheHandler(RuntimeEnvironment.getApplication());
        handler.setupScheduleItemList(items);

        // The same handler looks the items up after loading them
        ArrayList<ScheduleItem> found = handler.getScheduleItemsByCid("12", "3");

        assertEquals(2, found.size());
        assertEquals("12|3", found.get(0).cid);
        assertEquals("12|3", found.get(1).cid);
    }
}
