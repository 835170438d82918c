// Stand-in for the company server (test code, not part of the app): the data and rules behind the
// stand-in's API. It reads its data from stubs/data.json (or the file that the system property
// standin.data names) and keeps in memory what the app sends: time cards, positions, work orders and
// their photos, contacts made and chemical usage. Every answer is computed from these; none is canned.
package com.fensavik.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class StandInData {

    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    private static final DateTimeFormatter ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final Map<String, JSONObject> companies = new LinkedHashMap<>();
    private final Map<String, JSONObject> crews = new LinkedHashMap<>();
    private final Map<String, JSONObject> staff = new LinkedHashMap<>();
    private final Map<String, JSONObject> usersByEmail = new LinkedHashMap<>();
    private final Map<String, JSONObject> properties = new LinkedHashMap<>();
    private final Map<String, JSONObject> services = new LinkedHashMap<>();
    private final List<JSONObject> scheduleItems = new ArrayList<>();
    private final List<JSONObject> routes = new ArrayList<>();
    private final Map<String, JSONObject> workorders = new LinkedHashMap<>();
    private final Map<String, JSONObject> chemicals = new LinkedHashMap<>();
    private final List<JSONObject> chemicalUsage = new ArrayList<>();
    private final List<JSONObject> proposals = new ArrayList<>();

    // What the app sent
    final Map<String, JSONObject> timeCards = new LinkedHashMap<>();
    final List<JSONObject> positions = new ArrayList<>();
    final List<JSONObject> contactsMade = new ArrayList<>();
    final Map<String, byte[]> photos = new LinkedHashMap<>();
    final List<String> requests = new ArrayList<>();
    private final Map<String, List<String>> notices = new HashMap<>();
    private int nextId = 1000;

    StandInData(String file) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        index(data.getJSONArray("companies"), companies);
        index(data.getJSONArray("crews"), crews);
        index(data.getJSONArray("staff"), staff);
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            usersByEmail.put(users.getJSONObject(i).getString("email").toLowerCase(Locale.US), users.getJSONObject(i));
        }
        index(data.getJSONArray("properties"), properties);
        index(data.getJSONArray("services"), services);
        list(data.getJSONArray("scheduleItems"), scheduleItems);
        list(data.getJSONArray("routes"), routes);
        index(data.getJSONArray("workorders"), workorders);
        index(data.getJSONArray("chemicals"), chemicals);
        list(data.getJSONArray("chemicalUsage"), chemicalUsage);
        list(data.getJSONArray("proposals"), proposals);
        for (JSONObject w : workorders.values()) {
            w.put("has_images", "0");
            w.put("file_path", "");
            w.put("file_type", "");
        }
    }

    private static void index(JSONArray a, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            into.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        }
    }

    private static void list(JSONArray a, List<JSONObject> into) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            into.add(a.getJSONObject(i));
        }
    }

    /** Text of a key: "" when missing or JSON null. */
    static String s(JSONObject o, String key) {
        if (o == null || !o.has(key) || o.isNull(key)) {
            return "";
        }
        return o.optString(key, "");
    }

    private static String fmt(double v, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", v);
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    private String newId() {
        return String.valueOf(++nextId);
    }

    // ---------------------------------------------------------------- dispatch

    synchronized JSONObject answer(String path, JSONObject in) throws JSONException {
        requests.add(path);
        switch (path) {
            case "/api/login": return login(in);
            case "/api/members": return members(in);
            case "/api/services": return services(in);
            case "/api/timecards/work":
            case "/api/timecards/drive": return storeCard(in);
            case "/api/location": return storePosition(in);
            case "/api/workorders": return listWorkorders(in);
            case "/api/workorders/store": return storeWorkorder(in, false);
            case "/api/workorders/storeEdit": return storeWorkorder(in, true);
            case "/api/workorders/complete": return markComplete(in);
            case "/api/workorders/cancel": return setStatus(in.optString("id"), "2");
            case "/api/workorders/approve": return approve(in);
            case "/api/workorders/count": return countOpen(in);
            case "/api/workorders/notifications": return notifications(in);
            case "/api/properties": return listProperties(in);
            case "/api/properties/list": return listProperties(in);
            case "/api/properties/details": return propertyDetails(in);
            case "/api/properties/contacts": return propertyContacts(in);
            case "/api/properties/weeklyProgress": return weeklyProgress(in);
            case "/api/properties/contactMadeStaff": return contactMadeStaff(in);
            case "/api/properties/contactMade": return storeContactMade(in);
            case "/api/properties/proposals": return proposals(in);
            case "/api/chemicals": return chemicals(in);
            case "/api/chemicals/usage": return usage(in);
            case "/api/chemicals/storeUsage": return storeUsage(in);
            case "/api/reports/companyWeek": return companyWeek(in);
            case "/api/reports/crewWeek": return crewWeek(in);
            default:
                if (path.startsWith("/api/workorders/report/")) {
                    return workorderReport(in, path.substring("/api/workorders/report/".length()));
                }
                return null;
        }
    }

    private static JSONObject items(JSONArray a) throws JSONException {
        return new JSONObject().put("items", a);
    }

    private static JSONObject ok(boolean stored) throws JSONException {
        return new JSONObject().put("success", stored ? "true" : "false");
    }

    // ---------------------------------------------------------------- sign-in, staff, services

    private JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = usersByEmail.get(in.optString("email").trim().toLowerCase(Locale.US));
        if (user == null || !s(user, "password").equals(in.optString("password"))) {
            return new JSONObject().put("success", "false").put("message", "Unknown email or wrong password");
        }
        JSONObject person = staff.get(s(user, "id"));
        String companyId = s(person, "company");
        String crewId = s(user, "crew");
        JSONObject out = new JSONObject();
        out.put("success", "true");
        out.put("userId", s(user, "id"));
        out.put("crewId", crewId.isEmpty() ? "null" : crewId);
        out.put("companyId", companyId);
        out.put("crewName", crewId.isEmpty() ? "" : s(crews.get(crewId), "name"));
        out.put("userName", s(person, "name"));
        out.put("userLogin", s(user, "login"));
        out.put("pin", s(user, "pin"));
        for (String role : new String[]{"is_admin", "is_acct_mgr", "is_operations_mgr", "is_irrigator"}) {
            out.put(role, s(user, role));
        }
        out.put("irrigation_linked_id", s(companies.get(companyId), "irrigation_linked_id"));

        JSONArray crew = new JSONArray();
        JSONArray allStaff = new JSONArray();
        JSONArray noCrew = new JSONArray();
        JSONArray crewMembers = new JSONArray();
        for (JSONObject p : staff.values()) {
            if (!s(p, "company").equals(companyId)) continue;
            JSONObject m = new JSONObject().put("id", s(p, "id")).put("name", s(p, "name")).put("leader", p.optInt("leader"));
            allStaff.put(m);
            if (s(p, "crew").isEmpty()) noCrew.put(m); else crewMembers.put(m);
            if (!crewId.isEmpty() && s(p, "crew").equals(crewId)) crew.put(m);
        }
        out.put("crew", crew).put("staff", allStaff).put("shopStaff", noCrew).put("crewMembers", crewMembers);
        out.put("services", services(new JSONObject().put("companyId", companyId)).getJSONArray("items"));
        JSONArray items = new JSONArray();
        for (JSONObject si : scheduleItems) {
            JSONObject prop = properties.get(s(si, "property"));
            if (prop != null && s(prop, "company").equals(companyId)) {
                items.put(new JSONObject().put("property", s(si, "property")).put("service", s(si, "service"))
                        .put("shortname", s(si, "shortname")).put("crew_hrs", s(si, "crew_hrs")));
            }
        }
        out.put("scheduleItems", items);
        out.put("properties", listProperties(new JSONObject().put("companyId", companyId)).getJSONArray("items"));
        JSONArray route = new JSONArray();
        String day = in.optString("day");
        for (JSONObject r : routes) {
            if (!crewId.isEmpty() && s(r, "crew").equals(crewId) && runsOn(r, day)) {
                route.put(routeEntry(r, day));
            }
        }
        out.put("route", route);
        return out;
    }

    private static boolean runsOn(JSONObject route, String day) {
        JSONArray days = route.optJSONArray("days");
        for (int i = 0; days != null && i < days.length(); i++) {
            if (days.optString(i).equals(day)) return true;
        }
        return false;
    }

    private JSONObject routeEntry(JSONObject r, String day) throws JSONException {
        JSONObject prop = properties.get(s(r, "property"));
        JSONObject service = services.get(s(r, "service"));
        return new JSONObject().put("routeId", s(r, "id") + "-" + day).put("propertyId", s(prop, "id"))
                .put("propertyName", s(prop, "name")).put("serviceId", s(service, "id"))
                .put("serviceName", s(service, "name")).put("serviceCat", s(service, "in_maint_category"))
                .put("budgetHrs", s(r, "budget_hrs")).put("day", day).put("address", address(prop));
    }

    private static String address(JSONObject p) {
        return s(p, "address") + ", " + s(p, "city") + ", " + s(p, "state") + " " + s(p, "zip");
    }

    private JSONObject members(JSONObject in) throws JSONException {
        String purpose = in.optString("purpose");
        JSONArray a = new JSONArray();
        for (JSONObject p : staff.values()) {
            if (!s(p, "company").equals(in.optString("companyId"))) continue;
            if (purpose.equals("workorder") && !p.optBoolean("assignable")) continue;
            a.put(new JSONObject().put("id", s(p, "id")).put("name", s(p, "name")).put("leader", p.optInt("leader")));
        }
        return items(a);
    }

    private JSONObject services(JSONObject in) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject sv : services.values()) {
            if (s(sv, "company").equals(in.optString("companyId"))) list.add(sv);
        }
        list.sort((x, y) -> Integer.compare(x.optInt("orderof"), y.optInt("orderof")));
        JSONArray a = new JSONArray();
        for (JSONObject sv : list) {
            a.put(new JSONObject().put("id", s(sv, "id")).put("name", s(sv, "name"))
                    .put("orderof", sv.optInt("orderof")).put("in_maint_category", s(sv, "in_maint_category")));
        }
        return items(a);
    }

    // ---------------------------------------------------------------- time cards and positions

    private JSONObject storeCard(JSONObject card) throws JSONException {
        String type = card.optString("type");
        JSONObject crew = crews.get(card.optString("crewId"));
        boolean known = crew != null && s(crew, "company").equals(card.optString("companyId"))
                && companies.containsKey(card.optString("companyId"));
        boolean typed = type.equals("WORK") || type.equals("DRIVE") || type.equals("LUNCHDRIVE") || type.equals("LUNCHTIME");
        if (!known || !typed || card.optJSONArray("crew") == null || card.optString("endTime").isEmpty()) {
            return ok(false);
        }
        String key = card.optString("cardId");
        if (key.isEmpty()) key = card.toString();
        if (!timeCards.containsKey(key)) {
            timeCards.put(key, card);
        }
        return ok(true);
    }

    private JSONObject storePosition(JSONObject in) throws JSONException {
        if (!crews.containsKey(in.optString("crew"))) {
            return ok(false);
        }
        positions.add(in);
        return ok(true);
    }

    /** Person-hours of a card: each member from his start to the end, plus the held time of removed members. */
    static double cardHours(JSONObject card) {
        long end = card.optLong("endTime");
        long start = card.optLong("startTime", end);
        double seconds = card.optLong("heldTime");
        JSONArray crew = card.optJSONArray("crew");
        for (int i = 0; crew != null && i < crew.length(); i++) {
            JSONObject m = crew.optJSONObject(i);
            long from = m == null ? start : m.optLong("startTime", start);
            seconds += Math.max(0, end - from);
        }
        return seconds / 3600.0;
    }

    private static LocalDate cardDate(JSONObject card) {
        return Instant.ofEpochSecond(card.optLong("endTime")).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean isDrive(JSONObject card) {
        return card.optString("type").equals("DRIVE") || card.optString("type").equals("LUNCHDRIVE");
    }

    // ---------------------------------------------------------------- work orders

    private JSONObject view(JSONObject w) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : new String[]{"id", "name", "created", "created_by", "status", "property_id", "comment", "crewid",
                "assigned_to", "uuid", "due_date", "contact_id", "contact_name", "contact_email", "contact_phone",
                "spanish", "esname", "escomment", "billing_amount", "billing_notes", "date_approved", "bill_immediate",
                "has_images", "file_path", "file_type", "date_billed", "date_completed"}) {
            out.put(k, s(w, k));
        }
        JSONObject prop = properties.get(s(w, "property_id"));
        out.put("property_name", s(prop, "name"));
        out.put("address", s(prop, "address"));
        out.put("csz", s(prop, "city") + ", " + s(prop, "state") + " " + s(prop, "zip"));
        out.put("created_by_name", s(staff.get(s(w, "created_by")), "name"));
        out.put("assigned_to_name", s(staff.get(s(w, "assigned_to")), "name"));
        JSONObject contact = contact(prop, s(w, "contact_id"));
        if (contact != null) {
            if (s(w, "contact_name").isEmpty()) out.put("contact_name", s(contact, "name"));
            if (s(w, "contact_email").isEmpty()) out.put("contact_email", s(contact, "email"));
            if (s(w, "contact_phone").isEmpty()) out.put("contact_phone", s(contact, "phone"));
        }
        if (out.getString("due_date").isEmpty()) out.put("due_date", "null");
        return out;
    }

    private static JSONObject contact(JSONObject prop, String id) {
        JSONArray a = prop == null ? null : prop.optJSONArray("contacts");
        for (int i = 0; a != null && i < a.length(); i++) {
            if (s(a.optJSONObject(i), "id").equals(id)) return a.optJSONObject(i);
        }
        return null;
    }

    private JSONObject listWorkorders(JSONObject in) throws JSONException {
        String propertyId = in.optString("propertyId");
        JSONArray a = new JSONArray();
        for (JSONObject w : workorders.values()) {
            if (!s(w, "company").equals(in.optString("companyId")) || !s(w, "status").equals("0")) continue;
            if (!propertyId.isEmpty() && !s(w, "property_id").equals(propertyId)) continue;
            if (in.optBoolean("limitToUser") && !s(w, "assigned_to").equals(in.optString("userId"))) continue;
            String due = s(w, "due_date");
            if (in.optBoolean("dueOnly") && (due.isEmpty() || due.equals("null"))) continue;
            a.put(view(w));
        }
        return items(a);
    }

    private static String billFlag(String v) {
        return (v.equals("true") || v.equals("1") || v.equalsIgnoreCase("Bill Immediately")) ? "1" : "0";
    }

    private static String approval(String v) {
        if (v.equals("true") || v.equals("1")) return today().format(US_DATE);
        if (v.isEmpty() || v.equals("false") || v.equals("0") || v.equals("null")) return "";
        return v;
    }

    /** The due date in the form the edit screen parses (yyyy-MM-dd), or "null". */
    static String dueDate(String v) {
        String t = v.trim();
        if (t.isEmpty() || t.equals("null")) return "null";
        String[] forms = {"yyyy-MM-dd", "MM/dd/yyyy", "M/d/yyyy", "MMM d, yyyy", "MMMM d, yyyy", "d MMM yyyy", "dd.MM.yyyy"};
        for (String f : forms) {
            try {
                return LocalDate.parse(t.length() > 10 && f.equals("yyyy-MM-dd") ? t.substring(0, 10) : t,
                        DateTimeFormatter.ofPattern(f, Locale.US)).format(ISO_DATE);
            } catch (RuntimeException ignore) {
            }
        }
        return "null";
    }

    private JSONObject storeWorkorder(JSONObject in, boolean edit) throws JSONException {
        JSONObject sent = in.getJSONObject("workorder");
        String companyId = in.optString("companyId");
        String id = s(sent, "id");
        JSONObject w = edit || !id.equals("new") ? workorders.get(id) : null;
        if (w == null && (edit || !id.equals("new"))) {
            return ok(false);
        }
        boolean insert = w == null;
        String oldAssignee = insert ? "" : s(w, "assigned_to");
        if (insert) {
            w = new JSONObject().put("id", newId()).put("company", companyId).put("status", "0")
                    .put("has_images", "0").put("file_path", "").put("file_type", "").put("date_billed", "");
            workorders.put(w.getString("id"), w);
        }
        for (String k : new String[]{"name", "created", "created_by", "property_id", "comment", "crewid", "assigned_to",
                "uuid", "contact_id", "contact_name", "contact_email", "contact_phone", "spanish", "esname", "escomment",
                "billing_amount", "billing_notes"}) {
            String v = s(sent, k);
            // Creation date and creator stay as first stored; a blank column keeps its value
            if (insert || (!v.isEmpty() && !k.startsWith("created"))) w.put(k, v);
        }
        if (!s(w, "billing_amount").isEmpty()) {
            w.put("billing_amount", s(w, "billing_amount").replace("$", "").trim());
        }
        if (insert || !s(sent, "due_date").isEmpty()) w.put("due_date", dueDate(s(sent, "due_date")));
        if (insert || !s(sent, "bill_immediate").isEmpty()) w.put("bill_immediate", billFlag(s(sent, "bill_immediate")));
        if (insert || !s(sent, "date_approved").isEmpty()) w.put("date_approved", approval(s(sent, "date_approved")));
        if (insert && s(w, "uuid").isEmpty()) w.put("uuid", UUID.randomUUID().toString());

        String[] suffix = {"", "-2", "-3"};
        for (int i = 0; i < 3; i++) {
            String img = in.optString("image" + (i + 1));
            if (img.isEmpty() || img.equals("null") || (edit && !in.optBoolean("updated" + (i + 1)))) continue;
            byte[] jpeg = Base64.getMimeDecoder().decode(img);
            String path = "files/company/" + s(w, "company") + "/property/" + s(w, "property_id") + "/"
                    + s(w, "uuid").toLowerCase(Locale.US) + suffix[i] + ".jpg";
            photos.put(path.toLowerCase(Locale.US), jpeg);
            w.put("has_images", "1").put("file_path", s(w, "uuid").toLowerCase(Locale.US)).put("file_type", "jpg");
        }
        String assignee = s(w, "assigned_to");
        if (!assignee.isEmpty() && !assignee.equals(oldAssignee)) {
            notices.computeIfAbsent(assignee, k -> new ArrayList<>())
                    .add(s(w, "name") + " at " + s(properties.get(s(w, "property_id")), "name"));
        }
        return ok(true).put("id", s(w, "id"));
    }

    private JSONObject setStatus(String id, String status) throws JSONException {
        JSONObject w = workorders.get(id);
        if (w == null) return ok(false);
        w.put("status", status);
        if (status.equals("1")) w.put("date_completed", today().format(US_DATE));
        return ok(true);
    }

    private JSONObject markComplete(JSONObject in) throws JSONException {
        String id = in.optString("id");
        if (workorders.containsKey(id)) {
            return setStatus(id, "1");
        }
        // A route id: complete the work order that the route entry is linked to
        String entry = id.contains("-") ? id.substring(0, id.lastIndexOf('-')) : id;
        for (JSONObject r : routes) {
            if (s(r, "id").equals(entry) && !s(r, "workorder").isEmpty()) {
                return setStatus(s(r, "workorder"), "1");
            }
        }
        return ok(false);
    }

    private JSONObject approve(JSONObject in) throws JSONException {
        JSONObject w = workorders.get(in.optString("id"));
        if (w == null) return ok(false);
        w.put("date_approved", today().format(US_DATE));
        return ok(true);
    }

    private JSONObject countOpen(JSONObject in) throws JSONException {
        int n = 0;
        for (JSONObject w : workorders.values()) {
            if (s(w, "property_id").equals(in.optString("propertyId")) && s(w, "status").equals("0")) n++;
        }
        return new JSONObject().put("count", String.valueOf(n));
    }

    private JSONObject notifications(JSONObject in) throws JSONException {
        List<String> mine = notices.remove(in.optString("userId"));
        String answer = "";
        if (mine != null && !mine.isEmpty()) {
            answer = "New work order" + (mine.size() > 1 ? "s" : "") + ": " + String.join("; ", mine);
        }
        return new JSONObject().put("answer", answer);
    }

    private JSONObject workorderReport(JSONObject in, String status) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject w : workorders.values()) {
            if (!s(w, "company").equals(in.optString("companyId"))) continue;
            boolean open = s(w, "status").equals("0");
            boolean done = s(w, "status").equals("1");
            boolean approved = !s(w, "date_approved").isEmpty();
            boolean billed = !s(w, "date_billed").isEmpty();
            boolean take = (status.equals("unapproved") && open && !approved)
                    || (status.equals("unfinished") && open && approved)
                    || (status.equals("unbilled") && done && !billed)
                    || (status.equals("billed") && done && billed);
            if (take) {
                a.put(new JSONObject().put("mon", s(w, "created")).put("col1", s(w, "id")).put("col2", s(w, "name"))
                        .put("col3", s(properties.get(s(w, "property_id")), "name")).put("col4", s(w, "billing_amount")));
            }
        }
        return items(a);
    }

    // ---------------------------------------------------------------- properties

    private JSONObject listProperties(JSONObject in) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : properties.values()) {
            if (!s(p, "company").equals(in.optString("companyId"))) continue;
            a.put(new JSONObject().put("id", s(p, "id")).put("name", s(p, "name")).put("address", address(p)));
        }
        return items(a);
    }

    private JSONObject propertyDetails(JSONObject in) throws JSONException {
        JSONObject p = properties.get(in.optString("propertyId"));
        if (p == null) return new JSONObject().put("contacts", new JSONArray());
        JSONObject details = new JSONObject();
        for (String k : new String[]{"id", "name", "address", "city", "state", "zip", "property_mgmt", "propertytype"}) {
            details.put(k, s(p, k));
        }
        details.put("acct_mgr", s(staff.get(s(p, "acct_mgr")), "name"));
        return new JSONObject().put("details", details).put("contacts", contactsOf(p));
    }

    private static JSONArray contactsOf(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray a = p == null ? null : p.optJSONArray("contacts");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject c = a.getJSONObject(i);
            out.put(new JSONObject().put("id", s(c, "id")).put("name", s(c, "name")).put("email", s(c, "email"))
                    .put("phone", s(c, "phone")).put("role", s(c, "role")));
        }
        return out;
    }

    private JSONObject propertyContacts(JSONObject in) throws JSONException {
        return items(contactsOf(properties.get(in.optString("propertyId"))));
    }

    private JSONObject contactMadeStaff(JSONObject in) throws JSONException {
        JSONObject p = properties.get(in.optString("propertyId"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : staff.values()) {
            if (s(m, "company").equals(in.optString("companyId")) && m.optBoolean("acct_mgr")) {
                if (s(m, "id").equals(s(p, "acct_mgr"))) list.add(0, m); else list.add(m);
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject m : list) a.put(new JSONObject().put("id", s(m, "id")).put("name", s(m, "name")));
        return items(a);
    }

    private JSONObject storeContactMade(JSONObject in) throws JSONException {
        if (!properties.containsKey(in.optString("propertyId"))) return ok(false);
        contactsMade.add(in.put("id", newId()));
        return ok(true);
    }

    private JSONObject proposals(JSONObject in) throws JSONException {
        String propertyId = in.optString("propertyId");
        String cat = in.optString("serviceCat");
        JSONArray a = new JSONArray();
        for (JSONObject pr : proposals) {
            JSONObject p = properties.get(s(pr, "property"));
            if (p == null || !s(p, "company").equals(in.optString("companyId"))) continue;
            if (!propertyId.isEmpty() && !s(pr, "property").equals(propertyId)) continue;
            if (!cat.isEmpty() && !s(pr, "service_cat").equals(cat)) continue;
            a.put(new JSONObject().put("property_id", s(pr, "property")).put("job_name", s(pr, "job_name"))
                    .put("proposal_date", s(pr, "proposal_date")).put("job_number", s(pr, "job_number"))
                    .put("proposal_type", s(pr, "proposal_type")));
        }
        return items(a);
    }

    // ---------------------------------------------------------------- chemicals

    private JSONObject chemicals(JSONObject in) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : chemicals.values()) {
            if (s(c, "company").equals(in.optString("companyId"))) {
                a.put(new JSONObject().put("id", s(c, "id")).put("name", s(c, "name")));
            }
        }
        return items(a);
    }

    private JSONObject usage(JSONObject in) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject u : chemicalUsage) {
            if (!s(u, "property").equals(in.optString("propertyId"))) continue;
            a.put(new JSONObject().put("id", s(u, "id")).put("name", s(chemicals.get(s(u, "chemical")), "name"))
                    .put("property", s(u, "property")).put("propertyname", s(properties.get(s(u, "property")), "name"))
                    .put("qty", s(u, "qty")).put("date", s(u, "date")));
        }
        return items(a);
    }

    private JSONObject storeUsage(JSONObject in) throws JSONException {
        String chemical = in.optString("chemicalId");
        if (!chemicals.containsKey(chemical)) {
            // The chemical given by name
            for (JSONObject c : chemicals.values()) {
                if (s(c, "name").equals(in.optString("name"))) chemical = s(c, "id");
            }
        }
        if (!chemicals.containsKey(chemical) || !properties.containsKey(in.optString("propertyId"))) {
            return ok(false);
        }
        chemicalUsage.add(new JSONObject().put("id", newId()).put("chemical", chemical)
                .put("property", in.optString("propertyId")).put("qty", in.optString("qty")).put("date", in.optString("date")));
        return ok(true);
    }

    // ---------------------------------------------------------------- reports

    private JSONObject routeById(String routeId) {
        String entry = routeId.contains("-") ? routeId.substring(0, routeId.lastIndexOf('-')) : routeId;
        for (JSONObject r : routes) {
            if (s(r, "id").equals(entry)) return r;
        }
        return null;
    }

    private static LocalDate weekStart(String date) {
        LocalDate d;
        try {
            d = LocalDate.parse(date, US_DATE);
        } catch (RuntimeException e) {
            d = today();
        }
        return d.with(DayOfWeek.MONDAY);
    }

    private List<JSONObject> cardsOfWeek(LocalDate monday) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : timeCards.values()) {
            LocalDate d = cardDate(c);
            if (!d.isBefore(monday) && !d.isAfter(monday.plusDays(6))) out.add(c);
        }
        return out;
    }

    /** budget, actual, drive of the cards, the budget from the route entries (one per route id and day) worked. */
    private double[] totals(List<JSONObject> cards) {
        double actual = 0, drive = 0, budget = 0;
        Set<String> worked = new LinkedHashSet<>();
        for (JSONObject c : cards) {
            if (isDrive(c)) {
                drive += cardHours(c);
            } else if (c.optString("type").equals("WORK")) {
                actual += cardHours(c);
                JSONObject r = routeById(c.optString("routeId"));
                if (r != null && worked.add(c.optString("routeId") + "@" + cardDate(c))) {
                    budget += Double.parseDouble(s(r, "budget_hrs"));
                }
            }
        }
        return new double[]{budget, actual, drive};
    }

    private static JSONObject bvaRow(String id, String name, String week, double[] t) throws JSONException {
        return new JSONObject().put("bvaItemId", id).put("bvaName", name).put("week", week)
                .put("budgetTot", fmt(t[0], 2)).put("actualTot", fmt(t[1], 2)).put("driveTot", fmt(t[2], 2))
                .put("percent", t[0] > 0 ? fmt(t[1] * 100.0 / t[0], 1) : "0.0");
    }

    private static String weekLabel(LocalDate monday) {
        return monday.format(US_DATE) + " - " + monday.plusDays(6).format(US_DATE);
    }

    private JSONObject companyWeek(JSONObject in) throws JSONException {
        String companyId = in.optString("companyId");
        LocalDate monday = weekStart(in.optString("date"));
        String week = weekLabel(monday);
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject c : cardsOfWeek(monday)) {
            if (c.optString("companyId").equals(companyId)) cards.add(c);
        }
        JSONArray a = new JSONArray();
        a.put(bvaRow(companyId, s(companies.get(companyId), "name"), week, totals(cards)));
        for (JSONObject crew : crews.values()) {
            if (!s(crew, "company").equals(companyId)) continue;
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject c : cards) {
                if (c.optString("crewId").equals(s(crew, "id"))) mine.add(c);
            }
            a.put(bvaRow(s(crew, "id"), s(crew, "name"), week, totals(mine)));
        }
        return items(a);
    }

    private JSONObject crewWeek(JSONObject in) throws JSONException {
        String crewId = in.optString("crewId");
        LocalDate monday = weekStart(in.optString("date"));
        String week = weekLabel(monday);
        List<JSONObject> cards = new ArrayList<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JSONObject c : cardsOfWeek(monday)) {
            if (c.optString("crewId").equals(crewId)) {
                cards.add(c);
                names.putIfAbsent(c.optString("propertyId"), c.optString("propertyName"));
            }
        }
        JSONArray a = new JSONArray();
        a.put(bvaRow(crewId, s(crews.get(crewId), "name"), week, totals(cards)));
        for (Map.Entry<String, String> p : names.entrySet()) {
            List<JSONObject> here = new ArrayList<>();
            for (JSONObject c : cards) {
                if (c.optString("propertyId").equals(p.getKey())) here.add(c);
            }
            a.put(bvaRow(p.getKey(), p.getValue(), week, totals(here)));
        }
        return items(a);
    }

    private JSONObject weeklyProgress(JSONObject in) throws JSONException {
        String propertyId = in.optString("propertyId");
        LocalDate monday = today().with(DayOfWeek.MONDAY);
        int daysPassed = today().getDayOfWeek().getValue();
        JSONArray a = new JSONArray();
        for (JSONObject crew : crews.values()) {
            double budget = 0, upToNow = 0;
            boolean works = false;
            for (JSONObject r : routes) {
                if (!s(r, "crew").equals(s(crew, "id")) || !s(r, "property").equals(propertyId)) continue;
                for (int d = 0; d < 7; d++) {
                    if (!runsOn(r, DAYS[d])) continue;
                    works = true;
                    double b = Double.parseDouble(s(r, "budget_hrs"));
                    budget += b;
                    if (d < daysPassed) upToNow += b;
                }
            }
            if (!works) continue;
            double actual = 0;
            for (JSONObject c : cardsOfWeek(monday)) {
                if (c.optString("crewId").equals(s(crew, "id")) && c.optString("propertyId").equals(propertyId)
                        && c.optString("type").equals("WORK")) {
                    actual += cardHours(c);
                }
            }
            a.put(new JSONObject().put("crewName", s(crew, "name")).put("upToNow", fmt(upToNow, 2))
                    .put("budgetHrs", fmt(budget, 2)).put("actualHrs", fmt(actual, 2)));
        }
        return items(a);
    }

    // ---------------------------------------------------------------- inspection

    synchronized byte[] photo(String path) {
        return photos.get(path.toLowerCase(Locale.US));
    }

    synchronized List<Map<String, Object>> dump(String what) {
        List<JSONObject> src;
        switch (what) {
            case "timeCards": src = new ArrayList<>(timeCards.values()); break;
            case "positions": src = positions; break;
            case "workorders": src = new ArrayList<>(workorders.values()); break;
            case "contactsMade": src = contactsMade; break;
            case "chemicalUsage": src = chemicalUsage; break;
            default: src = Collections.emptyList();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JSONObject o : src) {
            out.add(toMap(o));
        }
        return out;
    }

    private static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        JSONArray names = o.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String k = names.optString(i);
            m.put(k, toJdk(o.opt(k)));
        }
        return m;
    }

    private static Object toJdk(Object v) {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(toJdk(((JSONArray) v).opt(i)));
            return l;
        }
        return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
    }
}
