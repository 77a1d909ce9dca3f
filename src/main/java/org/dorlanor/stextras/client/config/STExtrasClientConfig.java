/*
 * Holds the client settings for the loading screen, read lazily from JSON on the first query. Each
 * public method calls ensureLoaded, which under a lock reads general.json, falls back to the older
 * client.json, and folds the old top-level flag into the nested section. It then writes the result
 * back to general.json, so an older file migrates on first load. Until a Minecraft instance is
 * passed, queries answer from the built-in defaults.
 */
package org.dorlanor.stextras.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.dorlanor.stextras.Stextras;

public final class STExtrasClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Object LOCK = new Object();

    /**
     * Starts as defaults and is replaced only when a file parses, so a missing or broken file
     * leaves both loading-screen options true.
     */
    private static ConfigData data = new ConfigData();
    private static boolean loaded;

    private STExtrasClientConfig() {
    }

    public static void init(Minecraft minecraft) {
        ensureLoaded(minecraft);
    }

    public static boolean isLoadingScreenEnabled(Minecraft minecraft) {
        ensureLoaded(minecraft);
        return data.loadingScreen != null && data.loadingScreen.enabled;
    }

    public static boolean isAnimatedLoadingBackgroundEnabled(Minecraft minecraft) {
        ensureLoaded(minecraft);
        return data.loadingScreen != null
                && data.loadingScreen.enabled
                && data.loadingScreen.animatedBackground;
    }

    private static void ensureLoaded(Minecraft minecraft) {
        // A null Minecraft gives no game directory to read from, so loading is put off and the
        // flag stays false for a later call.
        if (loaded || minecraft == null) {
            return;
        }

        synchronized (LOCK) {
            // Checked again inside the lock so that two threads racing past the first check read
            // and write the file only once.
            if (loaded) {
                return;
            }

            Path path = configPath(minecraft);
            ConfigData loadedData = readConfig(path);

            if (loadedData == null) {
                loadedData = readConfig(legacyConfigPath(minecraft));
            }

            if (loadedData != null) {
                data = loadedData;
            }

            normalize(data);
            writeConfig(path, data);
            loaded = true;
        }
    }

    private static ConfigData readConfig(Path path) {
        if (!Files.exists(path)) {
            return null;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            ConfigData fileData = GSON.fromJson(reader, ConfigData.class);
            // An empty file makes Gson return null, which becomes a default config rather than a
            // failure.
            return fileData == null ? new ConfigData() : fileData;
        } catch (IOException | JsonParseException e) {
            Stextras.LOGGER.warn("Failed to read client config at {}", path, e);
            return null;
        }
    }

    private static void writeConfig(Path path, ConfigData config) {
        try {
            Files.createDirectories(path.getParent());

            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            Stextras.LOGGER.warn("Failed to write client config at {}", path, e);
        }
    }

    private static Path configPath(Minecraft minecraft) {
        return minecraft.gameDirectory
                .toPath()
                .resolve("config")
                .resolve("stextras")
                .resolve("client")
                .resolve("general.json");
    }

    private static Path legacyConfigPath(Minecraft minecraft) {
        return minecraft.gameDirectory
                .toPath()
                .resolve("config")
                .resolve("stextras")
                .resolve("client.json");
    }

    private static void normalize(ConfigData config) {
        if (config.loadingScreen == null) {
            config.loadingScreen = new LoadingScreenConfig();
        }

        // The flat enableLoadingScreen key from older files wins over the nested value, then is
        // cleared so that Gson, which skips nulls by default, leaves it out of the rewritten file.
        if (config.enableLoadingScreen != null) {
            config.loadingScreen.enabled = config.enableLoadingScreen;
            config.enableLoadingScreen = null;
        }
    }

    private static final class ConfigData {
        private LoadingScreenConfig loadingScreen = new LoadingScreenConfig();
        private Boolean enableLoadingScreen;
    }

    private static final class LoadingScreenConfig {
        private boolean enabled = true;
        private boolean animatedBackground = true;
    }
}
