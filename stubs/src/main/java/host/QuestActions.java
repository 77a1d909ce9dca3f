// Stand-in for the mod's host program (stubs/): host actions for quests: spawn and kill entities, list quests, move the saved day.
package host;

import static host.ExampleHost.ACTIONS;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.dorlanor.stextras.quest.definition.QuestCategory;
import org.dorlanor.stextras.quest.definition.QuestDefinition;
import org.dorlanor.stextras.quest.registry.QuestRegistry;
import org.dorlanor.stextras.quest.schedule.QuestScheduleSavedData;
import org.dorlanor.stextras.storage.STExtarsStorage;
import org.dorlanor.stextras.storage.quest.ISTExtrasQuests;
import org.dorlanor.stextras.storage.quest.STExtrasQuestStorage;

final class QuestActions {
    private QuestActions() {
    }

    static void register() {
        // spawn <entityId> [count] [distance]: new entities of that type beside the player (distance 1 along x, one block apart along z).
        ACTIONS.put("spawn", (h, a) -> {
            ResourceLocation id = ResourceLocation.parse(a[1]);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
            double distance = a.length > 3 ? Double.parseDouble(a[3]) : 1;
            for (int i = 0; i < count; i++) {
                Entity e = type == null ? null : type.create(h.player.level());
                if (e == null) {
                    Host.print("host", "no entity type " + id);
                    return;
                }
                e.setPos(h.player.getX() + distance, h.player.getY(), h.player.getZ() + i);
                h.player.level().addFreshEntity(e);
                Host.print("host", "spawned " + id + " #" + e.getId());
            }
        });
        // kill <entityId|all>: the player kills every living entity of that type (or all but players) in its level.
        ACTIONS.put("kill", (h, a) -> {
            ServerLevel level = h.player.serverLevel();
            int n = 0;
            for (Entity e : level.getAllEntities()) {
                if (!(e instanceof LivingEntity living) || e instanceof Player || !living.isAlive()) continue;
                if (!a[1].equals("all") && !ResourceLocation.parse(a[1]).equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))) continue;
                living.hurt(level.damageSources().playerAttack(h.player), Float.MAX_VALUE);
                if (!living.isAlive()) n++;
            }
            Host.print("host", h.profile.getName() + " killed " + n);
        });
        // quests: the player's essence, experience and items, then its active quests with progress, as the server holds them and as the client half holds them.
        ACTIONS.put("quests", (h, a) -> {
            StringBuilder items = new StringBuilder();
            for (ItemStack stack : h.player.getInventory().items) {
                if (!stack.isEmpty()) items.append(items.isEmpty() ? "" : ", ").append(stack.getCount()).append(' ').append(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
            Host.print("quests", "server essence " + STExtarsStorage.Player.getReincarnationEssence(h.player)
                    + ", experience " + h.player.totalExperience + ", items [" + items + "]");
            print("server", ((ISTExtrasQuests) h.player).stextras$getQuests(), false);
            print("client", STExtarsStorage.Client.quests(), true);
        });
        // questday <days>: moves the saved day of the schedule and of the player's last applied quests by days (e.g. -1),
        // as if the world had been saved that many days earlier; the schedule check (every 600 ticks, or at join) rolls the new day.
        ACTIONS.put("questday", (h, a) -> {
            int days = Integer.parseInt(a[1]);
            QuestScheduleSavedData data = QuestScheduleSavedData.get(h.server);
            data.schedule().dailyCode += days;
            data.schedule().weeklyCode = Math.floorDiv(data.schedule().dailyCode, 7);
            data.setDirty();
            STExtrasQuestStorage s = ((ISTExtrasQuests) h.player).stextras$getQuests();
            s.setLastApplied(s.getLastDailyApplied() + days, Math.floorDiv(s.getLastDailyApplied() + days, 7),
                    s.getLastDailyNonce(), s.getLastWeeklyNonce());
            Host.print("host", "saved quest day is now " + data.schedule().dailyCode);
        });
    }

    private static void print(String side, STExtrasQuestStorage s, boolean client) {
        if (s == null) {
            Host.print("quests", side + ": no quest storage");
            return;
        }
        for (QuestCategory c : QuestCategory.values()) {
            for (ResourceLocation id : s.active(c)) {
                QuestDefinition q = client ? QuestRegistry.INSTANCE.byIdClient(id) : QuestRegistry.INSTANCE.byId(id);
                String def = q == null ? "(no definition)" : q.name + " " + s.getProgress(id) + "/" + q.amount;
                Host.print("quests", side + " " + c + " " + id + " " + def);
            }
            for (ResourceLocation id : s.completed(c)) Host.print("quests", side + " " + c + " " + id + " completed");
        }
    }
}
