// Stand-in for the mod's host program (stubs/): host actions for the player's data: what the client half holds,
// reincarnation essence, a dimension change, a dedicated server and a client of another STExtras version.
package host;

import static host.ExampleHost.ACTIONS;

import dev.architectury.networking.NetworkManager;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.elementalSouls.ElementalSoulEntry;
import org.dorlanor.stextras.storage.elementalSouls.STExtrasElementalSoulStorage;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;
import org.dorlanor.stextras.utils.VersionControl;

final class PlayerDataActions {
    private PlayerDataActions() {
    }

    static void register() {
        ACTIONS.put("client", (h, a) -> printClient());
        ACTIONS.put("essence", (h, a) -> {
            STExtarsStorage.Player.setReincarnationEssence(h.player, Integer.parseInt(a[1]));
            Host.print("host", h.profile.getName() + " has reincarnation essence " + STExtarsStorage.Player.getReincarnationEssence(h.player));
        });
        // The client gets a new LocalPlayer in the new dimension, then the server moves the player (CHANGE_DIMENSION).
        ACTIONS.put("dimension", (h, a) -> {
            ResourceKey<net.minecraft.world.level.Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(a[1]));
            ServerLevel target = h.server.getLevel(key) != null ? h.server.getLevel(key) : h.server.createLevel(key);
            h.client.level = new ClientLevel(key);
            h.client.player = new LocalPlayer(h.client, h.client.level, h.profile);
            h.player.teleportTo(target, h.player.getX(), h.player.getY(), h.player.getZ(), 0.0F, 0.0F);
            Host.print("host", h.profile.getName() + " is now in " + key.location());
        });
        // Stops the server and starts it again in the same run folder as a dedicated server (or back as integrated).
        ACTIONS.put("dedicated", (h, a) -> {
            h.server.stopServer();
            NetworkManager.connect(null);
            h.server = new MinecraftServer(Host.runDir());
            h.server.setDedicatedServer(a.length < 2 || Boolean.parseBoolean(a[1]));
            h.server.startServer();
            Host.print("host", (h.server.isDedicatedServer() ? "dedicated" : "integrated") + " server started in " + Host.runDir());
            h.join();
        });
        // Relogs with a client whose STExtras has another version: its version report reaches the server first.
        ACTIONS.put("relog-version", (h, a) -> {
            h.leave();
            h.join();
            NetworkManager.sendToServer(new VersionControl.VersionReport(a[1]));
        });
    }

    /** What the client half holds, as the mod's client code reads it. */
    private static void printClient() {
        ClientSTExtrasPlayerStorage player = STExtarsStorage.Client.player();
        if (player == null) {
            Host.print("client", "no player");
            return;
        }
        Host.print("client", "soul grade: " + STExtarsStorage.Player.getSoulGrade() + " (level " + STExtarsStorage.Player.soulGradeLabel() + ")");
        Host.print("client", "reincarnation essence: " + STExtarsStorage.Player.getReincarnationEssence());
        STExtrasElementalSoulStorage souls = STExtarsStorage.clientElementalSouls();
        StringBuilder text = new StringBuilder();
        for (ElementalSoulEntry soul : souls.getElementalSouls()) {
            text.append(text.isEmpty() ? "" : ", ").append(soul.getType().id()).append(' ').append(soul.getTier().name().toLowerCase(Locale.ROOT))
                    .append(" (mastery ").append(soul.getMastery()).append(')');
        }
        Host.print("client", "souls: " + (text.isEmpty() ? "none" : text) + (souls.isConfirmed() ? ", confirmed" : ""));
        Host.print("client", "locked skills: " + player.getLockedSkills() + ", admin-locked: " + player.getAdminLockedSkills());
        Host.print("client", "boss kills: " + STExtarsStorage.Client.bossKills());
        STExtrasQuestStorage quests = STExtarsStorage.Client.quests();
        for (QuestCategory category : QuestCategory.values()) {
            Set<ResourceLocation> active = new TreeSet<>(quests.active(category));
            Set<ResourceLocation> completed = new TreeSet<>(quests.completed(category));
            if (active.isEmpty() && completed.isEmpty()) continue;
            StringBuilder progress = new StringBuilder();
            for (ResourceLocation id : active) progress.append(progress.isEmpty() ? "" : ", ").append(id).append(" (").append(quests.getProgress(id)).append(')');
            Host.print("client", category.name().toLowerCase(Locale.ROOT) + " quests: active [" + progress + "], completed " + completed);
        }
    }
}
