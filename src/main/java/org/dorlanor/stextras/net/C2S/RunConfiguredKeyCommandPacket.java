/*
 * Lets a client key press run one of three commands set in the general config. The client sends a
 * slot number, but only when the server has registered this packet type. The server queues execute
 * on its thread, which rejects slots outside 1 to 3 and enforces a 250 ms cooldown per player. It
 * then reads that slot's configured string and uses its c: or p: prefix to choose a console-level
 * source or the player's own. Finally it strips leading slashes, substitutes {p} and {uuid}, and
 * runs the command.
 */
package org.dorlanor.stextras.net.C2S;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.config.ConfigRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.config.STGeneralConfig;

public record RunConfiguredKeyCommandPacket(int slot) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RunConfiguredKeyCommandPacket> TYPE = new CustomPacketPayload.Type<>(
        ResourceLocation.fromNamespaceAndPath("stextras", "run_configured_key_command"));

    public static final StreamCodec<FriendlyByteBuf, RunConfiguredKeyCommandPacket> STREAM_CODEC = StreamCodec.of(
        (buf, payload) -> buf.writeVarInt(payload.slot()),
        (buf) -> new RunConfiguredKeyCommandPacket(buf.readVarInt()));

    /**
     * Last successful run time per player UUID, in Util.getMillis milliseconds; it is written and
     * read only inside execute, which runs from queued server tasks.
     */
    private static final Map<UUID, Long> LAST_USE = new HashMap<>();
    private static final long COOLDOWN_MS = 250L;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void registerServer() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), TYPE, STREAM_CODEC, (packet, context) -> {
            Player player = context.getPlayer();
            if (player instanceof ServerPlayer serverPlayer) {
                context.queue(() -> execute(serverPlayer, packet.slot()));
            }
        });
    }

    public static void sendToServer(int slot) {
        // Skips sending when the connected server cannot receive this type, so no unknown packet
        // is sent.
        if (NetworkManager.canServerReceive(TYPE)) {
            NetworkManager.sendToServer(new RunConfiguredKeyCommandPacket(slot));
        }
    }

    private static void execute(ServerPlayer player, int slot) {
        // The range 1 to 3 matches the three config fields; 0, negatives and 4 or above are
        // dropped silently and do not touch the cooldown.
        if (slot < 1 || slot > 3) {
            return;
        }

        long now = Util.getMillis();
        Long lastUse = LAST_USE.getOrDefault(player.getUUID(), 0L);
        // Example: a last run at 1000 ms and a press at 1200 gives 200 < 250, so the press is
        // ignored; at 1250 the difference is 250, and the press runs. A player with no entry
        // defaults to 0.
        if (now - lastUse < COOLDOWN_MS) {
            return;
        }

        STGeneralConfig config = ConfigRegistry.getConfig(STGeneralConfig.class);
        if (config == null) {
            return;
        }

        String configured = switch (slot) {
            case 1 -> config.keyOneCommand;
            case 2 -> config.keyTwoCommand;
            case 3 -> config.keyThreeCommand;
            // This branch cannot be reached after the range check above; it only makes the switch
            // exhaustive.
            default -> "";
        };
        if (configured == null || configured.isBlank()) {
            return;
        }

        // "c:" runs the command as the console, "p:" as the player
        String value = configured.strip();
        boolean asConsole;
        // With ignoreCase set to true, "C:" and "P:" are accepted as well; any other start is
        // logged as a warning and skipped.
        if (value.regionMatches(true, 0, "c:", 0, 2)) {
            asConsole = true;
        } else if (value.regionMatches(true, 0, "p:", 0, 2)) {
            asConsole = false;
        } else {
            Stextras.LOGGER.warn("Configured key command {} must start with c: or p:", slot);
            return;
        }

        // Example: " p: //spawn " strips to "p: //spawn"; dropping the prefix and stripping gives
        // "//spawn", and the loop leaves "spawn".
        String command = value.substring(2).strip();
        while (command.startsWith("/")) {
            command = command.substring(1).stripLeading();
        }
        if (command.isBlank()) {
            return;
        }

        // Placeholders are filled after the prefix and slashes are removed; {p} becomes the
        // profile name and {uuid} the dashed UUID string.
        String resolved = command
            .replace("{p}", player.getGameProfile().getName())
            .replace("{uuid}", player.getUUID().toString());

        // The console source takes the player's level, position and rotation with owner permission
        // level and suppressed output; the player source keeps the player's own permissions.
        CommandSourceStack source = asConsole
            ? player.server.createCommandSourceStack()
                .withLevel(player.serverLevel())
                .withPosition(player.position())
                .withRotation(player.getRotationVector())
                .withPermission(Commands.LEVEL_OWNERS)
                .withSuppressedOutput()
            : player.createCommandSourceStack();

        // The cooldown is stamped only after every check has passed and just before running, so
        // rejected presses start no cooldown, while a command that then fails still counts.
        LAST_USE.put(player.getUUID(), now);
        player.server.getCommands().performPrefixedCommand(source, resolved);
    }
}
