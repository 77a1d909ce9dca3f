package org.dorlanor.stextras.net.proxy;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Per-player refresh work keyed by object identity, so a cloned player object is an entry separate
 * from the one it replaces.
 */
final class QuestRefreshQueue<T> {
    /** Work drained for a player: whether to resync and whether to reconcile. */
    record Update(boolean sync, boolean reconcile) {
    }

    // true means a client sync is still owed; false means the sync was
    // done and only reconciliation remains.
    private final Map<T, Boolean> pending = new IdentityHashMap<>();

    /**
     * Re-queuing a player who only awaited reconciliation makes the sync owed again.
     */
    void queue(T player) {
        pending.put(player, Boolean.TRUE);
    }

    /**
     * Drains the work queued for one player.
     * @param reconcile whether the schedule is currently ready, so
     *   reconciliation can run and the entry can be removed.
     * @return the work to run, or null if there is nothing to do yet.
     */
    Update poll(T player, boolean reconcile) {
        Boolean original = pending.get(player);
        // For example, with the entry TRUE, poll(p, false) returns (true, false) and leaves FALSE.
        // A second poll(p, false) returns null. poll(p, true) returns (false, true) and removes
        // the entry.
        if (original == null || (!reconcile && !original)) {
            return null;
        }
        Update update = new Update(original, reconcile);
        if (reconcile) {
            pending.remove(player);
        } else {
            pending.put(player, false);
        }
        return update;
    }

    boolean contains(T player) {
        return pending.containsKey(player);
    }

    int size() {
        return pending.size();
    }

    void remove(T player) {
        pending.remove(player);
    }

    void clear() {
        pending.clear();
    }

    /** Drops entries for players who are no longer online. */
    void retain(Collection<T> onlinePlayers) {
        // called every tick, cheaply bail if no entries to fix
        if (pending.isEmpty()) {
            return;
        }
        // An identity set, so membership matches the map's identity keys rather than equals().
        Set<T> online = Collections.newSetFromMap(new IdentityHashMap<>());
        online.addAll(onlinePlayers);
        pending.keySet().retainAll(online);
    }

    /**
     * The clone always owes a sync, even if the original had no entry.
     */
    void replace(T original, T clone) {
        pending.remove(original);
        queue(clone);
    }
}
