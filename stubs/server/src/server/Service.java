// Stand-in service server (not part of the app): the service's state in memory (carriers, plans,
// subscribers and their accounts, tones, statuses, slots, groups, holidays) and the work of each
// endpoint. Replies are maps in the shapes the app's ServerDataSerializer reads.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static server.Json.obj;

final class Service {
    static final long PIN_LIFETIME_MS = 5 * 60 * 1000L;
    static final int MAX_WRONG_PINS = 5;
    static final int MAX_PIN_REQUESTS = 5;
    static final long PIN_REQUEST_WINDOW_MS = 10 * 60 * 1000L;

    record Carrier(String id, String name, boolean inService, boolean billingSupported, String regionCode) {
        Map<String, Object> json() {
            return obj("id", id, "name", name, "inService", inService, "regionCode", regionCode);
        }
    }

    record Plan(String id, String type, double price, String currency, int trialDays, int slotCount, int credit, String musicSearchMethod) {
        Map<String, Object> json() {
            return obj("id", id, "type", type, "price", price, "currency", currency, "trialDays", trialDays, "slotCount", slotCount,
                    "credit", credit, "musicSearchMethod", musicSearchMethod);
        }
    }

    /** A tone; file is set for uploaded (Ugc) tones and names the kept upload. */
    record Tone(String id, String type, String title, String artist, double price, String category, String file) {
    }

    record Status(String id, String type, String title, String description, int durationInMin, String toneId) {
    }

    record Holiday(String id, String name, String date, String toneId) {
    }

    static final class Slot {
        final String id;
        String number;
        String name;
        List<String> toneIds = new ArrayList<>();
        boolean autoHoliday;
        /** The status types this slot's callers hear (updateSlot's statusId). */
        List<Object> statusPlay = List.of();

        Slot(String id) {
            this.id = id;
        }
    }

    static final class Group {
        final String id;
        String name;
        List<Object> members = new ArrayList<>();
        List<String> toneIds = new ArrayList<>();

        Group(String id) {
            this.id = id;
        }
    }

    static final class User {
        final String msisdn;
        String carrierId;
        /** shapes.md subscriptionStatus; null = never subscribed. */
        String status;
        String planId;
        String billingType = "NORMAL";
        long registerTime = System.currentTimeMillis();
        Long unsubscriptionDate;
        Long trialEndDate;
        boolean eulaConsent;
        boolean unsubscribingReserved;
        int credit;
        String deviceNotiId;
        String authKey;
        final List<String> toneIds = new ArrayList<>();
        final List<Slot> slots = new ArrayList<>();
        final Slot others = new Slot("others");
        final Map<String, Group> groups = new LinkedHashMap<>();
        final Set<String> holidaysOn = new HashSet<>();
        String activeStatusId;
        String activeStatusType;
        long activeStatusTime;
        String pin;
        long pinTime;
        int wrongPins;
        final Deque<Long> pinRequests = new ArrayDeque<>();

        User(String msisdn) {
            this.msisdn = msisdn;
        }

        boolean isSubscriber() {
            return status != null && !status.equals("Unsubscribed") && !status.equals("WaitingSubscription");
        }
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Carrier> mCarriers = new LinkedHashMap<>();
    private final Map<String, Plan> mPlans = new LinkedHashMap<>();
    private final Map<String, Plan> mCreditProducts = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, Tone> mTones = new LinkedHashMap<>();
    private final Map<String, Integer> mSales = new HashMap<>();
    private final Map<String, Integer> mPreviews = new HashMap<>();
    private final Map<String, Status> mStatuses = new LinkedHashMap<>();
    private final Map<String, Holiday> mHolidays = new LinkedHashMap<>();
    private final List<String[]> mBgms = new ArrayList<>();
    private final List<String[]> mNotices = new ArrayList<>();
    private final List<String> mAvatars = new ArrayList<>();
    private final List<Object> mAwaiters = new ArrayList<>();
    private final Map<String, String> mMessages = new HashMap<>();
    private final long mStartTime = System.currentTimeMillis();
    private final Path mFiles;
    private String[] mApp = {"app", "1", "1.0", "false"};
    private int mNextId = 1;

