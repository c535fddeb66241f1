/*
 * Keeps the announcement templates and timed events for a running server, loads and saves them as
 * JSON under the server's config directory, and broadcasts their styled messages. initialize must
 * run first to set the server and the path. tick is then called to fire due events, and shutdown
 * saves and clears everything. Each change builds a new immutable State, swaps it in and then
 * saves. DUE_TICKS and nextCheck hold the per-event timing outside that State, and names are
 * matched case-insensitively through key.
 */
package com.galbeza.advancedannouncements.service;

import com.galbeza.advancedannouncements.config.AnnouncementConfig;
import com.galbeza.advancedannouncements.model.AnnouncementComponent;
import com.galbeza.advancedannouncements.model.AnnouncementEvent;
import com.galbeza.advancedannouncements.model.AnnouncementTemplate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;

public final class AnnouncementService {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds the next tick at which each event fires, keyed by lower-cased name. resetDue rebuilds
     * it on reload, and putEvent, removeEvent and tick update it.
     */
    private static final Map<String, Long> DUE_TICKS = new HashMap<>();

    /**
     * Replaced as a whole and never mutated, so a reader that takes the reference once sees
     * templates and events that belong together.
     */
    private static volatile State state = State.empty();
    private static MinecraftServer server;
    private static Path file;
    /**
     * The earliest tick at which tick must scan the events again, which lets most calls return
     * after one comparison.
     */
    private static long nextCheck;
    /**
     * False while the file could not be read, so that save leaves it alone: a typo in it must not
     * wipe the templates and events it holds.
     */
    private static boolean fileRead;

    private AnnouncementService() {
    }

    public static void initialize(MinecraftServer value) {
        server = value;
        // The file is config/advancedannouncements/events.json under the path that m_6237_
        // returns.
        file = server.m_6237_().toPath().resolve("config").resolve("advancedannouncements").resolve("events.json");
        reload();
    }

    /**
     * Saves before clearing so the last state reaches disk; save does nothing if the last reload
     * failed.
     */
    public static void shutdown() {
        save(state);
        DUE_TICKS.clear();
        state = State.empty();
        server = null;
        file = null;
    }

    /**
     * False when the file could not be read, and before initialize or after shutdown.
     */
    public static boolean reload() {
        Path current = file;
        MinecraftServer currentServer = server;
        // A missing file or server means initialize has not run yet, or shutdown has already run.
        if (current == null || currentServer == null) return false;
        // Cleared before reading, so a failed read both returns false and blocks later saves.
        fileRead = false;
        try {
            State loaded = readState(current);
            state = loaded;
            fileRead = true;
            // Every event restarts its full interval from the current tick, so a reload delays all
            // announcements.
            resetDue(currentServer.m_129921_(), loaded.events);
            // Saving right after loading rewrites the file in the current format. Older
            // prefix/text entries become component lists, and entries that failed the load checks
            // are dropped. If reading throws, the previous state and timings stay in place, and
            // nothing is saved until a reload reads the file.
            save(loaded);
        } catch (Exception ignored) {
        }
        return fileRead;
    }

    /**
     * Example: at tick 100 with events due at 100 and 160, the first is broadcast and moved to 100
     * plus its interval. nextCheck then becomes the lower of that value and 160. With no events,
     * the next check is 20 ticks later.
     */
    public static void tick() {
        MinecraftServer currentServer = server;
        if (currentServer == null || !AnnouncementConfig.isEnabled()) return;
        long now = currentServer.m_129921_();
        if (now < nextCheck) return;
        State snapshot = state;
        long nearest = Long.MAX_VALUE;
        for (AnnouncementEvent event : snapshot.events.values()) {
            String eventKey = key(event.name());
            // An event with no stored due tick counts as due one interval from now, so it is not
            // due on this pass.
            long due = DUE_TICKS.getOrDefault(eventKey, now + event.intervalTicks());
            if (now >= due) {
                broadcast(event.components(), Collections.emptyMap());
                due = now + event.intervalTicks();
                DUE_TICKS.put(eventKey, due);
            }
            if (due < nearest) nearest = due;
        }
        // Math.max keeps the next check at least one tick ahead.
        nextCheck = nearest == Long.MAX_VALUE ? now + 20L : Math.max(now + 1L, nearest);
    }

    /**
     * A template whose name matches in any letter case replaces the old one and keeps its place in
     * the order.
     */
    public static void putTemplate(AnnouncementTemplate value) {
        LinkedHashMap<String, AnnouncementTemplate> templates = new LinkedHashMap<>(state.templates);
        templates.put(key(value.name()), normalizeTemplate(value));
        state = new State(Collections.unmodifiableMap(templates), state.events);
        save(state);
    }

