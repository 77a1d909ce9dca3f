// Stand-in for ManasCore (stubs/): registers configs, writes them as commented JSON under config/ and reads them back.
package io.github.manasmods.manascore.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import io.github.manasmods.manascore.config.api.Comment;
import io.github.manasmods.manascore.config.api.ManasConfig;
import io.github.manasmods.manascore.config.api.ManasSubConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("ManasCore/Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Map<Class<?>, ManasConfig> CONFIGS = new LinkedHashMap<>();

    private ConfigRegistry() {
    }

    public static <T extends ManasConfig> T registerConfig(T config) {
        CONFIGS.put(config.getClass(), config);
        Path file = fileOf(config);
        boolean write = true;
        if (Files.exists(file)) {
            try {
                JsonElement json = JsonParser.parseString(Files.readString(file));
                if (!json.isJsonObject()) throw new JsonParseException("the file does not hold a JSON object");
                apply(config, json.getAsJsonObject(), file);
            } catch (JsonParseException | IOException | IllegalStateException e) {
                LOGGER.error("Could not read config {}: {}. Using the default values; the file is left as it is.", file, e.getMessage());
                write = false;
            }
        }
        if (write) save(config);
        return config;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ManasConfig> T getConfig(Class<T> type) {
        return (T) CONFIGS.get(type);
    }

    public static void save(ManasConfig config) {
        Path file = fileOf(config);
        try {
            Files.createDirectories(file.getParent());
            StringBuilder out = new StringBuilder();
            write(config, out, "");
            Files.writeString(file, out.append('\n').toString());
        } catch (IOException e) {
            LOGGER.error("Could not write config {}", file, e);
        }
    }

    public static Path fileOf(ManasConfig config) {
        return host.Host.runDir().resolve("config").resolve(config.getFileName() + ".json");
    }

    private static List<Field> fields(Object owner) {
        List<Field> fields = new ArrayList<>();
        for (Field field : owner.getClass().getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !Modifier.isFinal(mod)) fields.add(field);
        }
        return fields;
    }

    private static void apply(Object owner, JsonObject json, Path file) {
        for (Field field : fields(owner)) {
            JsonElement value = json.get(field.getName());
            if (value == null) continue;
            try {
                Object current = field.get(owner);
                if (current instanceof ManasSubConfig sub && value.isJsonObject()) {
                    apply(sub, value.getAsJsonObject(), file);
                } else {
                    Object read = GSON.fromJson(value, field.getGenericType());
                    if (read != null || !field.getType().isPrimitive()) field.set(owner, read);
                }
            } catch (JsonParseException | IllegalArgumentException | IllegalAccessException | ClassCastException e) {
                LOGGER.error("Config {}: bad value for '{}' ({}), keeping {}", file, field.getName(), e.getMessage(), safeGet(field, owner));
            }
        }
    }

    private static Object safeGet(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            return "?";
        }
    }

    private static void write(Object owner, StringBuilder out, String indent) {
        String inner = indent + "  ";
        out.append("{\n");
        List<Field> fields = fields(owner);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Comment comment = field.getAnnotation(Comment.class);
            if (comment != null) {
                for (String line : comment.value().strip().split("\n")) out.append(inner).append("// ").append(line.strip()).append('\n');
            }
            out.append(inner).append(GSON.toJson(field.getName())).append(": ");
            Object value = safeGet(field, owner);
            if (value instanceof ManasSubConfig) {
                write(value, out, inner);
            } else {
                out.append(GSON.toJson(value, field.getGenericType()).replace("\n", "\n" + inner));
            }
            out.append(i + 1 < fields.size() ? ",\n" : "\n");
        }
        out.append(indent).append('}');
    }
}
