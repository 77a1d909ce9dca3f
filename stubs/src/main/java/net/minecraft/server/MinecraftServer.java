// Stand-in for Minecraft (stubs/): the integrated server: levels, players, commands, data, ticks; the host drives it.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.registry.ReloadListenerRegistry;
import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {
    private final Path runDir;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.BUILT_IN;
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ResourceManager resourceManager = new MultiPackResourceManager(PackType.SERVER_DATA);
    private Commands commands;
    private Thread serverThread;
    private int tickCount;
    private long seed;
    private boolean dedicated;

    public MinecraftServer(Path runDir) {
        Bootstrap.bootStrap();
        this.runDir = runDir;
        this.worldDir = runDir.resolve("world");
        this.serverThread = Thread.currentThread();
        loadLevelData();
        this.playerList = new PlayerList(this);
        createLevel(Level.OVERWORLD);
    }

    /** Creates and adds a level; its saved data lives in world/data (overworld) or world/dimensions/<ns>/<path>/data. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        Path dataDir = key == Level.OVERWORLD ? worldDir.resolve("data")
                : worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath()).resolve("data");
        ServerLevel level = new ServerLevel(this, key, new DimensionDataStorage(dataDir, registryAccess));
        levels.put(key, level);
        return level;
    }

    private void loadLevelData() {
        Path file = worldDir.resolve("level.dat");
        seed = new java.util.Random().nextLong();
        if (!Files.exists(file)) return;
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data");
            seed = data.getLong("Seed");
            tickCount = data.getInt("Time");
            gameRules.loadFromTag(data.getCompound("GameRules"));
        } catch (IOException e) {
            System.err.println("level.dat could not be read: " + e);
        }
    }

    private void saveLevelData() {
        CompoundTag data = new CompoundTag();
        data.putLong("Seed", seed);
        data.putInt("Time", tickCount);
        data.put("GameRules", gameRules.createTag());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            System.err.println("level.dat could not be written: " + e);
        }
    }

    /**
     * Builds the command tree (fires CommandRegistrationEvent), loads data through the SERVER_DATA reload listeners
     * (ReloadListenerRegistry), then fires SERVER_STARTING and SERVER_STARTED.
     */
    public void startServer() {
        serverThread = Thread.currentThread();
        commands = new Commands(Commands.CommandSelection.INTEGRATED, CommandBuildContext.simple(registryAccess));
        reloadResources(ReloadListenerRegistry.listeners(PackType.SERVER_DATA));
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(this);
        LifecycleEvent.SERVER_STARTED.invoker().stateChanged(this);
    }

    /** Runs data reload listeners (e.g. those registered for SERVER_DATA) on this thread against the class path's data/. */
    public void reloadResources(Collection<? extends PreparableReloadListener> listeners) {
        // This stub takes the listeners themselves and runs them at once on the calling thread,
        // unlike Minecraft, whose reloadResources takes the selected pack ids and returns a future
        // of an asynchronous reload.
        for (PreparableReloadListener l : listeners) PreparableReloadListener.reloadNow(l, resourceManager);
    }

    /** One tick: queued tasks, SERVER_PRE, every level (its entities and players), SERVER_POST. */
    public void tickServer() {
        // This stub drains the task queue before and after each tick, unlike Minecraft, which runs
        // queued tasks from its main loop between ticks rather than inside tickServer.
        runAllTasks();
        tickCount++;
        TickEvent.SERVER_PRE.invoker().tick(this);
        for (ServerLevel level : levels.values()) level.tick(() -> true);
        TickEvent.SERVER_POST.invoker().tick(this);
        runAllTasks();
    }

    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** Fires SERVER_STOPPING, saves and removes the players, saves the world data, fires SERVER_STOPPED. */
    public void stopServer() {
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(this);
        runAllTasks();
        playerList.saveAll();
        playerList.removeAll();
        saveAllChunks(false, true, false);
        LifecycleEvent.SERVER_STOPPED.invoker().stateChanged(this);
    }

    /**
     * This stub writes only each level's saved data and level.dat, ignores all three flags and
     * always returns true, unlike Minecraft, which also saves every level's chunks.
     */
    public boolean saveAllChunks(boolean suppressLog, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
        saveLevelData();
        return true;
    }

    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    public void tell(Runnable task) {
        tasks.add(task);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        // The position here is always the origin, unlike Minecraft, which places the server's
        // source at the overworld's shared spawn position.
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, level, 4, "Server", Component.literal("Server"), this, null);
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public long getWorldSeed() {
        return seed;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public Path getWorldPath() {
        return worldDir;
    }

    public int getOperatorUserPermissionLevel() {
        return 4;
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.opLevel(profile);
    }

    public boolean isDedicatedServer() {
        return dedicated;
    }

    /** The example host runs an integrated server unless it starts one as dedicated (before the player joins). */
    public void setDedicatedServer(boolean dedicated) {
        this.dedicated = dedicated;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    @Override
    public void sendSystemMessage(Component message) {
        Host.print("server", message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return false;
    }
}
