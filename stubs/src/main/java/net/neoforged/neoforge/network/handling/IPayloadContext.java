// Stand-in for NeoForge networking (stubs/): what a payload handler gets besides the payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving side's player: the server player for client-to-server, the local player for server-to-client. */
    Player player();

    /** Runs the task on the main thread; in the in-process host that is right away. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
