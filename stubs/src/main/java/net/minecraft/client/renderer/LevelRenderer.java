// Stand-in for Minecraft's level renderer (stubs/): a frame of the client level posts NeoForge's RenderLevelStageEvent, and the line boxes drawn in it are recorded.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    /** A line box drawn in the last frame, with its ARGB colour. */
    public record Outline(AABB box, int color) {
    }

    private final List<Outline> outlines = new ArrayList<>();

    /** The line boxes of the last frame. */
    public List<Outline> outlines() {
        return outlines;
    }

    /** One frame: the last frame's drawing is cleared, then listeners of the render event draw. */
    public void renderLevel() {
        outlines.clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(this));
    }

    public void renderLineBox(AABB box, float red, float green, float blue, float alpha) {
        outlines.add(new Outline(box, channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue)));
    }

    private static int channel(float value) {
        return Math.round(Math.max(0F, Math.min(1F, value)) * 255F);
    }
}
