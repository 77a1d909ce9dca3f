// Stand-in for Minecraft (stubs/): who runs a command, where, with what permission; output goes to host.Host.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import host.Host;
import java.util.Collection;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(Component.literal("Only a player can run this command"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withSource(CommandSource s) {
        return new CommandSourceStack(s, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withPosition(Vec3 pos) {
        return new CommandSourceStack(source, pos, rotation, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withRotation(Vec2 rot) {
        return new CommandSourceStack(source, worldPosition, rot, level, permissionLevel, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true);
    }

    public CommandSourceStack withPermission(int perm) {
        return new CommandSourceStack(source, worldPosition, rotation, level, perm, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withLevel(ServerLevel l) {
        return new CommandSourceStack(source, worldPosition, rotation, l, permissionLevel, textName, displayName, server, entity, silent);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // Goes to Host.print, not to the source, and allowLogging is ignored; Minecraft sends it
        // to the source and, when allowed, to operators.
        if (!silent && source.acceptsSuccess()) Host.print("command", message.get().getString());
    }

    public void sendFailure(Component message) {
        // Also printed through Host rather than sent to the source as a red message, as Minecraft
        // does.
        if (!silent && source.acceptsFailure()) Host.print("error", message.getString());
    }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }

    public Collection<String> getOnlinePlayerNames() {
        return server.getPlayerList().getPlayers().stream().map(p -> p.getGameProfile().getName()).toList();
    }
}
