// Stand-in for the mod's host program (stubs/): host actions for blocks and the block outlines the client draws (Keen Nose).
package host;

import static host.ExampleHost.ACTIONS;

import java.util.Locale;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

final class KeenNoseActions {
    private KeenNoseActions() {
    }

    static void register() {
        // block <x> <y> <z> <blockId>: places the block in the player's level (minecraft:air clears it)
        ACTIONS.put("block", (h, a) -> {
            BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
            h.player.level().setBlock(pos, ResourceLocation.parse(a[4]));
            Host.print("host", "block at " + a[1] + " " + a[2] + " " + a[3] + " is " + h.player.level().getBlock(pos));
        });
        // outlines: the block outlines the client drew in the last frame, with their block and colour
        ACTIONS.put("outlines", (h, a) -> {
            if (h.client.levelRenderer.outlines().isEmpty()) Host.print("host", "no outlines");
            for (LevelRenderer.Outline o : h.client.levelRenderer.outlines()) {
                BlockPos pos = BlockPos.containing(o.box().minX, o.box().minY, o.box().minZ);
                Host.print("host", String.format(Locale.ROOT, "outline %d %d %d %s #%06X alpha %d", pos.getX(), pos.getY(), pos.getZ(),
                        h.client.level.getBlock(pos), o.color() & 0xFFFFFF, o.color() >>> 24));
            }
        });
    }
}
