package com.galbeza.advancedannouncements.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/**
 * Static holder for the settings in config.json, beside events.json in the server's config folder.
 * Each change replaces Settings with a new snapshot, as AnnouncementService does with its State.
 */
public final class AnnouncementConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static volatile Settings settings = Settings.DEFAULTS;
    private static Path folder;

    private AnnouncementConfig() {
    }

    public static void initialize(MinecraftServer server) {
        folder = server.m_6237_().toPath().resolve("config").resolve("advancedannouncements");
        Path help = folder.resolve("help.txt");
        // The default help is copied out only when missing, so a server owner's edits are kept.
        try {
            Files.createDirectories(folder);
            if (!Files.exists(help)) {
                try (InputStream defaults = AnnouncementConfig.class.getResourceAsStream("/advancedannouncements/help.txt")) {
                    Files.copy(defaults, help);
                }
            }
        } catch (Exception ignored) {
        }
        reload();
    }

    public static void shutdown() {
        folder = null;
        settings = Settings.DEFAULTS;
    }

    public static void reload() {
        Path current = folder;
        // Does nothing before initialize or after shutdown.
        if (current == null) return;
        Path file = current.resolve("config.json");
        try {
            if (!Files.exists(file)) {
                settings = Settings.DEFAULTS;
                save();
                return;
            }
            JsonObject root = GSON.fromJson(Files.readString(file), JsonObject.class);
            if (root == null) root = new JsonObject();
            // A value the file lacks takes its default. If reading throws, the current values stay.
            settings = new Settings(
                    root.has("enabled") ? root.get("enabled").getAsBoolean() : Settings.DEFAULTS.enabled,
                    root.has("maxTemplateComponents") ? root.get("maxTemplateComponents").getAsInt() : Settings.DEFAULTS.maxTemplateComponents,
                    root.has("useFakePingTabSuggestions") ? root.get("useFakePingTabSuggestions").getAsBoolean() : Settings.DEFAULTS.useFakePingTabSuggestions
            );
        } catch (Exception ignored) {
        }
    }

    public static boolean isEnabled() {
        return settings.enabled;
    }

    /**
     * Saved at once, so the choice lasts across restarts.
     */
    public static void setEnabled(boolean value) {
        settings = new Settings(value, settings.maxTemplateComponents, settings.useFakePingTabSuggestions);
        save();
    }

    /**
     * Zero or less means no limit.
     */
    public static int maxTemplateComponents() {
        return settings.maxTemplateComponents;
    }

    public static boolean useFakePingTabSuggestions() {
        return settings.useFakePingTabSuggestions;
    }

    /**
     * Null before initialize and after shutdown.
     */
    public static Path helpFile() {
        Path current = folder;
        return current == null ? null : current.resolve("help.txt");
    }

    private static void save() {
        Path current = folder;
        if (current == null) return;
        JsonObject root = new JsonObject();
        root.addProperty("enabled", settings.enabled);
        root.addProperty("maxTemplateComponents", settings.maxTemplateComponents);
        root.addProperty("useFakePingTabSuggestions", settings.useFakePingTabSuggestions);
        try {
            Files.createDirectories(current);
            // Write errors are ignored, as in AnnouncementService: memory stays current.
            Files.writeString(current.resolve("config.json"), GSON.toJson(root));
        } catch (Exception ignored) {
        }
    }

    private record Settings(boolean enabled, int maxTemplateComponents, boolean useFakePingTabSuggestions) {
        private static final Settings DEFAULTS = new Settings(true, 10, true);
    }
}
