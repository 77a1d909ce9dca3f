// Stand-in for NeoForge (stubs/): posted on NeoForge.EVENT_BUS while the client level renders a frame, for drawing in the level.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.LevelRenderer;
import net.neoforged.bus.api.Event;

public class RenderLevelStageEvent extends Event {
    private final LevelRenderer levelRenderer;

    public RenderLevelStageEvent(LevelRenderer levelRenderer) {
        this.levelRenderer = levelRenderer;
    }

    public LevelRenderer getLevelRenderer() {
        return levelRenderer;
    }
}
