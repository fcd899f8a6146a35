/*
 * Stand-in for the app's backend server (auth, device, Viggle, rewards, Perk and Plastik APIs): its
 * in-memory state and rules. Test-only code, not part of the app. Written from the app's callers
 * and models; the data comes from stubs/backend/data.json.
 */
package com.cydalor.viggle.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Users, sessions, favourites, check-ins and balances held in memory, plus the catalogue (shows,
 * providers, games ...) read from data.json. Every method either returns the "data" part of the
 * reply or throws {@link ApiError}. Not thread-safe on its own; the server calls it from one thread.
 */
final class BackendState {

    /** An answer other than 2xx, written in the {status, message, data:{error_type, error}} envelope. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;

        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    /** The "data" and "message" of a successful reply. */
    static final class Reply {
        final JsonElement data;
        final String message;

        Reply(JsonElement data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    private static final class User {
        String email;
        String password;
        /** The "user" object of PerkUser, as sent. */
        JsonObject profile;
        final Map<String, JsonObject> favourites = new LinkedHashMap<>();
        final Map<String, Checkin> checkins = new LinkedHashMap<>();
        final List<String> devices = new ArrayList<>();
        String conversionMonth;
        String plastikDay;
        int plastikOrdersThatDay;
    }

    private static final class Checkin {
        String id;
        JsonObject show;
        String lineupId;
        String detectionType;
        long adUnits;
    }

    private static final class Session {
        final User user;
        final String accessToken;
        final long expiresAt;

        Session(User user, String accessToken, long expiresAt) {
            this.user = user;
            this.accessToken = accessToken;
            this.expiresAt = expiresAt;
        }
    }

    private final JsonObject data;
    private final JsonObject rules;
    private final long tokenLifetimeSeconds;
    /** Users by lower-cased email. */
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    /** Refresh tokens; each session's access token is the one issued with it. */
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> showsById = new LinkedHashMap<>();
    private int nextCheckin = 1;
    private int nextCard = 1;

    BackendState(JsonObject loaded) {
        data = loaded;
        rules = data.getAsJsonObject("rules");
        tokenLifetimeSeconds = data.get("token_lifetime_seconds").getAsLong();
        long base = System.currentTimeMillis() / 60000L * 60000L;
        for (JsonElement e : data.getAsJsonArray("shows")) {
            placeBroadcast(e.getAsJsonObject(), base);
            showsById.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("bonus_shows")) {
            JsonObject item = e.getAsJsonObject();
            placeBroadcast(item, base);
            JsonObject info = item.getAsJsonObject("bonus_info");
            if (info != null && info.has("ends_in_minutes")) {
                long minutes = info.remove("ends_in_minutes").getAsLong();
                info.addProperty("end_time", isoTime(base + minutes * 60000L));
                info.addProperty("refresh_time", minutes * 60L);
            }
            if (!showsById.containsKey(str(item, "id"))) {
                showsById.put(str(item, "id"), item);
            }
        }
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject();
            long start = base + game.remove("starts_in_minutes").getAsLong() * 60000L;
            long end = start + game.remove("length_minutes").getAsLong() * 60000L;
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            game.addProperty("start_time", local.format(new Date(start)));
            game.addProperty("end_time", local.format(new Date(end)));
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            seedUser(e.getAsJsonObject());
        }
    }

    // region Auth API

    Reply tokens(JsonObject body) throws ApiError {
        String grant = str(body, "grant_type");
        if ("password".equals(grant)) {
            User user = users.get(lower(str(body, "username")));
            if (user == null || !user.password.equals(str(body, "password"))) {
                throw new ApiError(400, "invalid_grant", "Invalid email or password");
            }
            return new Reply(issueSession(user), "Signed in");
        }
        if ("refresh_token".equals(grant)) {
            Session old = refreshTokens.remove(nonEmpty(body, "refresh_token"));
            if (old == null) {
                throw new ApiError(400, "invalid_grant", "Refresh token is invalid");
            }
            // The new pair replaces the old one: the old access token stops working as well.
            accessTokens.remove(old.accessToken);
            return new Reply(issueSession(old.user), "Session refreshed");
        }
        if ("social".equals(grant)) {
            throw new ApiError(400, "unsupported_grant_type",
                    "Sign-in with " + str(body, "network") + " is not available");
        }
        throw new ApiError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
    }

