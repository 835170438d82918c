/*
 * Nearly every public method builds a JSON body and hands it to call(). Most bodies start from
 * who(), which holds the company, user and crew ids that preferences hold at that moment. call()
 * queues the work on the single worker thread, runs post() and a parser there, and posts the
 * result to the main looper. Three shapes sit on top of call(): list() for an "items" array built
 * into models, mapAnswer() for named string fields, and send() for a post whose answer is ignored
 * but may trigger a close callback. Staff, service, property and chemical lists also land in a
 * static in-memory cache keyed by URL and body, which lasts until resetCache().
 */
package com.fensavik.app.library.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fensavik.app.R;
import com.fensavik.app.library.database.handlers.HeldTimeAfterCrewRemoval;
import com.fensavik.app.library.database.handlers.LoginCrewDatabaseHandler;
import com.fensavik.app.library.database.handlers.PropertyCacheHandler;
import com.fensavik.app.library.database.handlers.PropertyInfoDatabaseHandler;
import com.fensavik.app.library.database.handlers.ScheduleItemCacheHandler;
import com.fensavik.app.library.database.handlers.ServiceItemCacheHandler;
import com.fensavik.app.library.database.handlers.ShopStaffCacheHandler;
import com.fensavik.app.library.database.handlers.StaffCacheHandler;
import com.fensavik.app.library.database.handlers.TimeCardQueueHandler;
import com.fensavik.app.library.database.models.Chemical;
import com.fensavik.app.library.database.models.ChemicalUsage;
import com.fensavik.app.library.database.models.ContactDetailItem;
import com.fensavik.app.library.database.models.ContactMade;
import com.fensavik.app.library.database.models.ContactMadePersonChosen;
import com.fensavik.app.library.database.models.CrewBVAReport;
import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.database.models.PropertyInRoute;
import com.fensavik.app.library.database.models.PropertySimple;
import com.fensavik.app.library.database.models.PropertyWeeklyProgressItem;
import com.fensavik.app.library.database.models.Proposal;
import com.fensavik.app.library.database.models.ServiceItem;
import com.fensavik.app.library.database.models.Workorder;
import com.fensavik.app.library.database.models.WorkorderReport;
import com.fensavik.app.library.interfaces.AsyncArrayListReceiver;
import com.fensavik.app.library.interfaces.AsyncJsonReceiver;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;
import com.fensavik.app.library.utilities.PreferenceHelper;
import com.fensavik.app.modules.property.AddPropertyContact;
import com.fensavik.app.modules.workorder.Workorder2Activity;
import com.fensavik.app.modules.workorder.WorkorderEditActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * The app's client of the company server. Each call posts JSON to the URL of its R.string resource
 * on a background thread; the answer reaches the caller's receiver on the main thread, after the
 * call has returned. Sign-in also fills the local caches; time cards are queued in SQLite and sent
 * through TimeCardQueueHandler.
 */
public class CallExternalDataUrls {

    private static final String LOG_TAG = "CallExternalDataUrls";

