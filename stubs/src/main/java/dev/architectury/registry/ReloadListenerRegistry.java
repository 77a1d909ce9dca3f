// Stand-in for Architectury (stubs/): the reload listeners mods add, per pack type; the host runs them when it loads data.
package dev.architectury.registry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ReloadListenerRegistry {
    private static final Map<PackType, List<PreparableReloadListener>> LISTENERS = new EnumMap<>(PackType.class);

    private ReloadListenerRegistry() {
    }

    public static void register(PackType type, PreparableReloadListener listener) {
        register(type, listener, null);
    }

    public static void register(PackType type, PreparableReloadListener listener, ResourceLocation listenerId) {
        LISTENERS.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    /** In registration order (SERVER_DATA ones are run by the host at server start, CLIENT_RESOURCES by the client). */
    public static List<PreparableReloadListener> listeners(PackType type) {
        return List.copyOf(LISTENERS.getOrDefault(type, List.of()));
    }
}
