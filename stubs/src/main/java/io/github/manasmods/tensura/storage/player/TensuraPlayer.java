// Stand-in for Tensura (stubs/): plain field storage behind ITensuraPlayer.
package io.github.manasmods.tensura.storage.player;

public class TensuraPlayer implements ITensuraPlayer {
    private int resetCounter;
    private boolean dirty;

    public int getResetCounter() { return resetCounter; }

    public void setResetCounter(int resetCounter) { this.resetCounter = Math.max(0, resetCounter); markDirty(); }

    public void markDirty() { dirty = true; }

    public boolean isDirty() { return dirty; }
}
