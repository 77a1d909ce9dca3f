// Stand-in for the mod's host program (stubs/): starts the mod, an integrated server and one player's client half,
// then reads lines from standard input: '/...' is a command the player types, anything else is a host action.
package host;

import com.mojang.authlib.GameProfile;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.hooks.EventBusesHooks;
import io.github.manasmods.tensura.Tensura;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.dorlanor.stextras.Stextras;
import org.dorlanor.stextras.client.StextrasClient;

public final class ExampleHost {
    /** A host action: one line of input, split at spaces; args[0] is the action's name. */
    public interface Action {
        void run(ExampleHost host, String[] args) throws Exception;
    }

    /** Host actions by name. Each part of the mod adds its own in {@link HostActions}. */
    public static final Map<String, Action> ACTIONS = new LinkedHashMap<>();
    private static boolean modStarted;

    public final GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    public final Minecraft client;
    public MinecraftServer server;
    public ServerPlayer player;
    private boolean stopped;

    private ExampleHost(Path runDir) {
        Host.setRunDir(runDir);
        startMod();
        client = Minecraft.getInstance();
        client.getConnection().setSender(this::fromClient);
        startServer();
    }

    /** Starts the mod once per process (as its loader would), then a server in the run folder with the player on it. */
    public static ExampleHost start(Path runDir) {
        return new ExampleHost(runDir);
    }

    private static void startMod() {
        if (modStarted) return;
        modStarted = true;
        Host.print("host", "loading mod " + Stextras.MOD_ID);
        // Weaves every mixin target now, so that a stand-in that does not fit its mixin stops the start.
        if (host.agent.MixinAgent.audit() > 0) throw new IllegalStateException("mixins failed to apply");
        Tensura.init();
        Stextras.init();
        StextrasClient.init();
        EventBusesHooks.getModEventBus(Stextras.MOD_ID).ifPresent(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        ServerCommonPacketListenerImpl.PACKET_SINKS.add((p, packet) -> {
            if (packet instanceof ClientboundCustomPayloadPacket c && !ProxyStandIn.take(p, c.payload())) NetworkManager.sendToPlayer(p, c.payload());
        });
        // The connected player's own game packets (mob effects, attributes) reach its client half.
        ServerCommonPacketListenerImpl.PACKET_SINKS.add((p, packet) -> {
            Minecraft mc = Minecraft.getInstance();
            ServerPlayer connected = NetworkManager.connectedPlayer();
            if (connected == null || !connected.getUUID().equals(p.getUUID()) || mc.player == null) return;
            if (packet instanceof ClientboundUpdateMobEffectPacket u) u.handle(mc.getConnection());
            if (packet instanceof ClientboundRemoveMobEffectPacket r) r.handle(mc.getConnection());
            if (packet instanceof ClientboundUpdateAttributesPacket u) u.handle(mc.getConnection());
        });
        HostActions.register();
        Host.print("host", "mod " + Stextras.MOD_ID + " initialised");
    }

    private void startServer() {
        server = new MinecraftServer(Host.runDir());
        server.startServer();
        Host.print("host", "server started in " + Host.runDir());
        join();
    }

    /** Connects the player: client half first, so the syncs sent at join arrive. */
    public void join() {
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client, client.level, profile);
        player = new ServerPlayer(server, server.overworld(), profile);
        NetworkManager.connect(player);
        server.getPlayerList().placeNewPlayer(player);
        Host.print("host", profile.getName() + " joined the game");
    }

    public void leave() {
        server.getPlayerList().remove(player);
        NetworkManager.connect(null);
        client.player = null;
        Host.print("host", profile.getName() + " left the game");
    }

    /** Stops the server and starts it again in the same run folder (its saved data is read back). */
    public void restart() {
        server.stopServer();
        NetworkManager.connect(null);
        startServer();
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        server.stopServer();
        Host.print("host", "server stopped");
    }

    /** One game tick of the server, then of the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            client.tick();
        }
        ServerPlayer current = server.getPlayerList().getPlayer(profile.getId());
        if (current != null) player = current;
    }

    /** What the client sends: a command with its '/', or a chat line. */
    private void fromClient(String text) {
        if (text.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
        } else {
            server.getPlayerList().broadcastSystemMessage(net.minecraft.network.chat.Component.literal("<" + profile.getName() + "> " + text), false);
        }
    }

    /** One line of input, then one game tick. */
    public void line(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        if (line.startsWith("/")) {
            client.player.connection.sendCommand(line.substring(1));
        } else {
            String[] args = line.split("\\s+");
            Action action = ACTIONS.get(args[0]);
            if (action == null) {
                Host.print("host", "unknown action '" + args[0] + "'; try: help");
                return;
            }
            try {
                action.run(this, args);
            } catch (Exception e) {
                Host.print("host", "action failed: " + e);
            }
        }
        if (!stopped) tick(1);
    }

    public boolean stopped() {
        return stopped;
    }

    public static void main(String[] argv) throws Exception {
        Path runDir = Path.of(argv.length > 0 ? argv[0] : "run").toAbsolutePath();
        ExampleHost host = start(runDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped() && (line = in.readLine()) != null) {
            host.line(line);
        }
        host.stop();
    }

    static String rest(String[] args, int from) {
        return String.join(" ", Arrays.copyOfRange(args, from, args.length));
    }
}