    Reply signUp(JsonObject body) throws ApiError {
        String email = nonEmpty(body, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "invalid_request", "Email address is not valid");
        }
        String password = nonEmpty(body, "password");
        if (!password.equals(str(body, "password_confirmation"))) {
            throw new ApiError(400, "invalid_request", "Passwords do not match");
        }
        if (users.containsKey(lower(email))) {
            throw new ApiError(409, "email_taken", "This email address is already registered");
        }
        String gender = str(body, "gender");
        String dob = str(body, "dob");
        checkGender(gender);
        checkDate(dob);
        User user = createUser(email, password);
        setDob(user, dob);
        // Signing up agrees to the agreements in their current versions.
        JsonObject versions = appSettings();
        JsonObject viggle = viggle(user);
        viggle.add("agreement_version", versions.get("loyalty_terms_version"));
        viggle.add("privacy_version", versions.get("privacy_policy_version"));
        viggle.add("tos_version", versions.get("terms_of_use_version"));
        if (gender != null) {
            viggle.addProperty("gender", gender);
        }
        return new Reply(new JsonObject(), "Account created");
    }

    // endregion

    // region Token check

    /** The user of a valid access token; 401 for a missing, unknown or expired one. */
    User authorise(String accessToken) throws ApiError {
        Session session = accessToken == null ? null : accessTokens.get(accessToken);
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            if (session != null) {
                accessTokens.remove(accessToken);
            }
            throw new ApiError(401, "invalid_token", "Access token is invalid or has expired");
        }
        return session.user;
    }

    /** Ends every access token issued so far; their refresh tokens still work. */
    void endTokens() {
        accessTokens.clear();
    }

    // endregion

    // region Device API

    Reply registerDevice(String accessToken, String deviceInfo) throws ApiError {
        User user = authorise(accessToken);
        String device = deviceId(deviceInfo);
        if (!user.devices.contains(device)) {
            user.devices.add(device);
        }
        return new Reply(new JsonObject(), "Device registered");
    }

    Reply unregisterDevice(String accessToken, String deviceInfo) throws ApiError {
        User user = authorise(accessToken);
        user.devices.remove(deviceId(deviceInfo));
        return new Reply(new JsonObject(), "Device unregistered");
    }

    // endregion

    // region Viggle API

    Reply getUser(String accessToken) throws ApiError {
        User user = authorise(accessToken);
        rollMonth(user);
        return new Reply(userData(user), "User details");
    }

    Reply updateUser(String accessToken, Map<String, String> form) throws ApiError {
        User user = authorise(accessToken);
        JsonObject viggle = viggle(user);
        int changed = 0;
        for (Map.Entry<String, String> field : form.entrySet()) {
            String name = field.getKey();
            String value = field.getValue();
            switch (name) {
                case "timestamp":
                case "access_token":
                    continue;
                case "username":
                case "tv_provider":
                case "headend_name":
                    viggle.addProperty(name, value);
                    break;
                case "gender":
                    checkGender(value);
                    viggle.addProperty(name, value);
                    break;
                case "zip":
                    checkZip(value);
                    viggle.addProperty(name, value);
                    break;
                case "dob":
                    checkDate(value);
                    setDob(user, value);
                    break;
                case "agreement_version":
                case "privacy_version":
                case "tos_version":
                    viggle.addProperty(name, parseLong(name, value));
                    break;
                default:
                    throw new ApiError(400, "invalid_request", "Unknown user field: " + name);
            }
            changed++;
        }
        if (changed == 0) {
            throw new ApiError(400, "invalid_request", "No user field to update");
        }
        return new Reply(userData(user), "User updated");
    }

    Reply convertPoints(JsonObject body) throws ApiError {
        User user = authorise(str(body, "access_token"));
        rollMonth(user);
        JsonObject conversion = conversionSettings();
        long vigglePerUnit = longOr(conversion, "viggle_points", 20);
        long perkPerUnit = longOr(conversion, "perk_points", 1);
        long points = longField(body, "points_to_convert");
        JsonObject stats = stats(user);
        if (points <= 0) {
            throw new ApiError(400, "invalid_request", "Enter a number of points greater than zero");
        }
        if (points > stats.get("total_remaining_viggle_points").getAsLong()) {
            throw new ApiError(400, "not_enough_points", "You do not have that many Viggle points");
        }
        long leftThisMonth = stats.get("remaining_points_this_month").getAsLong();
        if (points > leftThisMonth) {
            throw new ApiError(400, "monthly_limit", "You can convert at most " + leftThisMonth
                    + " more Viggle points this month");
        }
        long created = points * perkPerUnit / vigglePerUnit;
        if (created <= 0) {
            throw new ApiError(400, "invalid_request", "Convert at least " + vigglePerUnit + " Viggle points");
        }
        add(stats, "total_points_converted", points);
        add(stats, "points_converted_this_month", points);
        add(stats, "total_remaining_viggle_points", -points);
        updateMonthlyAllowance(stats);
        setPerkPoints(user, perkPoints(user) + created);

        JsonObject reply = new JsonObject();
        reply.addProperty("perk_points_created", created);
        reply.add("points", stats.deepCopy());
        reply.addProperty("points_converted", points);
        return new Reply(reply, "Converted " + points + " Viggle points into " + created + " Perk points");
    }

    Reply trending() {
        JsonArray programs = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("trending")) {
            JsonObject show = showsById.get(id.getAsString());
            if (show != null) {
                programs.add(show.deepCopy());
            }
        }
        return new Reply(wrap("programs", programs), "Trending shows");
    }

    Reply search(JsonObject body) throws ApiError {
        authorise(str(body, "access_token"));
        String keyword = nonEmpty(body, "keyword").trim().toLowerCase(Locale.ENGLISH);
        long limit = body.has("limit") ? longField(body, "limit") : 0;
        long offset = Math.max(0, body.has("offset") ? longField(body, "offset") : 0);
        JsonArray programs = new JsonArray();
        long matched = 0;
        for (JsonElement e : data.getAsJsonArray("shows")) {
            JsonObject show = e.getAsJsonObject();
            String text = (str(show, "title") + " " + str(show, "episode_title")).toLowerCase(Locale.ENGLISH);
            if (!text.contains(keyword)) {
                continue;
            }
            if (matched++ < offset || (limit > 0 && programs.size() >= limit)) {
                continue;
            }
            JsonObject result = new JsonObject();
            for (String key : new String[]{"id", "title", "episode_title", "next_broadcast"}) {
                copy(show, result, key);
            }
            programs.add(result);
        }
        return new Reply(wrap("programs", programs), programs.size() + " shows found");
    }

    Reply showDetails(String programId, String accessToken) throws ApiError {
        User user = authorise(accessToken);
        JsonObject show = findShow(programId);
        JsonObject program = show.deepCopy();
        program.addProperty("liked", user.favourites.containsKey(str(show, "id"))
                || user.favourites.containsKey(str(show, "series_id")));
        return new Reply(wrap("program", program), "Show details");
    }

    Reply leaderboards() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("leaderboards")) {
            JsonObject board = e.getAsJsonObject().deepCopy();
            board.remove("fans");
            list.add(board);
        }
        return new Reply(wrap("leaderboards", list), "Leaderboards");
    }

    Reply leaderboard(String id, String accessToken) throws ApiError {
        User user = authorise(accessToken);
        for (JsonElement e : data.getAsJsonArray("leaderboards")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                JsonObject board = e.getAsJsonObject().deepCopy();
                String username = str(viggle(user), "username");
                for (JsonElement fan : board.getAsJsonArray("fans")) {
                    JsonObject f = fan.getAsJsonObject();
                    f.addProperty("current_user", username != null && username.equals(str(f, "name")));
                }
                return new Reply(wrap("leaderboard", board), "Leaderboard");
            }
        }
        throw new ApiError(404, "not_found", "Leaderboard not found");
    }

    Reply providers(String zipCode) throws ApiError {
        checkZip(zipCode);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("providers")) {
            JsonObject provider = e.getAsJsonObject();
            boolean serves = provider.has("national") && provider.get("national").getAsBoolean();
            if (!serves && provider.has("zip_prefixes")) {
                for (JsonElement prefix : provider.getAsJsonArray("zip_prefixes")) {
                    serves |= zipCode.startsWith(prefix.getAsString());
                }
            }
            if (serves) {
                JsonObject out = provider.deepCopy();
                out.remove("national");
                out.remove("zip_prefixes");
                out.addProperty("active", true);
                list.add(out);
            }
        }
        return new Reply(wrap("providers", list), list.size() + " providers for " + zipCode);
    }

    Reply fan(JsonObject body) throws ApiError {
        User user = authorise(str(body, "access_token"));
        String id = nonEmpty(body, "tms_id");
        JsonObject entry = new JsonObject();
        entry.addProperty("tms_id", id);
        copy(body, entry, "title");
        copy(body, entry, "image_url");
        user.favourites.put(id, entry);
        return new Reply(new JsonObject(), "Show added to favorites");
    }

    Reply unfan(JsonObject body) throws ApiError {
        User user = authorise(str(body, "access_token"));
        user.favourites.remove(nonEmpty(body, "tms_id"));
        return new Reply(new JsonObject(), "Show removed from favorites");
    }

    Reply games(String accessToken) throws ApiError {
        authorise(accessToken);
        return new Reply(wrap("games", data.getAsJsonArray("games").deepCopy()), "Games");
    }

    Reply bonusShows(String accessToken) throws ApiError {
        authorise(accessToken);
        return new Reply(wrap("bonus_shows", data.getAsJsonArray("bonus_shows").deepCopy()), "Bonus shows");
    }

    Reply checkin(JsonObject body) throws ApiError {
        User user = authorise(str(body, "access_token"));
        JsonObject show = findShow(nonEmpty(body, "tms_id"));
        String detection = nonEmpty(body, "detection_type");
        if (!"acr".equals(detection) && !"manual".equals(detection)) {
            throw new ApiError(400, "invalid_request", "Unknown detection type: " + detection);
        }
        Checkin checkin = new Checkin();
        checkin.id = "CHK" + (nextCheckin++);
        checkin.show = show;
        checkin.lineupId = nonEmpty(body, "lineup_id");
        checkin.detectionType = detection;
        checkin.adUnits = rules.get("checkin_ad_units").getAsLong();
        user.checkins.put(checkin.id, checkin);

        JsonObject reply = new JsonObject();
        reply.addProperty("checkin_id", checkin.id);
        reply.addProperty("ad_units", checkin.adUnits);
        return new Reply(reply, "Checked in to " + str(show, "title"));
    }

    /** Points for the ads of one commercial break of a check-in; perk_points is the balance before. */
    Reply checkinPoints(JsonObject body) throws ApiError {
        User user = authorise(str(body, "access_token"));
        Checkin checkin = user.checkins.get(nonEmpty(body, "checkin_id"));
        if (checkin == null) {
            throw new ApiError(404, "not_found", "Check-in not found");
        }
        long ads = longField(body, "ads_filled");
        if (ads <= 0) {
            throw new ApiError(400, "invalid_request", "No ad was watched");
        }
        long points = Math.min(ads, checkin.adUnits) * rules.get("checkin_points_per_ad").getAsLong();
        long before = perkPoints(user);
        setPerkPoints(user, before + points);
        return new Reply(award(before, points),
                "You earned " + points + " points watching " + str(checkin.show, "title"));
    }

    /** Points for a watched ad or a VAPP game; perk_points is the new balance. */
    Reply adPoints(JsonObject body) throws ApiError {
        User user = authorise(str(body, "access_token"));
        nonEmpty(body, "type");
        long asked = longField(body, "points");
        if (asked <= 0) {
            throw new ApiError(400, "invalid_request", "Points must be greater than zero");
        }
        long points = Math.min(asked, rules.get("max_ad_award_points").getAsLong());
        long balance = perkPoints(user) + points;
        setPerkPoints(user, balance);
        return new Reply(award(balance, points), "You earned " + points + " points");
    }

    // endregion

    // region Rewards API

    Reply rewards(Long denomination, boolean featuredOnly, long limit, long offset) {
        JsonArray list = new JsonArray();
        long matched = 0;
        for (JsonElement e : data.getAsJsonArray("rewards")) {
            JsonObject reward = e.getAsJsonObject();
            if (featuredOnly && !(reward.has("featured") && reward.get("featured").getAsBoolean())) {
                continue;
            }
            if (denomination != null && reward.get("points").getAsLong() > denomination) {
                continue;
            }
            if (matched++ < offset || (limit > 0 && list.size() >= limit)) {
                continue;
            }
            list.add(reward.deepCopy());
        }
        return new Reply(wrap("rewards", list), list.size() + " rewards");
    }

    // endregion

    // region Perk API

    Reply settings() {
        return new Reply(data.getAsJsonObject("settings").deepCopy(), "Settings");
    }

    Reply announcement(String type) throws ApiError {
        JsonObject all = data.getAsJsonObject("announcements");
        if (type == null || !all.has(type)) {
            throw new ApiError(404, "not_found", "No announcement of type " + type);
        }
        return new Reply(wrap("announcements", all.get(type).deepCopy()), "Announcement");
    }

    Reply geo() {
        return new Reply(wrap("geo", data.get("geo").deepCopy()), "Location");
    }

    Reply carousel(String placement) throws ApiError {
        JsonObject all = data.getAsJsonObject("carousels");
        if (!all.has(placement)) {
            throw new ApiError(404, "not_found", "No carousel for placement " + placement);
        }
        return new Reply(wrap("carousel", all.get(placement).deepCopy()), "Carousel");
    }

    Reply waterfall(String placement) {
        JsonObject all = data.getAsJsonObject("waterfalls");
        JsonElement sdks = placement != null && all.has(placement) ? all.get(placement) : all.get("default");
        return new Reply(wrap("waterfall", wrap("sdks", sdks.deepCopy())), "Waterfall");
    }

    Reply commercialWatch(Map<String, String> form) throws ApiError {
        User user = authorise(form.get("access_token"));
        long ads = parseLong("ad_played_count", form.get("ad_played_count"));
        if (ads < 0) {
            throw new ApiError(400, "invalid_request", "ad_played_count cannot be negative");
        }
        long points = ads * rules.get("commercial_points_per_ad").getAsLong();
        setPerkPoints(user, perkPoints(user) + points);
        String toast = "You earned " + points + " points";
        return new Reply(wrap("toast_message", new JsonPrimitive(toast)), toast);
    }

    // endregion

    // region Plastik API

    Reply plastikKyc(String accessToken) throws ApiError {
        User user = authorise(accessToken);
        return new Reply(new JsonObject(), plastikLimitReached(user) ? "User verification only allowed twice a day"
                : "User can be verified");
    }

    Reply plastikOrder(JsonObject body) throws ApiError {
        User user = authorise(str(body, "access_token"));
        for (String field : new String[]{"first_name", "last_name", "address1", "city", "state", "zip", "birth_date"}) {
            nonEmpty(body, field);
        }
        if (!today().equals(user.plastikDay)) {
            user.plastikDay = today();
            user.plastikOrdersThatDay = 0;
        }
        if (plastikLimitReached(user)) {
            throw new ApiError(400, "verification_limit", "User verification only allowed twice a day");
        }
        user.plastikOrdersThatDay++;
        user.profile.addProperty("plastik", String.format(Locale.ENGLISH, "************%04d", nextCard++));
        // The card's price, as the settings give it to the app, in Viggle points or in Perk points.
        JsonObject price = appSettings().getAsJsonObject("plastik");
        if (body.has("viggle_migrate") && body.get("viggle_migrate").getAsBoolean()) {
            // Viggle points leave as converted ones do: the app shows the original less the converted.
            long vigglePoints = price.get("viggle_points").getAsLong();
            JsonObject stats = stats(user);
            add(stats, "total_points_converted", vigglePoints);
            add(stats, "total_remaining_viggle_points", -vigglePoints);
            updateMonthlyAllowance(stats);
        } else {
            setPerkPoints(user, perkPoints(user) - price.get("points").getAsLong());
        }
        return new Reply(new JsonObject(), "Card ordered");
    }

    private boolean plastikLimitReached(User user) {
        return today().equals(user.plastikDay)
                && user.plastikOrdersThatDay >= rules.get("plastik_orders_per_day").getAsLong();
    }

    // endregion

    // region Helpers

    private JsonObject issueSession(User user) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session(user, access, System.currentTimeMillis() + tokenLifetimeSeconds * 1000L);
        accessTokens.put(access, session);
        refreshTokens.put(refresh, session);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", tokenLifetimeSeconds);
        token.addProperty("refresh_token", refresh);
        return wrap("token", token);
    }

    private User createUser(String email, String password) {
        User user = new User();
        user.email = email;
        user.password = password;
        user.conversionMonth = month();
        JsonObject profile = new JsonObject();
        profile.addProperty("u_email", email);
        profile.addProperty("uuid", UUID.randomUUID().toString());
        profile.addProperty("fb_like", false);
        profile.addProperty("available_perks", 0L);
        profile.addProperty("redeemed_perks", 0L);
        JsonObject viggle = new JsonObject();
        viggle.addProperty("email", email);
        viggle.addProperty("viggle_id", UUID.randomUUID().toString());
        viggle.addProperty("privacy_version", 0);
        viggle.addProperty("agreement_version", 0);
        JsonObject stats = new JsonObject();
        stats.addProperty("total_perk_points", 0L);
        stats.addProperty("original_viggle_points", 0L);
        stats.addProperty("total_points_converted", 0L);
        stats.addProperty("points_converted_this_month", 0L);
        stats.addProperty("total_remaining_viggle_points", 0L);
        stats.addProperty("remaining_points_this_month", 0L);
        viggle.add("point_stats", stats);
        profile.add("viggle", viggle);
        user.profile = profile;
        users.put(lower(email), user);
        return user;
    }

    private void seedUser(JsonObject seed) {
        User user = createUser(str(seed, "email"), str(seed, "password"));
        JsonObject viggle = viggle(user);
        for (String name : new String[]{"first_name", "last_name"}) {
            copy(seed, user.profile, name);
        }
        copy(seed, viggle, "first_name", "firstName");
        copy(seed, viggle, "last_name", "lastName");
        for (String name : new String[]{"username", "gender", "zip", "tv_provider", "headend_name"}) {
            copy(seed, viggle, name);
        }
        setDob(user, str(seed, "dob"));
        JsonObject stats = stats(user);
        long vigglePoints = longOr(seed, "viggle_points", 0);
        stats.addProperty("original_viggle_points", vigglePoints);
        stats.addProperty("total_remaining_viggle_points", vigglePoints);
        updateMonthlyAllowance(stats);
        setPerkPoints(user, longOr(seed, "perk_points", 0));
        user.profile.addProperty("redeemed_perks", longOr(seed, "redeemed_perks", 0));
    }

    private JsonObject userData(User user) {
        return wrap("user", user.profile.deepCopy());
    }

    private static JsonObject viggle(User user) {
        return user.profile.getAsJsonObject("viggle");
    }

    private static JsonObject stats(User user) {
        return viggle(user).getAsJsonObject("point_stats");
    }

    private static long perkPoints(User user) {
        return user.profile.get("available_perks").getAsLong();
    }

    /** The Perk balance is kept in two places of PerkUser; they always agree. */
    private static void setPerkPoints(User user, long points) {
        user.profile.addProperty("available_perks", points);
        stats(user).addProperty("total_perk_points", points);
    }

    private static void setDob(User user, String dob) {
        if (dob != null) {
            user.profile.addProperty("birthday", dob);
            viggle(user).addProperty("birthDate", dob);
        }
    }

    /** The settings that the app reads as its own (under its package name). */
    private JsonObject appSettings() {
        return data.getAsJsonObject("settings").getAsJsonObject("com.cydalor.viggle");
    }

    private JsonObject conversionSettings() {
        JsonObject app = appSettings();
        JsonObject conversion = app != null ? app.getAsJsonObject("conversion") : null;
        return conversion != null ? conversion : new JsonObject();
    }

    /** What may still be converted this month: the monthly maximum less this month's, within the total left. */
    private void updateMonthlyAllowance(JsonObject stats) {
        long max = longOr(conversionSettings(), "max_converted_points_per_month", 60000);
        long left = Math.max(0, max - stats.get("points_converted_this_month").getAsLong());
        stats.addProperty("remaining_points_this_month",
                Math.min(left, stats.get("total_remaining_viggle_points").getAsLong()));
    }

    /** A new calendar month starts the monthly conversion count again. */
    private void rollMonth(User user) {
        if (!month().equals(user.conversionMonth)) {
            user.conversionMonth = month();
            stats(user).addProperty("points_converted_this_month", 0L);
            updateMonthlyAllowance(stats(user));
        }
    }

    private JsonObject findShow(String id) throws ApiError {
        JsonObject show = showsById.get(id);
        if (show == null) {
            for (JsonObject candidate : showsById.values()) {
                if (id.equals(str(candidate, "series_id"))) {
                    return candidate;
                }
            }
            throw new ApiError(404, "not_found", "Show not found");
        }
        return show;
    }

    private static JsonObject award(long perkPoints, long pointsAwarded) {
        JsonObject award = new JsonObject();
        award.addProperty("perk_points", perkPoints);
        award.addProperty("points_awarded", pointsAwarded);
        return award;
    }

    /** Turns starts_in_minutes/length_minutes of next_broadcast into GMT times and a length in ms. */
    private static void placeBroadcast(JsonObject show, long base) {
        JsonObject broadcast = show.getAsJsonObject("next_broadcast");
        if (broadcast == null || !broadcast.has("starts_in_minutes")) {
            return;
        }
        long start = base + broadcast.remove("starts_in_minutes").getAsLong() * 60000L;
        long length = broadcast.remove("length_minutes").getAsLong() * 60000L;
        broadcast.addProperty("start_time", isoTime(start));
        broadcast.addProperty("end_time", isoTime(start + length));
        broadcast.addProperty("duration", length);
    }

    private static String isoTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static String month() {
        return new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).format(new Date());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    private static String deviceId(String deviceInfo) {
        if (deviceInfo != null) {
            for (String part : deviceInfo.split(";")) {
                if (part.startsWith("android_id=")) {
                    return part.substring("android_id=".length());
                }
            }
        }
        return "unknown";
    }

    private static void checkGender(String gender) throws ApiError {
        if (gender != null && !gender.matches("[mfu]")) {
            throw new ApiError(400, "invalid_request", "Gender must be m, f or u");
        }
    }

    private static void checkZip(String zip) throws ApiError {
        if (zip == null || !zip.matches("\\d{5}")) {
            throw new ApiError(400, "invalid_request", "Zip code must have five digits");
        }
    }

    private static void checkDate(String date) throws ApiError {
        if (date == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setLenient(false);
        try {
            format.parse(date);
        } catch (ParseException e) {
            throw new ApiError(400, "invalid_request", "Date of birth must be yyyy-MM-dd");
        }
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String nonEmpty(JsonObject object, String name) throws ApiError {
        String value = str(object, name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "invalid_request", "Missing " + name);
        }
        return value;
    }

    private static long longField(JsonObject object, String name) throws ApiError {
        return parseLong(name, str(object, name));
    }

    static long parseLong(String name, String value) throws ApiError {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalid_request", name + " must be a whole number");
        }
    }

    private static long longOr(JsonObject object, String name, long fallback) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsLong();
    }

    private static void add(JsonObject object, String name, long delta) {
        object.addProperty(name, object.get(name).getAsLong() + delta);
    }

    private static void copy(JsonObject from, JsonObject to, String name) {
        copy(from, to, name, name);
    }

    private static void copy(JsonObject from, JsonObject to, String name, String toName) {
        JsonElement value = from.get(name);
        if (value != null && !value.isJsonNull()) {
            to.add(toName, value.deepCopy());
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static String lower(String text) {
        return text == null ? null : text.trim().toLowerCase(Locale.ENGLISH);
    }

    // endregion
}
