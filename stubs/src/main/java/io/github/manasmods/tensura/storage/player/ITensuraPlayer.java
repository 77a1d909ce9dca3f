// Stand-in for Tensura (stubs/): player-only Tensura data (how often the character was reset).
package io.github.manasmods.tensura.storage.player;

public interface ITensuraPlayer {
    int getResetCounter();

    void setResetCounter(int resetCounter);

    void markDirty();
}
