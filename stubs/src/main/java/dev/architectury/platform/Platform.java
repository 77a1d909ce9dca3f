// Stand-in for Architectury (stubs/): the loaded mods and the run folders of the example host.
package dev.architectury.platform;

import dev.architectury.utils.Env;
import host.Host;
import java.nio.file.Path;
import java.util.Map;

public final class Platform {
    private record LoadedMod(String getModId, String getVersion, String getName) implements Mod {
    }

    /**
     * The mods the example host runs: the game, the loader, the libraries and this mod. Versions: 1.21.1 for the
     * game (the API shape the code calls), 2.1.4 for STExtras (the build tag of the 002 tree); the stand-in
     * libraries have none.
     */
    private static final Map<String, Mod> MODS = Map.of(
            "minecraft", new LoadedMod("minecraft", "1.21.1", "Minecraft"),
            "neoforge", new LoadedMod("neoforge", "stand-in", "NeoForge"),
            "architectury", new LoadedMod("architectury", "stand-in", "Architectury"),
            "manascore", new LoadedMod("manascore", "stand-in", "ManasCore"),
            "tensura", new LoadedMod("tensura", "stand-in", "Tensura"),
            "stextras", new LoadedMod("stextras", "2.1.4", "STExtras"));

    private Platform() {
    }

    public static boolean isModLoaded(String id) {
        return MODS.containsKey(id);
    }

    /** Throws for a mod that is not loaded, as the real loader does. */
    public static Mod getMod(String id) {
        Mod mod = MODS.get(id);
        if (mod == null) {
            throw new IllegalArgumentException("Mod " + id + " is not loaded");
        }
        return mod;
    }

    /** The example host's loader is NeoForge. */
    public static boolean isNeoForge() {
        return true;
    }

    public static Path getConfigFolder() {
        return Host.runDir().resolve("config");
    }

    /** The example host runs an integrated server inside the client. */
    public static Env getEnvironment() {
        return Env.CLIENT;
    }
}
