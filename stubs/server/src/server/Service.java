// Stand-in service server (not part of the app): the service's state in memory (carriers, plans,
// subscribers and their accounts, tones, statuses, slots) and the work of each endpoint the app
// calls. Replies are maps in the shapes the app's ServerDataSerializer reads.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static server.Json.obj;

final class Service {
    static final long PIN_LIFETIME_MS = 5 * 60 * 1000L;
    static final int MAX_WRONG_PINS = 5;
    static final int MAX_PIN_REQUESTS = 5;
    static final long PIN_REQUEST_WINDOW_MS = 10 * 60 * 1000L;
    /** The endpoints that act for a signed-in user (access token in the msisdn param). */
    private static final List<String> USER_PATHS = List.of("getServiceInfo", "unsubscribe", "setMrcConsented", "uploadStudioTempUgcFile",
            "uploadStudioUgcRbt", "updateStatus", "getStatusProfile", "createSlot", "updateSlot");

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
    record Tone(String id, String type, String title, String artist, double price, String file) {
    }

    record Status(String id, String type, String title, String description, int durationInMin, String toneId) {
    }

    static final class Slot {
        final String id;
        String number;
        String name;
        final List<String> toneIds = new ArrayList<>();
        /** The status types this slot's callers hear (updateSlot's statusId). */
        List<Object> statusPlay = List.of();