    /**
     * Builds and saves a new State only when something was actually removed.
     */
    public static boolean removeTemplate(String name) {
        LinkedHashMap<String, AnnouncementTemplate> templates = new LinkedHashMap<>(state.templates);
        boolean removed = templates.remove(key(name)) != null;
        if (removed) {
            state = new State(Collections.unmodifiableMap(templates), state.events);
            save(state);
        }
        return removed;
    }

    public static AnnouncementTemplate template(String name) {
        return state.templates.get(key(name));
    }

    /**
     * Returns a view of the current State's unmodifiable map. Later changes swap in a new State,
     * so this view does not reflect them.
     */
    public static Collection<AnnouncementTemplate> templates() {
        return state.templates.values();
    }

    /**
     * Needs initialize to have run, since server is read for the current tick. Replacing an event
     * restarts its timer. nextCheck is pulled to the next tick so that tick picks up a shorter
     * interval at once.
     */
    public static void putEvent(AnnouncementEvent value) {
        AnnouncementEvent normalized = normalizeEvent(value);
        LinkedHashMap<String, AnnouncementEvent> events = new LinkedHashMap<>(state.events);
        String eventKey = key(normalized.name());
        events.put(eventKey, normalized);
        state = new State(state.templates, Collections.unmodifiableMap(events));
        DUE_TICKS.put(eventKey, server.m_129921_() + normalized.intervalTicks());
        save(state);
        nextCheck = server.m_129921_() + 1;
    }

    /**
     * Removing the due tick keeps DUE_TICKS in step with the events map.
     */
    public static boolean removeEvent(String name) {
        String eventKey = key(name);
        LinkedHashMap<String, AnnouncementEvent> events = new LinkedHashMap<>(state.events);
        boolean removed = events.remove(eventKey) != null;
        if (removed) {
            DUE_TICKS.remove(eventKey);
            state = new State(state.templates, Collections.unmodifiableMap(events));
            save(state);
        }
        return removed;
    }

    public static Collection<AnnouncementEvent> events() {
        return state.events.values();
    }

    /**
     * Returns false for an unknown template or before initialize. A null variables map means no
     * substitutions.
     */
    public static boolean sendTemplate(String name, Map<String, String> variables) {
        AnnouncementTemplate template = template(name);
        if (template == null || server == null) return false;
        broadcast(template.components(), variables == null ? Collections.emptyMap() : variables);
        return true;
    }

    /**
     * Needs server to be set; both tick and sendTemplate check it before calling.
     */
    private static void broadcast(List<AnnouncementComponent> components, Map<String, String> variables) {
        server.m_6846_().m_240416_(buildMessage(components, variables), false);
    }

    /**
     * Each component becomes a text part with its prebuilt style, appended in order to an empty
     * root component.
     */
    private static Component buildMessage(List<AnnouncementComponent> components, Map<String, String> variables) {
        MutableComponent result = Component.m_237119_();
        for (AnnouncementComponent component : components) {
            result.m_7220_(Component.m_237113_(resolve(component.text(), variables))
                    .m_130948_(component.nativeStyle()));
        }
        return result;
    }