    // One worker keeps the requests in the order they were made: a list asked for after a save
    // sees the save.
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        // A daemon thread named after the class does not keep the runtime alive on its own, and it
        // is easy to spot by name in thread dumps.
        Thread t = new Thread(r, LOG_TAG);
        t.setDaemon(true);
        return t;
    });

    // Lists that only the office changes (staff, services, properties, chemicals), by request
    private static final Map<String, ArrayList> cache = new HashMap<>();

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar numbers Sunday as 1 and Saturday as 7,
     * so they map to "sun" and "sat".
     */
    private static final String[] WEEKDAYS = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};

    /**
     * Runs on the worker thread and turns the decoded answer into what delivery receives. A
     * JSONException thrown here counts as a failed call.
     */
    private interface Parser {
        Object parse(JSONObject answer) throws JSONException;
    }

    /**
     * Runs on the main thread with either the parsed result or the failure value.
     */
    private interface Delivery {
        void deliver(Object result);
    }

    /**
     * Empties what the client keeps in memory between calls.
     */
    public static void resetCache() {
        // Locked because the worker thread writes to the same map while it parses list answers.
        synchronized (cache) {
            cache.clear();
        }
    }

    // ------------------------------------------------------------------ transport

    private static String post(String url, String body) throws IOException {
        // The cast requires an https URL. An http URL gives a connection of another class and
        // throws ClassCastException, which call() catches like any other failure.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        try {
            // Allows up to 15 seconds to connect and 30 seconds between reads. A timeout surfaces
            // as an IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status. For codes of 400 and up
            // the body is in the error stream, which can be null, hence the null check below.
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    // The whole answer is collected in memory in 8 KB chunks before it is decoded
                    // as UTF-8.
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        text.write(buffer, 0, n);
                    }
                }
            }
            // A 4xx or 5xx status becomes an IOException carrying the server's text, so call()
            // treats it as a failure and never parses it.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url + ": " + text.toString("UTF-8"));
            }
            return text.toString("UTF-8");
        } finally {
            // In the finally block, so the connection is released on success and when anything
            // above throws.
            conn.disconnect();
        }
    }

    /**
     * Even when called on the main thread, the runnable never runs inline. It is posted, so it
     * runs after the current main-thread work; that is why answers always arrive after the call
     * has returned.
     */
    private static void onMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Posts body to url in the background and hands the parsed answer to delivery on the main
     * thread; when the call fails, failure is delivered instead (nothing when it is null).
     */
    private static void call(final String url, final String body, final Parser parser, final Delivery delivery,
                             final Object failure) {
        // Queued behind every earlier request on the single worker, so requests run one at a time
        // in the order they were made.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    String answer = post(url, body);
                    // With a null parser the answer is not parsed at all, so it need not be JSON,
                    // and the result is null.
                    result = parser == null ? null : parser.parse(new JSONObject(answer));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "call to " + url + " failed: " + e);
                    // Any exception from the network, an HTTP error status, JSON decoding or the
                    // parser puts the failure value in place of the result. For example,
                    // sendDataQueue passes {success=false}, so its receiver always hears back,
                    // while list() passes null and its receiver hears nothing on error.
                    result = failure;
                    if (failure == null) {
                        return;
                    }
                }
                // A null delivery, as in sendLocation, means the result goes nowhere once the
                // request finishes.
                if (delivery != null) {
                    final Object delivered = result;
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            delivery.deliver(delivered);
                        }
                    });
                }
            }
        });
    }

    /**
     * A list answer ("items") built into models by parser and delivered to receiver.
     */
    private static void list(final String url, final JSONObject body, final ItemParser parser,
                             final AsyncArrayListReceiver receiver, final boolean cached) {
        // The key is the URL plus the body's JSON text. Requests that differ in any body field,
        // such as the ids from who() or a purpose value, get separate entries.
        final String key = url + " " + body;
        if (cached) {
            synchronized (cache) {
                if (cache.containsKey(key)) {
                    // A cache hit hands the receiver a fresh list, so changing it does not alter
                    // what later callers get. Delivery still goes through the main looper, so even
                    // a hit answers after list() returns.
                    final ArrayList copy = new ArrayList(cache.get(key));
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onReceivedArrayList(copy);
                        }
                    });
                    return;
                }
            }
        }
        // No failure value is given: on any error the receiver is never called and nothing is
        // cached.
        call(url, body.toString(), new Parser() {
            @Override
            public Object parse(JSONObject answer) throws JSONException {
                // A missing "items" key, or any item the ItemParser rejects, throws and fails the
                // whole list rather than giving a partial one.
                JSONArray items = answer.getJSONArray("items");
                ArrayList result = new ArrayList();
                for (int i = 0; i < items.length(); i++) {
                    result.add(parser.item(items.getJSONObject(i)));
                }
                // The cache is filled on the worker thread before delivery and gets its own copy,
                // so the receiver can modify its list without touching the cache.
                if (cached) {
                    synchronized (cache) {
                        cache.put(key, new ArrayList(result));
                    }
                }
                return result;
            }
        }, new Delivery() {
            @Override
            public void deliver(Object result) {
                receiver.onReceivedArrayList((ArrayList) result);
            }
        }, null);
    }

    /**
     * Turns one element of "items" into a model object. A getString on a missing key throws and
     * fails the whole list.
     */
    private interface ItemParser {
        Object item(JSONObject o) throws JSONException;
    }

    /**
     * The answer map holds each named key as a string. If any key is missing, getString throws and
     * the failure map is delivered instead, so the receiver sees either every key or exactly the
     * failure map.
     */
    private static void mapAnswer(String url, String body, final String[] keys, final AsyncMapReceiver receiver,
                                  Map<String, String> failure) {
        call(url, body, new Parser() {
            @Override
            public Object parse(JSONObject answer) throws JSONException {
                Map<String, String> map = new HashMap<>();
                for (String key : keys) {
                    map.put(key, answer.getString(key));
                }
                return map;
            }
        }, new Delivery() {
            @Override
            @SuppressWarnings("unchecked")
            public void deliver(Object result) {
                receiver.onReceivedMap((Map<String, String>) result);
            }
        }, failure);
    }

    private static Map<String, String> single(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * A missing key and a JSON null both give ""; any other value comes back as its string form.
     */
    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key, "");
    }

    /** The signed-in user's company, user and crew, which every request carries. */
    private static JSONObject who(Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("companyId", PreferenceHelper.GetString(context, "companyId"));
            body.put("userId", PreferenceHelper.GetString(context, "userId"));
            body.put("crewId", PreferenceHelper.GetString(context, "crewId"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.toString());
        }
        return body;
    }

    private static JSONObject with(JSONObject body, String key, Object value) {
        try {
            // A null value is sent as "" so that the key is still present, since JSONObject.put
            // with null removes the key.
            body.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.toString());
        }
        // Returns the same object, so calls chain. For example, with(who(context), "id", id) adds
        // id to the body that holds the user's ids.
        return body;
    }

    private static void send(String url, JSONObject body) {
        send(url, body, null);
    }

    /** Posts body to url; once the server's answer arrives, runs close (when given) on the main thread. */
    private static void send(String url, JSONObject body, final Runnable close) {
        // No parser, so the answer text is ignored as long as the status is below 400. close runs
        // only in that case; any failure skips it, since the failure value is null.
        call(url, body.toString(), null, close == null ? null : new Delivery() {
            @Override
            public void deliver(Object result) {
                close.run();
            }
        }, null);
    }

    // ------------------------------------------------------------------ sign-in, staff, services

    /**
     * Signs in; on success fills the crew, staff, shop staff, service, schedule item, property and
     * today's route caches, then answers success and the user's keys.
     */
    public static void loginUser(String email, String password, String pin, final Context context,
                                 final AsyncMapReceiver receiver, final ProgressDialog progressDialog) {
        JSONObject body = new JSONObject();
        with(body, "email", email);
        with(body, "password", password);
        with(body, "pin", pin);
        // For example, on a Wednesday Calendar gives 4, index 3, "wed". The day comes from the
        // device's default time zone.
        with(body, "day", WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]);
        // The parser passes the raw answer on unchanged; all the work is done in delivery on the
        // main thread.
        call(context.getString(R.string.loginURL), body.toString(), new Parser() {
            @Override
            public Object parse(JSONObject answer) {
                return answer;
            }
        }, new Delivery() {
            @Override
            public void deliver(Object result) {
                JSONObject answer = (JSONObject) result;
                // The map starts as {success=false} and gains the user's keys only when success
                // reads "true". A network or parse failure delivers the empty JSONObject given as
                // failure below, which has no success key, so every outcome reaches the receiver
                // and closes the dialog.
                Map<String, String> map = single("success", "false");
                if ("true".equals(answer.optString("success"))) {
                    // Caches are filled on the main thread before the receiver hears of success,
                    // so it can read them as soon as it is called.
                    fillCaches(context, answer);
                    for (String key : new String[]{"success", "userId", "crewId", "companyId", "crewName", "userName",
                            "userLogin", "pin", "is_admin", "is_acct_mgr", "is_operations_mgr", "is_irrigator",
                            "irrigation_linked_id"}) {
                        map.put(key, text(answer, key));
                    }
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                receiver.onReceivedMap(map);
            }
        }, new JSONObject());
    }

    /**
     * Each table is reset before it is refilled, so it holds exactly what the sign-in answer sent.
     * A missing array makes getJSONArray throw, which stops filling at that point and is only
     * logged.
     */
    private static void fillCaches(Context context, JSONObject answer) {
        try {
            LoginCrewDatabaseHandler crewHandler = new LoginCrewDatabaseHandler(context);
            crewHandler.resetCrewTable();
            JSONArray crew = answer.getJSONArray("crew");
            for (int i = 0; i < crew.length(); i++) {
                JSONObject m = crew.getJSONObject(i);
                // leader is read with optInt, so a missing or non-numeric value becomes "0".
                crewHandler.addCrewMember(new CrewMember(m.getString("id"), m.getString("name"),
                        String.valueOf(m.optInt("leader")), null));
            }

            StaffCacheHandler staffHandler = new StaffCacheHandler(context);
            staffHandler.resetStaffTable();
            staffHandler.setupStaffList(answer.getJSONArray("staff"));

            ShopStaffCacheHandler shopStaffHandler = new ShopStaffCacheHandler(context);
            shopStaffHandler.resetStaffTable();
            shopStaffHandler.setupStaffList(answer.getJSONArray("shopStaff"), answer.getJSONArray("crewMembers"));

            new ServiceItemCacheHandler(context).setupServiceItemList(answer.getJSONArray("services"));

            // getScheduleItemsByCid looks items up by "<propertyId>|<serviceId>"
            JSONArray items = answer.getJSONArray("scheduleItems");
            JSONArray scheduleItems = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // For example, property "12" and service "3" give cid "12|3".
                scheduleItems.put(new JSONObject()
                        .put("cid", item.getString("property") + "|" + item.getString("service"))
                        .put("sid", item.getString("service"))
                        .put("shortname", item.getString("shortname"))
                        .put("crew_hrs", item.getString("crew_hrs")));
            }
            new ScheduleItemCacheHandler(context).setupScheduleItemList(scheduleItems);

            PropertyCacheHandler propertyHandler = new PropertyCacheHandler(context);
            // Company properties and today's route are kept in two tables of the same handler, and
            // each is reset before it is refilled.
            propertyHandler.resetPropertyTable();
            JSONArray properties = answer.getJSONArray("properties");
            for (int i = 0; i < properties.length(); i++) {
                propertyHandler.addProperty(property(properties.getJSONObject(i)));
            }
            propertyHandler.resetRouteCacheTable();
            JSONArray route = answer.getJSONArray("route");
            for (int i = 0; i < route.length(); i++) {
                JSONObject r = route.getJSONObject(i);
                propertyHandler.addRouteItem(new PropertyInRoute(r.getString("propertyName"), r.getString("budgetHrs"),
                        r.getString("serviceName"), r.getString("serviceId"), r.getString("propertyId"),
                        r.getString("routeId"), r.getString("day"), r.getString("serviceCat"), r.getString("address")));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "sign-in answer: " + e);
        }
    }

    /** A company property as the property lists take it: no service or route, day "all". */
    private static PropertyInRoute property(JSONObject p) throws JSONException {
        return new PropertyInRoute(p.getString("name"), "0", "", "", p.getString("id"), "", "all", "",
                p.getString("address"));
    }

    /**
     * Shared by every member list. A leader value that is missing or not a number becomes "0"
     * through optInt.
     */
    private static final ItemParser MEMBER_ROW = new ItemParser() {
        @Override
        public Object item(JSONObject o) throws JSONException {
            return new CrewMember(o.getString("id"), o.getString("name"), String.valueOf(o.optInt("leader")), null);
        }
    };

    public static void getAllMembers(Context context, AsyncArrayListReceiver receiver) {
        // getStaffForWorkorder uses the same URL; the different purpose value gives each list its
        // own body and so its own cache entry.
        list(context.getString(R.string.getAllMembersURL), with(who(context), "purpose", "all"), MEMBER_ROW, receiver, true);
    }

    public static void getAllServices(Context context, AsyncArrayListReceiver receiver) {
        list(context.getString(R.string.getAllServicesURL), who(context), new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                // getInt on orderof throws for a value that is not a number, which fails the whole
                // list.
                return new ServiceItem(o.getString("id"), o.getString("name"), o.getInt("orderof"),
                        o.getString("in_maint_category"));
            }
        }, receiver, true);
    }

    // ------------------------------------------------------------------ time cards, positions, notices

    /**
     * Queues the card of the period that just ended for the signed-in crew.
     */
    public static void queueWorkTimeCards(Context context, String type) {
        // The crew comes from the local table filled at sign-in, not from the server.
        queueCard(context, type, new LoginCrewDatabaseHandler(context).getCurrentCrew());
    }

    /**
     * Queues the card of the period that just ended for the given shop crew.
     */
    public static void queueShopWorkTimeCards(Context context, String type, ArrayList<CrewMember> crew) {
        queueCard(context, type, crew);
    }

    private static void queueCard(Context context, String type, ArrayList<CrewMember> crew) {
        // The card runs from the stored LastTimeStamp to now, in seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        long start = PreferenceHelper.GetLastTimeStamp(context, "LastTimeStamp");

        PropertyInRoute property = new PropertyInfoDatabaseHandler(context).getProperty();
        // Time of members removed during the period counts in the card that ends it
        HeldTimeAfterCrewRemoval held = new HeldTimeAfterCrewRemoval(context);
        // The held time is read before the table is cleared, so it goes into exactly one card.
        long heldTime = held.getHeldTime();
        held.clearTableForNewWorkTimeNonInit();

        JSONObject card = who(context);
        try {
            // Every card gets a new random id, so two cards with the same times still differ.
            card.put("cardId", UUID.randomUUID().toString());
            card.put("type", type);
            card.put("startTime", String.valueOf(start));
            card.put("endTime", String.valueOf(now));
            card.put("heldTime", String.valueOf(heldTime));
            JSONArray members = new JSONArray();
            if (crew != null) {
                for (CrewMember m : crew) {
                    // A member with no start time of their own counts from the card's start.
                    Long memberStart = m.getStartTime();
                    members.put(new JSONObject().put("id", m.getId()).put("name", m.getName())
                            .put("startTime", String.valueOf(memberStart != null ? memberStart : start)));
                }
            }
            card.put("crew", members);
            card.put("propertyId", property == null ? "" : property.propertyId);
            card.put("propertyName", property == null ? "" : property.propertyName);
            card.put("serviceId", property == null ? "" : property.serviceId);
            card.put("serviceName", property == null ? "" : property.serviceName);
            card.put("routeId", property == null ? "" : property.routeId);
            card.put("budgetHrs", property == null ? "" : property.budgetHrs);
            card.put("day", property == null ? "" : property.day);
            card.put("lat", PreferenceHelper.GetString(context, "lat"));
            card.put("lng", PreferenceHelper.GetString(context, "lng"));
            card.put("jobNumber", PreferenceHelper.GetString(context, "jobNumber"));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "card: " + e);
        }

        // DRIVE and LUNCHDRIVE cards go to the drive endpoint; every other type goes to the work
        // endpoint.
        int url = type.equals("DRIVE") || type.equals("LUNCHDRIVE") ? R.string.storeDriveTimeCardsUrl
                : R.string.storeWorkTimeCardsUrl;
        // Nothing is sent here. The queue row keeps the URL and the body for a later
        // sendDataQueue.
        new TimeCardQueueHandler(context).addQueueItem(context.getString(url), card.toString());
        // The next period begins where this card ends
        PreferenceHelper.SetLong(context, "LastTimeStamp", now);
    }

    /**
     * Sends one queued card; the receiver gets success = the row id once the server stored it, else
     * "false".
     */
    public static void sendDataQueue(final int rowId, String url, String json, final AsyncMapReceiver receiver) {
        call(url, json, new Parser() {
            @Override
            public Object parse(JSONObject answer) {
                // Any answer whose success is not "true" gives "false", the same as a failed call.
                // For the receiver, the row id means stored and "false" means not stored.
                return single("success", "true".equals(answer.optString("success")) ? String.valueOf(rowId) : "false");
            }
        }, new Delivery() {
            @Override
            @SuppressWarnings("unchecked")
            public void deliver(Object result) {
                receiver.onReceivedMap((Map<String, String>) result);
            }
        }, single("success", "false"));
    }

    public static void sendLocation(String json, String url, Context context) {
        // No parser, delivery or failure value: the location is posted and any outcome goes only
        // to the log.
        call(url, json, null, null, null);
    }

    /**
     * answer: "" when nothing was assigned to the signed-in user since the last ask, else the new
     * work orders.
     */
    public static void getNewWorkorderNotifications(Context context, AsyncMapReceiver receiver) {
        // On failure the receiver gets answer "", the same as when nothing new is assigned.
        mapAnswer(context.getString(R.string.getNewWorkorderNotificationsURL), who(context).toString(),
                new String[]{"answer"}, receiver, single("answer", ""));
    }

    // ------------------------------------------------------------------ work orders

    private static final String[] WORKORDER_FIELDS = {"id", "name", "created", "created_by", "created_by_name", "status",
            "property_id", "property_name", "comment", "crewid", "assigned_to", "assigned_to_name", "uuid", "due_date",
            "contact_id", "contact_name", "contact_email", "contact_phone", "spanish", "esname", "escomment", "address",
            "csz", "billing_amount", "billing_notes", "date_approved", "bill_immediate", "has_images", "file_path",
            "file_type"};

    /**
     * The fields are read in WORKORDER_FIELDS order, so the constructor arguments must follow that
     * same order; a missing or null field becomes "".
     */
    private static Workorder workorder(JSONObject o) {
        String[] f = new String[WORKORDER_FIELDS.length];
        for (int i = 0; i < f.length; i++) {
            f[i] = text(o, WORKORDER_FIELDS[i]);
        }
        return new Workorder(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13],
                f[14], f[15], f[16], f[17], f[18], f[19], f[20], f[21], f[22], f[23], f[24], f[25], f[26], f[27], f[28],
                f[29]);
    }

    private static JSONObject workorderJson(Workorder w) {
        // The values must be listed in WORKORDER_FIELDS order, since each takes its key from the
        // same index; null values go out as "".
        Object[] values = {w.id, w.name, w.created, w.created_by, w.created_by_name, w.status, w.property_id,
                w.property_name, w.comment, w.crewid, w.assigned_to, w.assigned_to_name, w.uuid, w.due_date, w.contact_id,
                w.contact_name, w.contact_email, w.contact_phone, w.spanish, w.esname, w.escomment, w.address, w.csz,
                w.billing_amount, w.billing_notes, w.date_approved, w.bill_immediate, w.has_images, w.file_path,
                w.file_type};
        JSONObject o = new JSONObject();
        for (int i = 0; i < values.length; i++) {
            with(o, WORKORDER_FIELDS[i], values[i]);
        }
        return o;
    }

    /**
     * Open work orders of the company ("" or null propertyId) or of one property, optionally only
     * those assigned to the signed-in user and only those with a due date.
     */
    public static void getAllWorkorders(Context context, AsyncArrayListReceiver receiver, String propertyId,
                                        Boolean limitToUser, Boolean dueOnly) {
        // with() turns null into "", so a null propertyId and "" send the same body.
        JSONObject body = with(who(context), "propertyId", propertyId);
        // Null flags count as false.
        with(body, "limitToUser", Boolean.TRUE.equals(limitToUser));
        with(body, "dueOnly", Boolean.TRUE.equals(dueOnly));
        // Not cached, so every call asks the server again.
        list(context.getString(R.string.getAllWorkordersURL), body, new ItemParser() {
            @Override
            public Object item(JSONObject o) {
                return workorder(o);
            }
        }, receiver, false);
    }

    /**
     * Stores a work order: id "new" inserts, another id updates; the Base64 JPEG, when given, is its
     * photo, and those that follow it are its second and third.
     */
    public static void storeWorkorder(Context context, Workorder workorder, String base64Jpeg, String... morePhotos) {
        JSONObject body = with(who(context), "workorder", workorderJson(workorder));
        with(body, "image1", base64Jpeg);
        // Extra photos become image2, image3 and so on. With no extras only image1 is sent, as ""
        // when it is null.
        for (int i = 0; i < morePhotos.length; i++) {
            with(body, "image" + (i + 2), morePhotos[i]);
        }
        // When the caller is a Workorder2Activity, its close method runs after the server answers
        // without error. Any other context gets no callback.
        send(context.getString(R.string.storeWorkorderFromAndroidUrl), body,
                context instanceof Workorder2Activity ? ((Workorder2Activity) context)::closeWorkorder2Activity : null);
    }

    /**
     * Updates a work order by id; each photo whose flag is set replaces the one in its slot.
     */
    public static void storeEditWorkorder(Context context, Workorder workorder, String img1, String img2, String img3,
                                          Boolean upd1, Boolean upd2, Boolean upd3) {
        JSONObject body = with(who(context), "workorder", workorderJson(workorder));
        with(body, "image1", img1);
        with(body, "image2", img2);
        with(body, "image3", img3);
        // Null flags are sent as false.
        with(body, "updated1", Boolean.TRUE.equals(upd1));
        with(body, "updated2", Boolean.TRUE.equals(upd2));
        with(body, "updated3", Boolean.TRUE.equals(upd3));
        send(context.getString(R.string.storeEditWorkorderFromAndroidUrl), body,
                context instanceof WorkorderEditActivity ? ((WorkorderEditActivity) context)::closeWorkorderEditActivity : null);
    }

    /**
     * Completes a work order; given a route id, the work order that route entry is linked to.
     */
    public static void markWorkorderComplete(Context context, String id) {
        // The answer is ignored, and a failure is only logged.
        send(context.getString(R.string.markWorkorderComplete), with(who(context), "id", id));
    }

    public static void markWorkorderCancelled(Context context, String id) {
        send(context.getString(R.string.markWorkorderCancelled), with(who(context), "id", id));
    }

    public static void markWorkorderApproved(Context context, String id) {
        send(context.getString(R.string.markWorkorderApproved), with(who(context), "id", id));
    }

    /**
     * count: the number of open work orders at the property.
     */
    public static void testExistingWorkordersForProperty(Context context, AsyncMapReceiver receiver, String propertyId) {
        // A failed call answers count "0", the same as a property with no open work orders.
        mapAnswer(context.getString(R.string.testExistingWorkorders), with(who(context), "propertyId", propertyId).toString(),
                new String[]{"count"}, receiver, single("count", "0"));
    }

    /**
     * Those who can be assigned a work order.
     */
    public static void getStaffForWorkorder(Context context, AsyncArrayListReceiver receiver) {
        // Uses the same URL as getAllMembers. The purpose "workorder" gives a different body and
        // so a separate cache entry.
        list(context.getString(R.string.getAllMembersURL), with(who(context), "purpose", "workorder"), MEMBER_ROW, receiver, true);
    }

    /**
     * Contacts of the property in hand: the one stored under the preference propertyContactMadeId.
     */
    public static void getContactsForProperty(Context context, AsyncArrayListReceiver receiver) {
        JSONObject body = with(who(context), "propertyId", PreferenceHelper.GetString(context, "propertyContactMadeId"));
        list(context.getString(R.string.getContactsForProperty), body, new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                return new ContactMadePersonChosen(o.getString("id"), o.getString("name"), o.getString("email"),
                        o.getString("phone"), o.getString("role"));
            }
        }, receiver, false);
    }

    public static void getAllProperties(Context context, AsyncArrayListReceiver receiver) {
        list(context.getString(R.string.getAllPropertiesURL), who(context), new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                return property(o);
            }
        }, receiver, true);
    }

    public static void getAllSimpleProperties(Context context, AsyncArrayListReceiver receiver) {
        list(context.getString(R.string.getPropertyListURL), who(context), new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                return new PropertySimple(o.getString("id"), o.getString("name"));
            }
        }, receiver, true);
    }

    // ------------------------------------------------------------------ properties, chemicals, reports

    /**
     * The property's record reaches jsonReceiver under "details"; its contacts reach listReceiver.
     */
    public static void getPropertyFullDetails(Context context, final AsyncJsonReceiver jsonReceiver, String propertyId,
                                              final AsyncArrayListReceiver listReceiver) {
        // No failure value, so on any error neither receiver is called.
        call(context.getString(R.string.getPropertyFullDetails), with(who(context), "propertyId", propertyId).toString(),
                new Parser() {
                    @Override
                    public Object parse(JSONObject answer) {
                        return answer;
                    }
                }, new Delivery() {
                    @Override
                    public void deliver(Object result) {
                        JSONObject answer = (JSONObject) result;
                        Map<String, JSONObject> details = new HashMap<>();
                        // details is added only when the answer holds that object; otherwise
                        // jsonReceiver gets an empty map.
                        if (answer.optJSONObject("details") != null) {
                            details.put("details", answer.optJSONObject("details"));
                        }
                        ArrayList<ContactDetailItem> contacts = new ArrayList<>();
                        JSONArray a = answer.optJSONArray("contacts");
                        // A missing contacts array gives an empty list, and text() turns any
                        // missing field into "".
                        for (int i = 0; a != null && i < a.length(); i++) {
                            JSONObject c = a.optJSONObject(i);
                            contacts.add(new ContactDetailItem(text(c, "name"), text(c, "role"),
                                    text(c, "email"), text(c, "phone")));
                        }
                        // The map receiver is called first, then the list receiver, both in the
                        // same main-thread run.
                        jsonReceiver.onReceivedMap(details);
                        listReceiver.onReceivedArrayList(contacts);
                    }
                }, null);
    }

    /**
     * For the property in hand (preference propertyId): per crew, the hours worked this week
     * against the budget of the route days so far.
     */
    public static void getPropertyWeeklyProgress(Context context, AsyncArrayListReceiver receiver) {
        JSONObject body = with(who(context), "propertyId", PreferenceHelper.GetString(context, "propertyId"));
        list(context.getString(R.string.getPropertyWeeklyProgress), body, new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                return new PropertyWeeklyProgressItem(o.getString("crewName"), o.getString("upToNow"),
                        o.getString("budgetHrs"), o.getString("actualHrs"));
            }
        }, receiver, false);
    }

    public static void getPropertyChemicalUsage(Context context, AsyncArrayListReceiver receiver, String propertyId) {
        list(context.getString(R.string.getPropertyChemicalUsageURL), with(who(context), "propertyId", propertyId),
                new ItemParser() {
                    @Override
                    public Object item(JSONObject o) throws JSONException {
                        return new ChemicalUsage(o.getString("id"), o.getString("name"), o.getString("property"),
                                o.getString("propertyname"), o.getString("qty"), o.getString("date"));
                    }
                }, receiver, false);
    }

    public static void getChemicals(Context context, AsyncArrayListReceiver receiver) {
        list(context.getString(R.string.getChemicalsURL), who(context), new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                return new Chemical(o.getString("id"), o.getString("name"));
            }
        }, receiver, true);
    }

    /**
     * Stores one chemical usage: the chemical's id in the usage's id, and its name, the property
     * (the preference propertyId when the usage names none), quantity and date.
     */
    public static void storeChemicalUsage(Context context, ChemicalUsage usage) {
        String propertyId = usage.getPropertyId();
        if (propertyId == null || propertyId.length() == 0) {
            propertyId = PreferenceHelper.GetString(context, "propertyId");
        }
        // with() sends a null id, name, quantity or date as "".
        JSONObject body = with(who(context), "chemicalId", usage.getId());
        with(body, "name", usage.name);
        with(body, "propertyId", propertyId);
        with(body, "qty", usage.qty);
        with(body, "date", usage.date);
        send(context.getString(R.string.storeChemicalUsageUrl), body);
    }

    /**
     * Those who can be credited with a contact made at the property.
     */
    public static void getStaffForContactMade(Context context, AsyncArrayListReceiver receiver, String propertyId) {
        list(context.getString(R.string.getStaffForContactMade), with(who(context), "propertyId", propertyId), MEMBER_ROW, receiver, false);
    }

    public static void storeContactMade(Context context, ContactMade contact) {
        // The property id is taken from the contact's getId().
        JSONObject body = with(who(context), "propertyId", contact.getId());
        with(body, "name", contact.name);
        with(body, "type", contact.type);
        with(body, "answer", contact.answer);
        with(body, "notes", contact.notes);
        with(body, "contactId", contact.contactId);
        with(body, "contactDate", contact.contactDate);
        with(body, "contactedBy", contact.contactedBy);
        // An AddPropertyContact closes only after the server answers without error. Any other
        // caller gets no callback.
        send(context.getString(R.string.storeContactMadeUrl), body,
                context instanceof AddPropertyContact ? ((AddPropertyContact) context)::closeActivity : null);
    }

    public static void getAssignedProposals(Context context, AsyncArrayListReceiver receiver, String propertyId,
                                            String serviceCat) {
        JSONObject body = with(who(context), "propertyId", propertyId);
        with(body, "serviceCat", serviceCat);
        list(context.getString(R.string.getAssignedProposalsURL), body, new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                return new Proposal(o.getString("property_id"), o.getString("job_name"), o.getString("proposal_date"),
                        o.getString("job_number"), o.getString("proposal_type"));
            }
        }, receiver, false);
    }

    /**
     * Shared by both week-to-date reports. Every field is read with getString, so one missing
     * field fails the whole report.
     */
    private static final ItemParser BVA_ROW = new ItemParser() {
        @Override
        public Object item(JSONObject o) throws JSONException {
            return new CrewBVAReport(o.getString("bvaItemId"), o.getString("bvaName"), o.getString("week"),
                    o.getString("budgetTot"), o.getString("actualTot"), o.getString("percent"), o.getString("driveTot"));
        }
    };

    /**
     * The week (MM/dd/yyyy names a day of it) of the company: its total first, then one row per crew.
     */
    public static void getCompanyWeekToDateReport(Context context, AsyncArrayListReceiver receiver, String companyId,
                                                  String date) {
        // JSONObject.put overwrites, so the companyId argument replaces the one who() took from
        // preferences.
        JSONObject body = with(who(context), "companyId", companyId);
        with(body, "date", date);
        list(context.getString(R.string.getCompanyWeekToDateReport), body, BVA_ROW, receiver, false);
    }

    /**
     * The week of one crew: its total first, then one row per property worked.
     */
    public static void getCrewWeekToDateReport(Context context, AsyncArrayListReceiver receiver, String crewId,
                                               String date) {
        // The crewId argument replaces the crew id that who() put in the body.
        JSONObject body = with(who(context), "crewId", crewId);
        with(body, "date", date);
        list(context.getString(R.string.getCrewWeekToDateReport), body, BVA_ROW, receiver, false);
    }

    /**
     * Work orders in a state: unapproved, unfinished, unbilled or billed.
     */
    public static void getWorkorderReport(Context context, AsyncArrayListReceiver receiver, String status) {
        // The status is appended straight to the report URL; the body carries only the user's ids.
        list(context.getString(R.string.getWorkorderReportStartURL) + status, who(context), new ItemParser() {
            @Override
            public Object item(JSONObject o) throws JSONException {
                return new WorkorderReport(o.getString("mon"), o.getString("col1"), o.getString("col2"),
                        o.getString("col3"), o.getString("col4"));
            }
        }, receiver, false);
    }
}
