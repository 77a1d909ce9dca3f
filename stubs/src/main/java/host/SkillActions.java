// Stand-in for the mod's host program (stubs/): host actions for spirits, skills, energy and the entities near the player.
package host;

import static host.ExampleHost.ACTIONS;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.magic.Element;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.storage.spirit.SpiritLevel;
import io.github.manasmods.tensura.util.EnergyHelper;
import java.util.Locale;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class SkillActions {
    private SkillActions() {
    }

    static void register() {
        // spirit <element> <level id 0-4>
        ACTIONS.put("spirit", (h, a) -> {
            Element element = Element.valueOf(a[1].toUpperCase(Locale.ROOT));
            SpiritLevel level = SpiritLevel.byId(Integer.parseInt(a[2]));
            boolean set = TensuraStorages.getSpiritFrom(h.player).setSpiritLevel(element, level);
            Host.print("host", set ? element + " spirit level is " + level : element + " spirit change was cancelled");
        });
        // wait <ms>: real time passes (for work the mod delays by the clock), then the line's tick runs what is due
        ACTIONS.put("wait", (h, a) -> Thread.sleep(Long.parseLong(a[1])));
        ACTIONS.put("skill", SkillActions::skill);
        // energy [magicule] [aura]: prints, or sets, the player's magicule and aura (max raised to fit)
        ACTIONS.put("energy", (h, a) -> {
            IExistence existence = TensuraStorages.getExistenceFrom(h.player);
            if (a.length > 1) setEnergy(h.player, existence, Double.parseDouble(a[1]), a.length > 2 ? Double.parseDouble(a[2]) : existence.getAura());
            Host.print("host", "magicule " + existence.getMagicule() + ", aura " + existence.getAura()
                    + ", max magicule " + h.player.getAttributeValue(TensuraAttributes.MAX_MAGICULE)
                    + ", max aura " + h.player.getAttributeValue(TensuraAttributes.MAX_AURA));
        });
        // ep <amount>: the player gains max EP (half max magicule, half max aura) as Tensura grants it; acquirable skills follow
        ACTIONS.put("ep", (h, a) -> {
            EnergyHelper.increaseMaxEP(h.player, Double.parseDouble(a[1]));
            Host.print("host", "EP " + EnergyHelper.getEP(h.player));
        });
        // effect <id> [seconds] [amplifier] | effect clear: gives the player a mob effect, or removes all of them
        ACTIONS.put("effect", (h, a) -> {
            if (a[1].equals("clear")) {
                h.player.removeAllEffects();
                Host.print("host", "effects cleared");
                return;
            }
            MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(a[1]));
            if (effect == null) throw new IllegalArgumentException("unknown effect " + a[1]);
            int seconds = a.length > 2 ? Integer.parseInt(a[2]) : 30;
            h.player.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), seconds * 20, a.length > 3 ? Integer.parseInt(a[3]) : 0));
            Host.print("host", "gave " + a[1] + " for " + seconds + " s");
        });
        // entities: every entity in the player's level with its health and effects
        ACTIONS.put("entities", (h, a) -> {
            for (Entity entity : h.player.level().getAllEntities()) Host.print("host", describe(entity));
        });
    }

    private static void setEnergy(ServerPlayer player, IExistence existence, double magicule, double aura) {
        // Max base values are only raised, never lowered, so the magicule and aura set below
        // always fit under them.
        if (player.getAttributeBaseValue(TensuraAttributes.MAX_MAGICULE) < magicule) player.getAttribute(TensuraAttributes.MAX_MAGICULE).setBaseValue(magicule);
        if (player.getAttributeBaseValue(TensuraAttributes.MAX_AURA) < aura) player.getAttribute(TensuraAttributes.MAX_AURA).setBaseValue(aura);
        existence.setMagicule(magicule);
        existence.setAura(aura);
    }

    /**
     * skill list | learn <id> | acquire <id> (requirement and acquiring cost) | toggle <id> | press <id> [mode]
     * | hold <id> <ticks> [mode] (press, tick while held, release) | release
     */
    private static void skill(ExampleHost h, String[] a) {
        SkillStorage skills = SkillAPI.getSkillsFrom(h.player);
        String op = a.length > 1 ? a[1] : "list";
        if (op.equals("list")) {
            if (skills.getLearnedSkills().isEmpty()) Host.print("host", "no skills");
            for (ManasSkillInstance instance : skills.getLearnedSkills()) Host.print("host", describe(instance));
            return;
        }
        if (op.equals("release")) {
            Host.print("host", skills.releaseSkill() ? "released" : "nothing held");
            return;
        }
        ResourceLocation id = ResourceLocation.parse(a[2]);
        switch (op) {
            case "learn" -> Host.print("host", SkillHelper.learnSkill(h.player, registered(id).createDefaultInstance()) ? "learned " + id : "not learned " + id);
            case "acquire" -> Host.print("host", SkillHelper.acquireSkill(h.player, registered(id)) ? "acquired " + id : "not acquired " + id);
            case "toggle" -> Host.print("host", skills.toggleSkill(id) ? id + " toggled " + (skills.getSkill(id).orElseThrow().isToggled() ? "on" : "off") : "cannot toggle " + id);
            case "press" -> Host.print("host", skills.pressSkill(id, 0, a.length > 3 ? Integer.parseInt(a[3]) : 0) ? "pressed " + id : "not pressed " + id);
            case "hold" -> {
                int ticks = Integer.parseInt(a[3]);
                if (!skills.pressSkill(id, 0, a.length > 4 ? Integer.parseInt(a[4]) : 0)) {
                    Host.print("host", "not pressed " + id);
                    return;
                }
                int held = 0;
                // In the game a held skill is released when the key is let go; here that happens
                // after the given ticks, unless the skill stops being held on its own first, which
                // the message below reports.
                while (held < ticks && id.equals(skills.getHeldSkill())) {
                    h.tick(1);
                    held++;
                }
                boolean stillHeld = id.equals(skills.getHeldSkill());
                if (stillHeld) skills.releaseSkill();
                Host.print("host", id + (stillHeld ? " held " + held + " ticks, released" : " hold ended by the skill after " + held + " ticks"));
            }
            default -> Host.print("host", "skill list|learn|acquire|toggle|press|hold|release");
        }
    }

    private static ManasSkill registered(ResourceLocation id) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(id);
        if (skill == null) throw new IllegalArgumentException("unknown skill " + id);
        return skill;
    }

    private static String describe(ManasSkillInstance instance) {
        return instance.getSkillId() + " mastery " + instance.getMastery() + "/" + instance.getMaxMastery()
                + (instance.isToggled() ? ", toggled" : "") + (instance.onCoolDown(0) ? ", cooldown " + instance.getCoolDown(0) + "s" : "");
    }

    private static String describe(Entity entity) {
        String text = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " #" + entity.getId()
                + String.format(Locale.ROOT, " at %.2f %.2f %.2f", entity.getX(), entity.getY(), entity.getZ());
        if (entity instanceof LivingEntity living) {
            text += String.format(Locale.ROOT, " health %.1f/%.1f", living.getHealth(), living.getMaxHealth())
                    + (living.isAlive() ? "" : " dead");
            if (!living.getActiveEffects().isEmpty()) {
                text += " effects " + living.getActiveEffects().stream()
                        .map(e -> BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value()) + " " + e.getAmplifier() + " " + e.getDuration() + "t")
                        .collect(Collectors.joining(", "));
            }
            if (entity.noPhysics) text += " phasing";
        } else if (entity.isRemoved()) {
            text += " removed";
        }
        return text;
    }
}