        Slot(String id) {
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
        /** What the service knows of the number: a caller-tunes subscription, whether it may upgrade, where it migrates from. */
        boolean rbtSubscription;
        boolean upgradable;
        String migrationSource = "";
        String deviceNotiId;
        String authKey;
        /** The user's uploaded tones. */
        final List<String> toneIds = new ArrayList<>();
        final List<Slot> slots = new ArrayList<>();
        final Slot others = new Slot("others");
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
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, Tone> mTones = new LinkedHashMap<>();
    private final Map<String, Status> mStatuses = new LinkedHashMap<>();
    private final List<String[]> mBgms = new ArrayList<>();
    private final List<String[]> mNotices = new ArrayList<>();
    private final List<String> mAvatars = new ArrayList<>();
    private final List<Object> mAwaiters = new ArrayList<>();
    private final Map<String, String> mMessages = new HashMap<>();
    private final long mStartTime = System.currentTimeMillis();
    private final Path mFiles;
    private String[] mApp;
    private int mNextId = 1;

    Service(Path seed, Path files) throws IOException {
        mFiles = files;
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "carrier" -> mCarriers.put(f[1], new Carrier(f[1], f[2], Boolean.parseBoolean(f[3]), Boolean.parseBoolean(f[4]), f[5]));
                case "plan" -> mPlans.put(f[1], new Plan(f[1], f[2], Double.parseDouble(f[3]), f[4],
                        Integer.parseInt(f[5]), Integer.parseInt(f[6]), Integer.parseInt(f[7]), f[8]));
                case "subscriber" -> {
                    User u = newUser(f[1]);
                    u.carrierId = f[2];
                    u.status = f[3].isEmpty() ? null : f[3];
                    u.planId = f[4];
                    u.billingType = f[5];
                    u.rbtSubscription = Boolean.parseBoolean(f[6]);
                    u.upgradable = Boolean.parseBoolean(f[7]);
                    u.migrationSource = f[8];
                    mUsers.put(u.msisdn, u);
                }
                case "tone" -> mTones.put(f[1], new Tone(f[1], f[2], f[3], f[4], Double.parseDouble(f[5]), null));
                case "status" -> mStatuses.put(f[1], new Status(f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), f[6]));
                case "bgm" -> mBgms.add(f);
                case "notice" -> mNotices.add(f);
                case "avatar" -> mAvatars.add(f[1]);
                case "app" -> mApp = f;
                case "message" -> mMessages.put(f[1], f[2]);
                default -> throw new IOException("unknown seed record: " + line);
            }
        }
    }

    /** The PIN last made for the number (the SMS stand-in), or null. */
    synchronized String pinFor(String msisdn) {
        User u = mUsers.get(msisdn);
        return u == null ? null : u.pin;
    }

    /** The number's account as service info shows it, or null. */
    synchronized Map<String, Object> accountOf(String msisdn) {
        User u = mUsers.get(msisdn);
        return u == null ? null : account(u);
    }

    /** The reply of an endpoint, or null when the path is not one. */
    synchronized Map<String, Object> call(String path, Map<String, String> p, Upload upload, String base) {
        switch (path) {
            case "getCarrierList":
                return ok("carriers", mCarriers.values().stream().map(Carrier::json).collect(Collectors.toList()));
            case "checkNetworkUserInfo":
            case "getNetworkUserInfo":
                // No data-network identity reaches this server: the caller must sign in by PIN.
                return put(error("USER_AUTHENTICATION_FAILED", "no data-network identity"), "carrierBillingSupported", false);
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
                return ok("billingPlans", plans());
            default:
                break;
        }
        if (!USER_PATHS.contains(path))
            return null;
        User user = mTokens.get(p.get("msisdn"));
        if (user == null)
            return error("INVALID_TOKEN", "unknown access token");
        switch (path) {
            case "getServiceInfo":
                return serviceInfo(user, base);
            case "unsubscribe":
                user.status = "Unsubscribed";
                user.unsubscriptionDate = System.currentTimeMillis();
                mTokens.values().removeIf(u -> u == user);
                return ok();
            case "setMrcConsented":
                user.eulaConsent = Boolean.parseBoolean(p.get("isMrcConsented"));
                return ok();
            case "uploadStudioTempUgcFile":
                return ok("uploadFileName", base + "/files/" + keep(upload));
            case "uploadStudioUgcRbt": {
                String id = "ugc" + mNextId++;
                mTones.put(id, new Tone(id, "Ugc", p.getOrDefault("name", upload.name()), "", 0, keep(upload)));
                user.toneIds.add(id);
                return ok("rbt", rbt(mTones.get(id), base));
            }
            case "updateStatus": {
                String statusId = p.get("statusOid");
                if (statusId == null) {
                    user.activeStatusId = null;
                    return ok();
                }
                if (!mStatuses.containsKey(statusId))
                    return error("NOT_FOUND", "no such status");
                user.activeStatusId = statusId;
                user.activeStatusType = p.get("statusType");
                user.activeStatusTime = System.currentTimeMillis();
                return ok("activeStatus", activeStatus(user, base));
            }
            case "getStatusProfile":
                return ok("statuses", statuses(base, false), "activeStatus", activeStatus(user, base));
            case "createSlot": { // no app call: the tests' way to give a caller a slot that plays a tone
                Slot slot = new Slot("slot" + mNextId++);
                slot.number = String.valueOf(list(p.get("numberList")).get(0));
                slot.name = p.get("name");
                slot.toneIds.add(p.get("tonePropertyId"));
                user.slots.add(slot);
                return ok();
            }
            default: { // updateSlot: the status types the slot's callers hear
                Slot slot = user.others.id.equals(p.get("slotId")) ? user.others
                        : user.slots.stream().filter(s -> s.id.equals(p.get("slotId"))).findFirst().orElse(null);
                if (slot == null)
                    return error("NOT_FOUND", "no such slot");
                slot.statusPlay = list(p.get("statusId"));
                return ok();
            }
        }
    }

    /** A user whose callers without a slot hear the system tone. */
    private User newUser(String msisdn) {
        User u = new User(msisdn);
        u.others.toneIds.add(mTones.values().stream().filter(t -> t.type().equals("System")).map(Tone::id).findFirst().orElseThrow());
        return u;
    }

    private Map<String, Object> checkMsisdn(String msisdn) {
        User u = mUsers.get(digits(msisdn));
        if (u == null)
            return error("INVALID_MSISDN", "unknown number");
        if (u.isSubscriber())
            return ok("phoneNumber", u.msisdn, "carrier", mCarriers.get(u.carrierId).json());
        return subscriptionData(u);
    }

    private Map<String, Object> requestPin(String msisdn, String carrierId) {
        Carrier carrier = mCarriers.get(carrierId);
        if (carrier == null || !carrier.inService())
            return error("UNSUPPORTED_CARRIER", "carrier not supported");
        String number = digits(msisdn);
        if (number.length() < 10)
            return error("INVALID_MSISDN", "not a phone number");
        User u = mUsers.computeIfAbsent(number, this::newUser);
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
        User u = mUsers.get(digits(msisdn));
        Map<String, Object> reply;
        if (u == null || u.pin == null || System.currentTimeMillis() - u.pinTime > PIN_LIFETIME_MS) {
            reply = error("PIN_EXPIRED", "no valid PIN for this number");
        } else if (!u.pin.equals(pin)) {
            reply = ++u.wrongPins >= MAX_WRONG_PINS ? error("PIN_VERIFICATION_LOCKED", "too many wrong PINs") : error("INVALID_PIN", "wrong PIN");
            if (u.wrongPins >= MAX_WRONG_PINS)
                u.pin = null;
        } else {
            u.pin = null;
            reply = u.isSubscriber() ? signIn(u, base) : subscriptionData(u);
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
        reply.put("accessToken", token);
        reply.put("deviceNotiId", u.deviceNotiId);
        reply.put("carrier", mCarriers.get(u.carrierId).json());
        return reply;
    }

    /**
     * NOT_ALREADY_SUBSCRIBER with what the non-subscriber needs to subscribe; a caller-tunes subscriber who may upgrade
     * gets LEGACY_CALLER_TUNES_SUBSCRIBER, one who may not D2C_LISTEN_SUBSCRIBER and no subscription key.
     */
    private Map<String, Object> subscriptionData(User u) {
        boolean d2c = u.rbtSubscription && !u.upgradable;
        Map<String, Object> reply = error(!u.rbtSubscription ? "NOT_ALREADY_SUBSCRIBER" : d2c ? "D2C_LISTEN_SUBSCRIBER" : "LEGACY_CALLER_TUNES_SUBSCRIBER",
                "not a subscriber");
        if (u.authKey == null && !d2c)
            u.authKey = token();
        reply.put("subscriptionAuthKey", u.authKey == null ? Json.NULL : u.authKey);
        reply.put("rbtSubscriptionStatus", u.rbtSubscription);
        reply.put("upgradable", u.upgradable);
        reply.put("phoneNumber", u.msisdn);
        reply.put("carrier", mCarriers.get(u.carrierId).json());
        reply.put("billingPlans", plans());
        reply.put("unsubscriptionDate", u.unsubscriptionDate);
        reply.put("trialEndDate", u.trialEndDate);
        reply.put("userBillingType", u.billingType);
        return reply;
    }

    /** The billing stand-in never takes a payment: only a plan's trial starts, once per user. */
    private Map<String, Object> subscribe(String authKey, String planId, String base) {
        User u = mUsers.values().stream().filter(x -> authKey != null && authKey.equals(x.authKey)).findFirst().orElse(null);
        Plan plan = mPlans.get(planId);
        if (u == null)
            return error("INVALID_TOKEN", "unknown subscription key");
        if (plan == null)
            return error("INVALID_PRODUCT", "unknown billing plan");
        if (plan.trialDays() == 0 || u.trialEndDate != null)
            return error("BILLING_FAILED", "payment not taken");
        long now = System.currentTimeMillis();
        u.status = "Subscribed";
        u.planId = plan.id();
        u.registerTime = now;
        u.authKey = null;
        u.trialEndDate = now + plan.trialDays() * 24L * 3600 * 1000;
        return signIn(u, base);
    }

    /** NONE, "hasResult" and every service-info key the app reads. */
    private Map<String, Object> serviceInfo(User u, String base) {
        List<Object> newMusics = musics(base);
        Collections.reverse(newMusics);
        return ok("hasResult", true, "account", account(u),
                "slots", u.slots.stream().map(s -> slot(s, base)).collect(Collectors.toList()),
                "slotForOthers", slot(u.others, base), "statuses", statuses(base, false), "activeStatus", activeStatus(u, base),
                "topMusics", musics(base), "newMusics", newMusics, "freeStatuses", statuses(base, true),
                "banners", mNotices.stream().map(n -> obj("id", n[1], "title", n[2], "content", n[3], "imageUrl", base + "/media/" + n[1] + ".png",
                        "date", mStartTime)).collect(Collectors.toList()),
                "studio", obj("backgroundMusics", mBgms.stream().map(b -> obj("id", b[1], "title", b[2], "artist", b[3], "album", b[4],
                        "imageUrl", base + "/media/" + b[1] + ".png", "previewUrl", base + "/media/" + b[1] + ".wav",
                        "audioUrl", base + "/media/" + b[1] + ".wav")).collect(Collectors.toList()),
                        "ttsDefaultMessage", mMessages.get("ttsDefaultMessage"), "ugcTitleMessage", mMessages.get("ugcTitleMessage")),
                "purchasedMusics", owned(u, "Music", base), "purchasedStatuses", owned(u, "Status", base),
                "purchasedUgcs", owned(u, "Ugc", base), "purchasedJukeboxes", owned(u, "Jukebox", base),
                "avatars", mAvatars.stream().map(a -> base + "/media/" + a + ".png").collect(Collectors.toList()),
                "latestAppVersion", obj("versionCode", Integer.parseInt(mApp[1]), "versionName", mApp[2],
                        "forceUpdate", Boolean.parseBoolean(mApp[3])));
    }

    private Map<String, Object> account(User u) {
        Plan plan = mPlans.get(u.planId);
        String status = u.status == null ? "WaitingSubscription" : u.status;
        // no payment is ever taken, so a trial that has ended suspends the subscription
        if (status.equals("Subscribed") && u.trialEndDate != null && u.trialEndDate < System.currentTimeMillis())
            status = "TrialSuspended";
        return obj("id", "acc-" + u.msisdn, "phoneNumber", u.msisdn, "registerTime", u.registerTime,
                "subscriptionStatus", status,
                "billingPlanType", plan == null ? null : plan.type(), "billingPlanPrice", plan == null ? 0 : plan.price(),
                "billingPlanCurrency", plan == null ? null : plan.currency(), "userBillingType", u.billingType,
                "maxSlotCount", plan == null ? 0 : plan.slotCount(), "migrationSource", u.migrationSource, "eulaConsent", u.eulaConsent,
                "unsubscribeSchedule", u.unsubscriptionDate);
    }

    private List<Object> plans() {
        return mPlans.values().stream().map(Plan::json).collect(Collectors.toList());
    }

    private Map<String, Object> rbt(Tone t, String base) {
        return obj("id", t.id(), "type", t.type(), "title", t.title(), "artist", t.artist(), "imageUrl", base + "/media/" + t.id() + ".png",
                "audioUrl", t.file() != null ? base + "/files/" + t.file() : base + "/media/" + t.id() + ".wav");
    }

    private List<Object> rbts(Stream<Tone> tones, String base) {
        return tones.map(t -> (Object) rbt(t, base)).collect(Collectors.toList());
    }

    private Map<String, Object> slot(Slot s, String base) {
        return obj("id", s.id, "rbts", rbts(s.toneIds.stream().map(mTones::get), base), "statusPlay", s.statusPlay,
                "people", s.number == null ? null : obj("phoneNumber", s.number, "name", s.name));
    }

    private Map<String, Object> status(Status s, String base) {
        return obj("id", s.id(), "type", s.type(), "title", s.title(), "description", s.description(), "imageUrl", base + "/media/" + s.id() + ".png",
                "durationInMin", s.durationInMin(), "favorite", false, "rbt", rbt(mTones.get(s.toneId()), base));
    }

    /** The statuses (every user can switch them on); freeOnly: those whose tone is free. */
    private List<Object> statuses(String base, boolean freeOnly) {
        return mStatuses.values().stream().filter(s -> !freeOnly || mTones.get(s.toneId()).price() == 0)
                .map(s -> (Object) status(s, base)).collect(Collectors.toList());
    }

    private Map<String, Object> activeStatus(User u, String base) {
        if (u.activeStatusId == null)
            return null;
        return obj("type", u.activeStatusType, "activatedTime", u.activeStatusTime, "status", status(mStatuses.get(u.activeStatusId), base));
    }

    private List<Object> owned(User u, String type, String base) {
        return rbts(u.toneIds.stream().map(mTones::get).filter(t -> t.type().equals(type)), base);
    }

    /** The music tones in the order they were added. */
    private List<Object> musics(String base) {
        return rbts(mTones.values().stream().filter(t -> t.type().equals("Music")), base);
    }

    /** Keeps an uploaded file and returns the name it is served under at /files/. */
    private String keep(Upload upload) {
        String name = "upload" + mNextId++ + "-" + upload.name();
        try {
            Files.write(mFiles.resolve(name), upload.data());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return name;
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
