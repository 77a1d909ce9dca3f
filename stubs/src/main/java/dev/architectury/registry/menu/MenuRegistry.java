// Stand-in for Architectury (stubs/): opens a menu for a player, with extra data written for the client.
package dev.architectury.registry.menu;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public final class MenuRegistry {
    private MenuRegistry() {
    }

    /** The extra data is written (nothing on the in-process client reads it back); the menu opens as with openMenu. */
    public static void openExtendedMenu(ServerPlayer player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> bufWriter) {
        ByteBuf raw = Unpooled.buffer();
        bufWriter.accept(new RegistryFriendlyByteBuf(raw, player.server.registryAccess()));
        raw.release();
        player.openMenu(provider);
    }
}
