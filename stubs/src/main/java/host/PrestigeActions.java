// Stand-in for the mod's host program (stubs/): host actions for prestige (give/use items, status) and the skill lock.
package host;

import static host.ExampleHost.ACTIONS;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.dorlanor.stextras.net.C2S.OpenSkillLockScreenPacket;
import org.dorlanor.stextras.net.C2S.SkillLockPacket;
import org.dorlanor.stextras.net.C2S.SkillUnlockPacket;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.player.client.ClientSTExtrasPlayerStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.utils.PrestigeUtils;

final class PrestigeActions {
    private PrestigeActions() {
    }

    static void register() {
        // give <item> [count]: puts the items in the player's inventory.
        ACTIONS.put("give", (h, a) -> {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
            if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
            int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
            h.player.getInventory().placeItemBackInInventory(new ItemStack(item, count));
            Host.print("host", "gave " + count + " " + a[1]);
        });
        // use [item] [ticks]: selects the hotbar slot holding the item, uses it, holds it for the ticks (20), releases it.
        ACTIONS.put("use", (h, a) -> {
            ServerPlayer p = h.player;
            Inventory inv = p.getInventory();
            if (a.length > 1 && !a[1].matches("\\d+")) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
                // When several hotbar slots hold the item, the last one is selected; if none holds
                // it, the selected slot stays as it was, and a first argument made only of digits
                // is read as the tick count instead.
                for (int slot = 0; slot < 9; slot++) {
                    if (inv.getItem(slot).is(item)) inv.selected = slot;
                }
            }
            String ticks = a[a.length - 1];
            ItemStack stack = p.getMainHandItem();
            if (stack.isEmpty()) {
                Host.print("host", "nothing in hand");
                return;
            }
            Host.print("host", "using " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
            p.gameMode.useItem(p, p.level(), stack, InteractionHand.MAIN_HAND);
            if (p.isUsingItem()) {
                // In the game an item stays in use until the player lets go of the button; here
                // the use lasts the given ticks (20 when the last argument is not a number) and is
                // then released.
                h.tick(ticks.matches("\\d+") ? Integer.parseInt(ticks) : 20);
                h.player.releaseUsingItem();
            }
        });
        // prestige: the prestige requirements and values as the server sees them.
        ACTIONS.put("prestige", (h, a) -> {
            ServerPlayer p = h.player;
            int resets = TensuraStorages.getPlayerDataFrom(p).getResetCounter();
            var race = RaceAPI.getRaceFrom(p).getRace();
            Host.print("host", "race " + race.map(r -> r.getRaceId() + (r.getNextEvolutions(p).isEmpty() ? " (max)" : "")).orElse("none")
                    + ", awakened " + (TensuraStorages.getExistenceFrom(p).isTrueHero() || TensuraStorages.getExistenceFrom(p).isTrueDemonLord())
                    + ", essence " + STExtarsStorage.Player.getReincarnationEssence(p) + "/" + PrestigeUtils.getReincarnationEssenceCost(resets)
                    + ", boss kills " + PrestigeUtils.getBossKillCount(p) + "/" + PrestigeUtils.requiredBossKills(resets)
                    + ", open required quests " + STExtarsStorage.Quests.active(p, QuestCategory.REQUIRED)
                    + ", can prestige " + PrestigeUtils.canPrestige(p));
            Host.print("host", "resets " + resets + ", soul grade " + STExtarsStorage.Player.getSoulGrade(p)
                    + ", race prestige quests " + STExtarsStorage.Quests.active(p, QuestCategory.RACE_PRESTIGE)
                    + ", completed races " + ((ISTExtrasQuests) p).stextras$getQuests().getCompletedRaces());
        });
        // lockskill/unlockskill <skill>: the client sends the skill lock/unlock packet.
        ACTIONS.put("lockskill", (h, a) -> SkillLockPacket.sendToServer(ResourceLocation.parse(a[1])));
        ACTIONS.put("unlockskill", (h, a) -> SkillUnlockPacket.sendToServer(ResourceLocation.parse(a[1])));
        // lockscreen: what the skill lock screen shows; it asks the server for the storage, then prints the client's lists.
        ACTIONS.put("lockscreen", (h, a) -> {
            OpenSkillLockScreenPacket.sendToServer();
            ClientSTExtrasPlayerStorage c = (ClientSTExtrasPlayerStorage) h.client.player;
            Host.print("host", "locked skills " + c.getLockedSkills() + ", admin-locked " + c.getAdminLockedSkills());
        });
    }
}
