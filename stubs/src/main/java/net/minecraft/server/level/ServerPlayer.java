// Stand-in for Minecraft (stubs/): the server's player: connection, game mode, stats, chat/action-bar output through host.Host, save data and tick
// (which sends the client the attributes changed since the last send).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundRemoveMobEffectPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private ServerStatsCounter stats;
    private ClientInformation clientInformation;
    private boolean disconnected;
    private int containerCounter;
    @Nullable
    public AbstractContainerMenu containerMenu;
    private final Map<Attribute, String> sentAttributes = new HashMap<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
        this.stats = new ServerStatsCounter(server,
                server.getWorldPath().resolve("stats").resolve(profile.getId() + ".json").toFile());
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public ClientInformation clientInformation() { return clientInformation; }

    // Ticking and saving (the mod's mixin hooks these three methods).
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        // This stub compares a text of each attribute's base value and modifiers with the last
        // text sent, unlike Minecraft, which sends attributes marked dirty from its entity
        // tracker.
        List<AttributeInstance> changed = new ArrayList<>();
        for (AttributeInstance instance : getAttributeInstances()) {
            String state = instance.getBaseValue() + " " + instance.getModifiers();
            if (!state.equals(sentAttributes.put(instance.getAttribute().value(), state))) changed.add(instance.copy());
        }
        if (!changed.isEmpty() && connection != null) connection.send(new ClientboundUpdateAttributesPacket(getId(), changed));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("playerGameType", gameMode.getGameModeForPlayer().getName());
        stats.save();
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) {
            setGameMode(GameType.byName(tag.getString("playerGameType")));
        }
    }

    /** Copies what survives a respawn from the old player object (all of it when keepEverything, e.g. coming back from the End). */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything || server.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            getInventory().replaceWith(that.getInventory());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        if (keepEverything) {
            setHealth(that.getHealth());
            that.getActiveEffects().forEach(e -> addEffect(new net.minecraft.world.effect.MobEffectInstance(e)));
        }
        setGameMode(that.gameMode.getGameModeForPlayer());
        that.getAttributeInstances().forEach(a -> getAttribute(a.getAttribute()).setBaseValue(a.getBaseValue()));
        getTags().addAll(that.getTags());
        this.stats = that.stats;
    }

    // Effects: each change is sent to the player's client.
    @Override
    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (connection != null) connection.send(new ClientboundUpdateMobEffectPacket(getId(), new MobEffectInstance(instance)));
    }

    @Override
    protected void onEffectUpdated(MobEffectInstance instance, boolean forced, @Nullable Entity source) {
        onEffectAdded(instance, source);
    }

    @Override
    protected void onEffectRemoved(MobEffectInstance instance) {
        if (connection != null) connection.send(new ClientboundRemoveMobEffectPacket(getId(), instance.getEffect()));
    }

    // Game mode.
    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    // Output to the player.
    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * This stub prints straight to the host's output, unlike Minecraft, which sends a system chat
     * packet on the connection, so messages appear even while connection is null.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        // A player without the host's client half (a second player) is named, so its messages are told apart.
        ServerPlayer client = NetworkManager.connectedPlayer();
        String to = client == null || client.getUUID().equals(getUUID()) ? "" : "(to " + getGameProfile().getName() + ") ";
        Host.print(overlay ? "actionbar" : "chat", to + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    // Stats.
    public ServerStatsCounter getStats() { return stats; }

    @Override
    public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }

    @Override
    public void resetStat(Stat<?> stat) { stats.setValue(this, stat, 0); }

    // Death: the death message goes to chat.
    @Override
    public void die(DamageSource source) {
        // This stub prints the death message once to the host's chat, unlike Minecraft, which
        // broadcasts it to players and sends a death screen packet.
        boolean wasDead = dead;
        super.die(source);
        if (dead && !wasDead && server.getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            Host.print("chat", source.getLocalizedDeathMessage(this).getString());
        }
    }

    // Menus.
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        // This stub only sets containerMenu, unlike Minecraft, which also sends an open-screen
        // packet and initialises the menu.
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != null) {
            // This stub leaves containerMenu null, unlike Minecraft, which sends a close packet
            // and resets it to the player's inventory menu.
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    // Moving between levels (fires Architectury's CHANGE_DIMENSION).
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (from != target) {
            ResourceKey<Level> oldKey = from.dimension();
            from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            sentAttributes.clear(); // the client's player in the new level has none yet
            moveTo(x, y, z, yRot, xRot);
            target.addNewPlayer(this);
            PlayerEvent.CHANGE_DIMENSION.invoker().change(this, oldKey, target.dimension());
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
    }

    // Connection.
    public boolean hasDisconnected() { return disconnected; }

    public void disconnect() {
        disconnected = true;
        closeContainer();
    }
}