    Service(Path seed, Path files) throws IOException {
        mFiles = files;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "carrier" -> mCarriers.put(f[1], new Carrier(f[1], f[2], Boolean.parseBoolean(f[3]), Boolean.parseBoolean(f[4]), f[5]));
                case "plan", "credit" -> (f[0].equals("plan") ? mPlans : mCreditProducts).put(f[1], new Plan(f[1], f[2], Double.parseDouble(f[3]), f[4],
                        Integer.parseInt(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]), f[8]));
                case "subscriber" -> {
                    User u = new User(f[1]);
                    u.carrierId = f[2];
                    u.status = f[3];
                    u.planId = f[4];
                    u.billingType = f[5];
                    u.credit = mPlans.get(f[4]).credit();
                    if (!u.isSubscriber())
                        u.unsubscriptionDate = mStartTime;
                    mUsers.put(u.msisdn, u);
                }
                case "tone" -> mTones.put(f[1], new Tone(f[1], f[2], f[3], f[4], Double.parseDouble(f[5]), f[6], null));
                case "status" -> mStatuses.put(f[1], new Status(f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), f[6]));
                case "holiday" -> mHolidays.put(f[1], new Holiday(f[1], f[2], f[3], f[4]));
                case "bgm" -> mBgms.add(f);
                case "notice" -> mNotices.add(f);
                case "avatar" -> mAvatars.add(f[1]);
                case "app" -> mApp = f;
                case "message" -> mMessages.put(f[1], f[2]);
                default -> throw new IOException("unknown seed record: " + line);
            }
        }
        for (User u : mUsers.values())
            u.others.toneIds.add(firstSystemTone());
    }

    /** The PIN last made for the number (the SMS stand-in), or null. */
    synchronized String pinFor(String msisdn) {
        User u = mUsers.get(msisdn);
        return u == null ? null : u.pin;
    }

    /** The reply of an endpoint, or null when the path is not one. */
    synchronized Map<String, Object> call(String path, Map<String, String> p, Upload upload, String headerToken, String base) {
        User user = user(p, headerToken);
        switch (path) {
            case "getCarrierList":
                return ok("carriers", mCarriers.values().stream().map(Carrier::json).collect(Collectors.toList()));
            case "checkNetworkUserInfo":
            case "getNetworkUserInfo":
                // No data-network identity reaches this server: the caller must sign in by PIN.
                return put(error("USER_AUTHENTICATION_FAILED", "no data-network identity"), "carrierBillingSupported", false);
            case "precheckMSISDN":
            case "checkMSISDN":
                return checkMsisdn(p.get("msisdn"));
            case "requestPIN":
                return requestPin(p.get("msisdn"), p.get("toneDevice"));
            case "verifyPIN":
                return verifyPin(p.get("msisdn"), p.get("pin"), base);
            case "registerAwaiter":
                mAwaiters.add(new HashMap<>(p));
                return ok();
            case "subscribe":
                return subscribe(p.get("purchaseToken"), p.get("purchaseDeviceId"), base);
            case "getBillingPlanList":
                return ok("billingPlans", mPlans.values().stream().map(Plan::json).collect(Collectors.toList()));
            case "getToneProductList":
            case "getTopToneProductList":
            case "search": {
                String type = p.getOrDefault("toneType", p.getOrDefault("type", "Music"));
                String text = p.getOrDefault("text", "").toLowerCase();
                List<Tone> tones = mTones.values().stream()
                        .filter(t -> t.type().equalsIgnoreCase(type) && (t.title() + " " + t.artist()).toLowerCase().contains(text))
                        .collect(Collectors.toList());
                if (path.equals("getTopToneProductList"))
                    tones.sort(Comparator.comparingInt((Tone t) -> mSales.getOrDefault(t.id(), 0)).reversed());
                return ok("rbts", page(tones, p).stream().map(t -> rbt(t, base)).collect(Collectors.toList()), "totalCount", tones.size());
            }
            case "getCategory":
                return ok("categories", categories(p.getOrDefault("type", "Music")));
            case "getNoticeList":
                return ok("notices", page(mNotices, p).stream().map(n -> notice(n, base)).collect(Collectors.toList()));
            case "getGenericInfo":
                return ok("latestAppVersion", latestAppVersion(), "avatars", avatars(base), "musicCategories", categories("Music"),
                        "statusCategories", categories("Status"));
            case "getSpecialStoreInfo":
                return ok("topMusics", topMusics(base), "newMusics", newMusics(base), "banners", notices(base), "freeStatuses", freeStatuses(base));
            case "addPreviewPlayCount":
                for (Object o : list(p.get("playCountList"))) {
                    Map<?, ?> pair = (Map<?, ?>) o;
                    mPreviews.merge(String.valueOf(pair.get("productId")), ((Number) pair.get("playCount")).intValue(), Integer::sum);
                }
                return ok();
            default:
                break;
        }
        if (!isUserPath(path))
            return null;
        if (user == null)
            return error("INVALID_TOKEN", "unknown access token");
        switch (path) {
            case "getServiceInfo":
                return put(serviceInfo(user, base), "hasResult", true);
            case "getAccount":
                return ok("account", account(user));
            case "unsubscribe":
                user.status = "Unsubscribed";
                user.unsubscriptionDate = System.currentTimeMillis();
                mTokens.values().removeIf(u -> u == user);
                return ok();
            case "setMrcConsented":
                user.eulaConsent = Boolean.parseBoolean(p.get("isMrcConsented"));
                return ok("account", account(user));
            case "setUnsubscribingReservation":
                user.unsubscribingReserved = Boolean.parseBoolean(p.get("isReserved"));
                return ok("account", account(user));
            case "purchase":
                return purchase(user, p.get("productId"), base);
            case "getMyToneList": {
                List<Object> types = p.containsKey("toneTypes") ? list(p.get("toneTypes")) : List.of("STATUS", "UGC", "MUSIC");
                return ok("rbts", user.toneIds.stream().map(mTones::get)
                        .filter(t -> types.stream().anyMatch(k -> String.valueOf(k).equalsIgnoreCase(t.type())))
                        .map(t -> rbt(t, base)).collect(Collectors.toList()));
            }
            case "deleteMyTone":
                if (!user.toneIds.remove(p.get("studioToneId")))
                    return error("NOT_FOUND", "no such tone");
                return ok();
            case "uploadStudioTempUgcFile":
                if (upload == null)
                    return error("INVALID_PARAMETER", "no file");
                return ok("uploadFileName", base + "/files/" + keep(upload));
            case "uploadUgcRbt":
            case "uploadStudioUgcRbt": {
                if (upload == null)
                    return error("INVALID_PARAMETER", "no file");
                String id = "ugc" + mNextId++;
                String title = p.getOrDefault("name", upload.name());
                mTones.put(id, new Tone(id, "Ugc", title, "", 0, "", keep(upload)));
                user.toneIds.add(id);
                return ok("rbt", rbt(mTones.get(id), base));
            }
            case "updateStatus": {
                String statusId = p.get("statusOid");
                if (statusId == null || statusId.isEmpty()) {
                    user.activeStatusId = null;
                    return ok();
                }
                if (!mStatuses.containsKey(statusId))
                    return error("NOT_FOUND", "no such status");
                user.activeStatusId = statusId;
                user.activeStatusType = p.getOrDefault("statusType", mStatuses.get(statusId).type());
                user.activeStatusTime = System.currentTimeMillis();
                return ok("activeStatus", activeStatus(user, base));
            }
            case "getStatusProfile":
                return ok("statuses", statuses(base), "calendarStatuses", List.of(), "recurringStatuses", List.of(),
                        "locationStatuses", List.of(), "activeStatus", activeStatus(user, base));
            case "createSlot":
            case "updateSlot": {
                Slot slot = path.equals("createSlot") ? new Slot("slot" + mNextId++) : findSlot(user, p.get("slotId"));
                if (slot == null)
                    return error("NOT_FOUND", "no such slot");
                if (path.equals("createSlot") && user.slots.size() >= maxSlotCount(user))
                    return error("INVALID_PARAMETER", "all slots are in use");
                String toneId = p.getOrDefault("tonePropertyId", p.get("initialToneId"));
                if (toneId != null && !canUse(user, toneId))
                    return error("INVALID_PRODUCT", "tone not owned");
                List<Object> numbers = list(p.get("numberList"));
                if (slot != user.others && !numbers.isEmpty()) {
                    slot.number = String.valueOf(numbers.get(0));
                    slot.name = p.getOrDefault("name", slot.number);
                }
                if (toneId != null)
                    slot.toneIds = new ArrayList<>(List.of(toneId));
                if (p.containsKey("statusId"))
                    slot.statusPlay = list(p.get("statusId"));
                for (Object groupId : list(p.get("groupIdList"))) {
                    Group group = user.groups.get(String.valueOf(groupId));
                    if (group != null && toneId != null)
                        group.toneIds = new ArrayList<>(List.of(toneId));
                }
                if (path.equals("createSlot"))
                    user.slots.add(slot);
                return ok("slot", slot(slot, base));
            }
            case "deleteSlot":
                if (!user.slots.removeIf(s -> s.id.equals(p.get("slotId"))))
                    return error("NOT_FOUND", "no such slot");
                return ok();
            case "createGroup":
            case "updateGroup": {
                Group group = path.equals("createGroup") ? new Group("group" + mNextId++) : user.groups.get(p.get("groupId"));
                if (group == null)
                    return error("NOT_FOUND", "no such group");
                group.name = p.getOrDefault("name", group.name);
                if (p.containsKey("callerList"))
                    group.members = list(p.get("callerList")).stream().map(c -> people(String.valueOf(((Map<?, ?>) c).get("phoneNumber")),
                            String.valueOf(((Map<?, ?>) c).get("name")))).collect(Collectors.toList());
                user.groups.put(group.id, group);
                return ok("group", group(group, base));
            }
            case "getGroup": {
                Group group = user.groups.get(p.get("groupId"));
                return group == null ? error("NOT_FOUND", "no such group") : ok("group", group(group, base));
            }
            case "deleteGroup":
                if (user.groups.remove(p.get("groupId")) == null)
                    return error("NOT_FOUND", "no such group");
                return ok();
            case "getAutoHoliday":
                return ok("holidays", holidays(user, base));
            case "updateAutoHoliday":
                // Each pair is (caller number, on): whether that caller hears the holiday tones.
                for (String key : List.of("pairList", "pairList2"))
                    for (Object o : list(p.get(key))) {
                        Map<?, ?> pair = (Map<?, ?>) o;
                        String number = String.valueOf(pair.get("key")).replaceAll("\\D", "");
                        boolean on = Boolean.TRUE.equals(pair.get("on"));
                        for (Slot s : user.slots)
                            if (number.equals(s.number))
                                s.autoHoliday = on;
                        if (number.isEmpty())
                            user.others.autoHoliday = on;
                    }
                for (Object o : list(p.get("specialPairList"))) {
                    Map<?, ?> pair = (Map<?, ?>) o;
                    if (mHolidays.containsKey(String.valueOf(pair.get("key")))) {
                        if (Boolean.TRUE.equals(pair.get("on")))
                            user.holidaysOn.add(String.valueOf(pair.get("key")));
                        else
                            user.holidaysOn.remove(String.valueOf(pair.get("key")));
                    }
                }
                return ok("holidays", holidays(user, base), "slots", user.slots.stream().map(s -> slot(s, base)).collect(Collectors.toList()));
            default:
                return null;
        }
    }

    private static boolean isUserPath(String path) {
        return List.of("getServiceInfo", "getAccount", "unsubscribe", "setMrcConsented", "setUnsubscribingReservation", "purchase",
                "getMyToneList", "deleteMyTone", "uploadStudioTempUgcFile", "uploadUgcRbt", "uploadStudioUgcRbt", "updateStatus", "getStatusProfile", "createSlot",
                "updateSlot", "deleteSlot", "createGroup", "updateGroup", "getGroup", "deleteGroup", "getAutoHoliday", "updateAutoHoliday").contains(path);
    }

    /** The user of the token in the msisdn/subscriptionId param (where the app puts it), else in the header. */
    private User user(Map<String, String> p, String headerToken) {
        for (String token : new String[]{p.get("msisdn"), p.get("subscriptionId"), headerToken}) {
            User u = token == null ? null : mTokens.get(token);
            if (u != null)
                return u;
        }
        return null;
    }

    private Map<String, Object> checkMsisdn(String msisdn) {
        User u = msisdn == null ? null : mUsers.get(digits(msisdn));
        if (u == null)
            return error("INVALID_MSISDN", "unknown number");
        if (u.isSubscriber())
            return ok("phoneNumber", u.msisdn, "carrier", mCarriers.get(u.carrierId).json());
        return subscriptionData(u, error("NOT_ALREADY_SUBSCRIBER", "not a subscriber"));
    }

    private Map<String, Object> requestPin(String msisdn, String carrierId) {
        Carrier carrier = carrierId == null ? null : mCarriers.get(carrierId);
        if (carrier == null || !carrier.inService())
            return error("UNSUPPORTED_CARRIER", "carrier not supported");
        String number = digits(msisdn);
        if (number.length() < 10)
            return error("INVALID_MSISDN", "not a phone number");
        User u = mUsers.computeIfAbsent(number, User::new);
        if (u.carrierId == null)
            u.carrierId = carrier.id();
        long now = System.currentTimeMillis();
        while (!u.pinRequests.isEmpty() && now - u.pinRequests.peekFirst() > PIN_REQUEST_WINDOW_MS)
            u.pinRequests.pollFirst();
        if (u.pinRequests.size() >= MAX_PIN_REQUESTS)
            return error("PIN_REQUEST_LOCKED", "too many PIN requests");
        u.pinRequests.addLast(now);
        u.pin = String.format("%04d", mRandom.nextInt(10000));
        u.pinTime = now;
        u.wrongPins = 0;
        System.out.println("[service] PIN for " + number + ": " + u.pin);
        return u.isSubscriber() ? ok() : error("NOT_ALREADY_SUBSCRIBER", "PIN sent to a non-subscriber");
    }

    private Map<String, Object> verifyPin(String msisdn, String pin, String base) {
        User u = msisdn == null ? null : mUsers.get(digits(msisdn));
        Map<String, Object> reply;
        if (u == null || u.pin == null || System.currentTimeMillis() - u.pinTime > PIN_LIFETIME_MS) {
            reply = error("PIN_EXPIRED", "no valid PIN for this number");
        } else if (!u.pin.equals(pin)) {
            reply = ++u.wrongPins >= MAX_WRONG_PINS ? error("PIN_VERIFICATION_LOCKED", "too many wrong PINs") : error("INVALID_PIN", "wrong PIN");
            if (u.wrongPins >= MAX_WRONG_PINS)
                u.pin = null;
        } else {
            u.pin = null;
            reply = u.isSubscriber() ? signIn(u, base) : subscriptionData(u, error("NOT_ALREADY_SUBSCRIBER", "not a subscriber"));
        }
        Carrier carrier = u == null ? null : mCarriers.get(u.carrierId);
        return put(reply, "carrierBillingSupported", carrier != null && carrier.billingSupported());
    }

    /** Issues an access token: NONE with the token and the user's whole service info. */
    private Map<String, Object> signIn(User u, String base) {
        String token = token();
        mTokens.put(token, u);
        if (u.deviceNotiId == null)
            u.deviceNotiId = "dev-" + token.substring(0, 12);
        Map<String, Object> reply = serviceInfo(u, base);
        reply.put("hasResult", true);
        reply.put("accessToken", token);
        reply.put("deviceNotiId", u.deviceNotiId);
        reply.put("carrier", mCarriers.get(u.carrierId).json());
        return reply;
    }

    private Map<String, Object> subscriptionData(User u, Map<String, Object> reply) {
        if (u.authKey == null)
            u.authKey = token();
        reply.put("subscriptionAuthKey", u.authKey);
        reply.put("rbtSubscriptionStatus", false);
        reply.put("upgradable", false);
        reply.put("phoneNumber", u.msisdn);
        reply.put("carrier", mCarriers.get(u.carrierId).json());
        reply.put("billingPlans", mPlans.values().stream().map(Plan::json).collect(Collectors.toList()));
        reply.put("unsubscriptionDate", u.unsubscriptionDate);
        reply.put("trialEndDate", u.trialEndDate);
        reply.put("userBillingType", u.billingType);
        return reply;
    }

    /** The billing stand-in never takes a payment: only a free plan or a plan's trial starts. */
    private Map<String, Object> subscribe(String authKey, String planId, String base) {
        User u = mUsers.values().stream().filter(x -> authKey != null && authKey.equals(x.authKey)).findFirst().orElse(null);
        Plan plan = planId == null ? null : mPlans.get(planId);
        if (u == null)
            return error("INVALID_TOKEN", "unknown subscription key");
        if (plan == null)
            return error("INVALID_PRODUCT", "unknown billing plan");
        if (plan.price() > 0 && (plan.trialDays() == 0 || u.trialEndDate != null))
            return error("BILLING_FAILED", "payment not taken");
        long now = System.currentTimeMillis();
        u.status = "Subscribed";
        u.planId = plan.id();
        u.registerTime = now;
        u.credit = plan.credit();
        u.authKey = null;
        if (plan.price() > 0)
            u.trialEndDate = now + plan.trialDays() * 24L * 3600 * 1000;
        if (u.others.toneIds.isEmpty())
            u.others.toneIds.add(firstSystemTone());
        return signIn(u, base);
    }

    private Map<String, Object> purchase(User u, String toneId, String base) {
        Tone tone = toneId == null ? null : mTones.get(toneId);
        if (tone == null || tone.type().equals("Ugc") || tone.type().equals("System"))
            return error("INVALID_PRODUCT", "no such product");
        if (!u.toneIds.contains(toneId)) {
            if (tone.price() > 0) {
                if (u.credit <= 0)
                    return error("BILLING_FAILED", "no credit left");
                u.credit--;
            }
            u.toneIds.add(toneId);
            mSales.merge(toneId, 1, Integer::sum);
        }
        return ok("rbt", rbt(tone, base), "account", account(u));
    }

    private Map<String, Object> serviceInfo(User u, String base) {
        Map<String, Object> info = ok("account", account(u),
                "slots", u.slots.stream().map(s -> slot(s, base)).collect(Collectors.toList()),
                "slotForOthers", slot(u.others, base),
                "statuses", statuses(base), "calendarStatuses", List.of(), "recurringStatuses", List.of(), "locationStatuses", List.of(),
                "topMusics", topMusics(base), "newMusics", newMusics(base), "freeStatuses", freeStatuses(base), "banners", notices(base),
                "creditProducts", mCreditProducts.values().stream().map(Plan::json).collect(Collectors.toList()),
                "studio", obj("backgroundMusics", mBgms.stream().map(b -> obj("id", b[1], "title", b[2], "artist", b[3], "album", b[4],
                        "imageUrl", base + "/media/" + b[1] + ".png", "previewUrl", base + "/media/" + b[1] + ".wav",
                        "audioUrl", base + "/media/" + b[1] + ".wav")).collect(Collectors.toList()),
                        "ttsDefaultMessage", mMessages.get("ttsDefaultMessage"), "ugcTitleMessage", mMessages.get("ugcTitleMessage")),
                "purchasedMusics", owned(u, "Music", base), "purchasedStatuses", owned(u, "Status", base),
                "purchasedUgcs", owned(u, "Ugc", base), "purchasedJukeboxes", owned(u, "Jukebox", base),
                "holidays", holidays(u, base), "groups", u.groups.values().stream().map(g -> group(g, base)).collect(Collectors.toList()),
                "avatars", avatars(base), "musicCategories", categories("Music"), "statusCategories", categories("Status"),
                "latestAppVersion", latestAppVersion());
        List<Object> top = topMusics(base);
        if (!top.isEmpty())
            info.put("topOneImage", ((Map<?, ?>) top.get(0)).get("imageUrl"));
        Map<String, Object> active = activeStatus(u, base);
        if (active != null)
            info.put("activeStatus", active);
        return info;
    }

    private Map<String, Object> account(User u) {
        Plan plan = mPlans.get(u.planId);
        String status = u.status == null ? "WaitingSubscription" : u.status;
        // no payment is ever taken, so a trial that has ended suspends the subscription
        if (status.equals("Subscribed") && u.trialEndDate != null && u.trialEndDate < System.currentTimeMillis())
            status = "TrialSuspended";
        Map<String, Object> account = obj("id", "acc-" + u.msisdn, "phoneNumber", u.msisdn, "registerTime", u.registerTime,
                "subscriptionStatus", status,
                "billingPlanType", plan == null ? null : plan.type(), "billingPlanPrice", plan == null ? 0 : plan.price(),
                "billingPlanCurrency", plan == null ? null : plan.currency(), "userBillingType", u.billingType,
                "maxSlotCount", maxSlotCount(u), "migrationSource", "", "eulaConsent", u.eulaConsent,
                "unsubscribingReserved", u.unsubscribingReserved);
        if (u.unsubscriptionDate != null)
            account.put("unsubscribeSchedule", u.unsubscriptionDate);
        return account;
    }

    private int maxSlotCount(User u) {
        Plan plan = mPlans.get(u.planId);
        return plan == null ? 0 : plan.slotCount();
    }

    private Map<String, Object> rbt(Tone t, String base) {
        return obj("id", t.id(), "type", t.type(), "title", t.title(), "artist", t.artist(), "imageUrl", base + "/media/" + t.id() + ".png",
                "audioUrl", t.file() != null ? base + "/files/" + t.file() : base + "/media/" + t.id() + ".wav");
    }

    private Map<String, Object> slot(Slot s, String base) {
        Map<String, Object> slot = obj("id", s.id, "rbts", s.toneIds.stream().map(id -> rbt(mTones.get(id), base)).collect(Collectors.toList()),
                "autoHoliday", s.autoHoliday, "statusPlay", s.statusPlay);
        if (s.number != null)
            slot.put("people", people(s.number, s.name));
        return slot;
    }

    private static Map<String, Object> people(String number, String name) {
        return obj("phoneNumber", number, "name", name, "photoUri", null);
    }

    private Map<String, Object> group(Group g, String base) {
        return obj("id", g.id, "name", g.name, "members", g.members, "rbts", g.toneIds.stream().map(id -> rbt(mTones.get(id), base)).collect(Collectors.toList()));
    }

    private Map<String, Object> status(Status s, String base) {
        return obj("id", s.id(), "type", s.type(), "title", s.title(), "description", s.description(), "imageUrl", base + "/media/" + s.id() + ".png",
                "durationInMin", s.durationInMin(), "favorite", false, "rbt", rbt(mTones.get(s.toneId()), base));
    }

    private List<Object> statuses(String base) {
        return mStatuses.values().stream().map(s -> (Object) status(s, base)).collect(Collectors.toList());
    }

    private List<Object> freeStatuses(String base) {
        return mStatuses.values().stream().filter(s -> mTones.get(s.toneId()).price() == 0).map(s -> (Object) status(s, base)).collect(Collectors.toList());
    }

    private Map<String, Object> activeStatus(User u, String base) {
        if (u.activeStatusId == null)
            return null;
        return obj("type", u.activeStatusType, "activatedTime", u.activeStatusTime, "status", status(mStatuses.get(u.activeStatusId), base));
    }

    private List<Object> holidays(User u, String base) {
        return mHolidays.values().stream().map(h -> (Object) obj("id", h.id(), "name", h.name(), "date", h.date(),
                "enabled", u.holidaysOn.contains(h.id()), "rbt", rbt(mTones.get(h.toneId()), base))).collect(Collectors.toList());
    }

    private List<Object> owned(User u, String type, String base) {
        return u.toneIds.stream().map(mTones::get).filter(t -> t.type().equals(type)).map(t -> (Object) rbt(t, base)).collect(Collectors.toList());
    }

    private List<Object> topMusics(String base) {
        return mTones.values().stream().filter(t -> t.type().equals("Music"))
                .sorted(Comparator.comparingInt((Tone t) -> mSales.getOrDefault(t.id(), 0) + mPreviews.getOrDefault(t.id(), 0)).reversed())
                .map(t -> (Object) rbt(t, base)).collect(Collectors.toList());
    }

    /** Music tones, the latest added first. */
    private List<Object> newMusics(String base) {
        List<Object> list = mTones.values().stream().filter(t -> t.type().equals("Music")).map(t -> (Object) rbt(t, base)).collect(Collectors.toList());
        java.util.Collections.reverse(list);
        return list;
    }

    private Map<String, Object> notice(String[] n, String base) {
        return obj("id", n[1], "title", n[2], "content", n[3], "imageUrl", base + "/media/" + n[1] + ".png", "linkUrl", null, "date", mStartTime);
    }

    private List<Object> notices(String base) {
        return mNotices.stream().map(n -> (Object) notice(n, base)).collect(Collectors.toList());
    }

    private List<Object> avatars(String base) {
        return mAvatars.stream().map(a -> (Object) (base + "/media/" + a + ".png")).collect(Collectors.toList());
    }

    private List<Object> categories(String type) {
        return mTones.values().stream().filter(t -> t.type().equalsIgnoreCase(type) && !t.category().isEmpty())
                .map(t -> (Object) t.category()).distinct().collect(Collectors.toList());
    }

    private Map<String, Object> latestAppVersion() {
        return obj("versionCode", Integer.parseInt(mApp[1]), "versionName", mApp[2], "forceUpdate", Boolean.parseBoolean(mApp[3]));
    }

    private Slot findSlot(User u, String slotId) {
        if (u.others.id.equals(slotId))
            return u.others;
        return u.slots.stream().filter(s -> s.id.equals(slotId)).findFirst().orElse(null);
    }

    /** A tone goes into a slot when the user owns it or it is free. */
    private boolean canUse(User u, String toneId) {
        Tone tone = mTones.get(toneId);
        return tone != null && (u.toneIds.contains(toneId) || (tone.price() == 0 && !tone.type().equals("Ugc")));
    }

    private String firstSystemTone() {
        return mTones.values().stream().filter(t -> t.type().equals("System")).map(Tone::id).findFirst().orElseThrow();
    }

    /** Keeps an uploaded file and returns the name it is served under at /files/. */
    private String keep(Upload upload) {
        String name = "upload" + mNextId++ + "-" + upload.name().replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(mFiles.resolve(name), upload.data());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return name;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", "0"));
        if (size <= 0)
            return all;
        int from = Math.min(all.size(), Integer.parseInt(p.getOrDefault("pageIndex", "0")) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static List<Object> list(String json) {
        return json == null ? List.of() : (List<Object>) Json.parse(json);
    }

    private static String digits(String msisdn) {
        return msisdn == null ? "" : msisdn.replaceAll("\\D", "");
    }

    private String token() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> reply = obj("errorCode", "NONE", "errorMessage", "");
        reply.putAll(obj(pairs));
        return reply;
    }

    static Map<String, Object> error(String code, String message) {
        return obj("errorCode", code, "errorMessage", message);
    }

    private static Map<String, Object> put(Map<String, Object> reply, String key, Object value) {
        reply.put(key, value);
        return reply;
    }

    /** A file sent with a multipart request. */
    record Upload(String name, byte[] data) {
    }
}