    // Replaces $name placeholders (letters, digits, underscore) with known variables; unknown ones stay as written.
    private static String resolve(String value, Map<String, String> variables) {
        // Example: with variables {name=A}, "Hi $name and $x!" becomes "Hi A and $x!". A $ at the
        // end, or one not followed by a letter, digit or underscore, is copied as it is. Text
        // without any $, or an empty map, returns the same string.
        if (value.indexOf('$') < 0 || variables.isEmpty()) return value;
        // Created only on the first replacement, so text with no known variable is returned
        // without building a new string.
        StringBuilder result = null;
        int segmentStart = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '$' || i + 1 >= value.length()) continue;
            int end = i + 1;
            while (end < value.length()) {
                char c = value.charAt(end);
                if (!Character.isLetterOrDigit(c) && c != '_') break;
                end++;
            }
            if (end == i + 1) continue;
            String variable = value.substring(i + 1, end);
            String replacement = variables.get(variable);
            if (replacement == null) {
                // Skips past an unknown name so its letters are not scanned again; the loop's i++
                // then lands on end.
                i = end - 1;
                continue;
            }
            if (result == null) {
                result = new StringBuilder(value.length() + replacement.length());
            }
            // Copies the literal text since the last replacement, then the value; segmentStart
            // marks where the next literal run begins.
            result.append(value, segmentStart, i).append(replacement);
            segmentStart = end;
            i = end - 1;
        }
        if (result == null) return value;
        result.append(value, segmentStart, value.length());
        return result.toString();
    }

    /**
     * Null and unknown names give false instead of an exception; a known name must also pass
     * m_126664_.
     */
    public static boolean isColor(String value) {
        try {
            return ChatFormatting.valueOf(value.toUpperCase(Locale.ROOT)).m_126664_();
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return false;
        }
    }

    /**
     * Accepts a comma-separated list in which every part is "normal" or passes m_126661_. Parts
     * are trimmed, but an empty part between commas, as in "bold,,italic", fails because valueOf
     * rejects it.
     */
    public static boolean isStyle(String value) {
        if (value == null || value.isBlank()) return false;
        for (String part : value.split(",")) {
            String style = part.trim();
            if (style.equalsIgnoreCase("normal")) continue;
            try {
                if (!ChatFormatting.valueOf(style.toUpperCase(Locale.ROOT)).m_126661_()) return false;
            } catch (IllegalArgumentException ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects m_126666_ for each value that passes m_126664_, the same test isColor uses, in enum
     * order.
     */
    public static List<String> colorNames() {
        List<String> result = new ArrayList<>();
        for (ChatFormatting value : ChatFormatting.values()) {
            if (value.m_126664_()) result.add(value.m_126666_());
        }
        return result;
    }

    public static List<String> styleNames() {
        List<String> result = new ArrayList<>();
        // "normal" is listed first because isStyle accepts it although it is not a ChatFormatting
        // value.
        result.add("normal");
        for (ChatFormatting value : ChatFormatting.values()) {
            if (value.m_126661_()) result.add(value.m_126666_());
        }
        return result;
    }

    /**
     * Lower-cases with Locale.ROOT so matching does not depend on the server's default locale. A
     * null name throws.
     */
    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /**
     * A missing file creates its directory and yields an empty state, and an empty file parses to
     * null and also yields an empty state. Malformed JSON throws out of this method, which reload
     * treats as a failed read.
     */
    private static State readState(Path current) throws Exception {
        if (!Files.exists(current)) {
            Files.createDirectories(current.getParent());
            return State.empty();
        }
        JsonObject root = GSON.fromJson(Files.readString(current), JsonObject.class);
        if (root == null) return State.empty();
        LinkedHashMap<String, AnnouncementTemplate> templates = new LinkedHashMap<>();
        JsonArray templateArray = root.getAsJsonArray("templates");
        if (templateArray != null) for (JsonElement element : templateArray) {
            AnnouncementTemplate value;
            try {
                value = readTemplate(element.getAsJsonObject());
            } catch (RuntimeException unreadable) {
                // An entry that is not an object or holds a wrong value is left out, like those
                // below, instead of failing the whole load.
                continue;
            }
            // A maxTemplateComponents of zero or less turns off the size check, as in the parser.
            // Entries with a blank name or no components are dropped. A later entry whose name
            // matches in any case replaces an earlier one and takes over its position.
            int limit = AnnouncementConfig.maxTemplateComponents();
            if ((limit <= 0 || value.components().size() <= limit)
                    && !value.name().isBlank() && !value.components().isEmpty()) {
                templates.put(key(value.name()), value);
            }
        }
        LinkedHashMap<String, AnnouncementEvent> events = new LinkedHashMap<>();
        JsonArray eventArray = root.getAsJsonArray("events");
        if (eventArray != null) for (JsonElement element : eventArray) {
            AnnouncementEvent value;
            try {
                value = readEvent(element.getAsJsonObject());
            } catch (RuntimeException unreadable) {
                // Left out as with templates, which also drops an event without intervalTicks.
                continue;
            }
            // Events have no component limit, but the same name and emptiness checks as for
            // templates apply.
            if (!value.name().isBlank() && !value.components().isEmpty()) {
                events.put(key(value.name()), value);
            }
        }
        return new State(Collections.unmodifiableMap(templates), Collections.unmodifiableMap(events));
    }

    private static AnnouncementTemplate readTemplate(JsonObject object) {
        return new AnnouncementTemplate(string(object, "name", ""), readComponents(object));
    }

    private static AnnouncementEvent readEvent(JsonObject object) {
        // intervalTicks is required, and an entry without it is left out by readState. Values
        // below 1 become 1.
        return new AnnouncementEvent(
                string(object, "name", ""),
                Math.max(1L, object.get("intervalTicks").getAsLong()),
                readComponents(object)
        );
    }

    private static List<AnnouncementComponent> readComponents(JsonObject object) {
        // A components value that is not an array throws here, so readState drops the entry.
        JsonArray array = object.getAsJsonArray("components");
        if (array != null) {
            List<AnnouncementComponent> result = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                JsonObject part = element.getAsJsonObject();
                String color = string(part, "color", "white");
                String style = string(part, "style", "normal");
                // Bad names in a component list become white and normal before they are stored.
                if (!isColor(color)) color = "white";
                if (!isStyle(style)) style = "normal";
                result.add(new AnnouncementComponent(
                        color.toLowerCase(Locale.ROOT),
                        style.toLowerCase(Locale.ROOT),
                        string(part, "text", "")
                ));
            }
            return List.copyOf(result);
        }
        // Older entries without a component list: build a prefix and a text component.
        String oldColor = string(object, "color", "white");
        // The two older parts share this color and bold setting unless prefixColor, prefixStyle,
        // textColor or textStyle override them. These names are not checked here;
        // AnnouncementComponent falls back only when it builds the style.
        String oldStyle = object.has("bold") && object.get("bold").getAsBoolean() ? "bold" : "normal";
        return List.of(
                new AnnouncementComponent(
                        string(object, "prefixColor", oldColor),
                        string(object, "prefixStyle", oldStyle),
                        string(object, "prefix", "")
                ),
                new AnnouncementComponent(
                        string(object, "textColor", oldColor),
                        string(object, "textStyle", oldStyle),
                        string(object, "text", "")
                )
        );
    }

    private static String string(JsonObject object, String name, String fallback) {
        // A value that cannot be read as a string makes getAsString throw, which readState treats
        // as an unreadable entry.
        return object.has(name) ? object.get(name).getAsString() : fallback;
    }

    private static AnnouncementTemplate normalizeTemplate(AnnouncementTemplate value) {
        return new AnnouncementTemplate(value.name(), List.copyOf(value.components()));
    }

    private static AnnouncementEvent normalizeEvent(AnnouncementEvent value) {
        // Uses the same floor of 1 as readEvent, so an interval of 0 or less from a caller becomes
        // 1 and the event fires at most once per tick.
        return new AnnouncementEvent(value.name(), Math.max(1L, value.intervalTicks()), List.copyOf(value.components()));
    }

    private static void save(State snapshot) {
        Path current = file;
        // Skipped before initialize, after shutdown and while the last read has failed.
        if (current == null || !fileRead) return;
        JsonObject root = new JsonObject();
        JsonArray templates = new JsonArray();
        for (AnnouncementTemplate template : snapshot.templates.values()) templates.add(writeTemplate(template));
        JsonArray events = new JsonArray();
        for (AnnouncementEvent event : snapshot.events.values()) events.add(writeEvent(event));
        root.add("templates", templates);
        root.add("events", events);
        // Write failures are swallowed, so callers get no sign that a change did not reach disk.
        try {
            Files.createDirectories(current.getParent());
            Files.writeString(current, GSON.toJson(root));
        } catch (Exception ignored) {
        }
    }

    private static JsonObject writeTemplate(AnnouncementTemplate template) {
        JsonObject object = new JsonObject();
        object.addProperty("name", template.name());
        object.add("components", writeComponents(template.components()));
        return object;
    }

    private static JsonObject writeEvent(AnnouncementEvent event) {
        JsonObject object = new JsonObject();
        object.addProperty("name", event.name());
        object.addProperty("intervalTicks", event.intervalTicks());
        object.add("components", writeComponents(event.components()));
        return object;
    }

    private static JsonArray writeComponents(List<AnnouncementComponent> components) {
        JsonArray array = new JsonArray();
        for (AnnouncementComponent component : components) {
            JsonObject object = new JsonObject();
            object.addProperty("color", component.color());
            object.addProperty("style", component.style());
            object.addProperty("text", component.text());
            array.add(object);
        }
        return array;
    }

    /**
     * Clearing first drops the timers of events no longer in the file. Setting nextCheck to the
     * next tick makes tick recompute the nearest due time.
     */
    private static void resetDue(long now, Map<String, AnnouncementEvent> events) {
        DUE_TICKS.clear();
        for (AnnouncementEvent event : events.values()) {
            DUE_TICKS.put(key(event.name()), now + event.intervalTicks());
        }
        nextCheck = now + 1L;
    }

    /**
     * Every State is built with unmodifiable maps, so each change has to copy them into a new
     * State.
     */
    private record State(
            Map<String, AnnouncementTemplate> templates,
            Map<String, AnnouncementEvent> events
    ) {
        private static State empty() {
            return new State(Collections.emptyMap(), Collections.emptyMap());
        }
    }
}
