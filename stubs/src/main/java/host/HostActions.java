// Stand-in for the mod's host program (stubs/): the host actions the example accepts, one host call each.
package host;

import static host.ExampleHost.ACTIONS;

final class HostActions {
    private HostActions() {
    }

    static void register() {
        ACTIONS.put("help", (h, a) -> Host.print("host", "actions: " + String.join(", ", ACTIONS.keySet())));
        ACTIONS.put("tick", (h, a) -> h.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1));
        ACTIONS.put("op", (h, a) -> {
            int level = a.length > 1 ? Integer.parseInt(a[1]) : 4;
            h.server.getPlayerList().op(h.profile, level);
            Host.print("host", h.profile.getName() + " has permission level " + level);
        });
        ACTIONS.put("relog", (h, a) -> {
            h.leave();
            h.join();
        });
        ACTIONS.put("respawn", (h, a) -> {
            // The client half gets a new LocalPlayer (with no synced data) for the respawned player.
            h.client.player = new net.minecraft.client.player.LocalPlayer(h.client, h.client.level, h.profile);
            h.player = h.server.getPlayerList().respawn(h.player, false);
            Host.print("host", h.profile.getName() + " respawned");
        });
        ACTIONS.put("restart", (h, a) -> h.restart());
        ACTIONS.put("stop", (h, a) -> h.stop());
        SkillActions.register();
        PlayerDataActions.register();
        ClientActions.register();
        QuestActions.register();
        PrestigeActions.register();
        ElementalActions.register();
        CommandActions.register();
        NetworkActions.register();
        KeenNoseActions.register();
    }
}
