// Stand-in for the mod's host program (stubs/): host actions for races, awakening, energy, skills, soul grade, entities and combat, haki, a second player and held items.
package host;

import com.mojang.authlib.GameProfile;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.damage.TensuraDamageTypes;
import io.github.manasmods.tensura.entity.magic.field.haki.HakiField;
import io.github.manasmods.tensura.entity.magic.field.haki.SacredHakiField;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.skill.Battlewills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import org.dorlanor.stextras.storage.STExtarsStorage;

import static host.ExampleHost.ACTIONS;

final class ElementalActions {
    private ElementalActions() {
    }

    static void register() {
        // race <id>: sets the player's race (not an evolution).
        ACTIONS.put("race", (h, a) -> {
            ManasRace race = RaceAPI.getRaceRegistry().get(ResourceLocation.parse(a[1]));
            if (race == null) throw new IllegalArgumentException("unknown race " + a[1]);
            RaceAPI.getRaceFrom(h.player).setRace(race, false);
        });
        // evolve <id>: evolves into one of the current race's next evolutions.
        ACTIONS.put("evolve", (h, a) -> {
            ManasRace race = RaceAPI.getRaceRegistry().get(ResourceLocation.parse(a[1]));
            if (race == null || !RaceAPI.getRaceFrom(h.player).evolveRace(race)) Host.print("host", "cannot evolve into " + a[1]);
        });
        // awaken [hero|demonlord]: makes the player a True Hero (default) or a True Demon Lord.
        ACTIONS.put("awaken", (h, a) -> {
            IExistence existence = TensuraStorages.getExistenceFrom(h.player);
            boolean lord = a.length > 1 && a[1].equalsIgnoreCase("demonlord");
            if (lord) existence.setTrueDemonLord(true); else existence.setTrueHero(true);
            Host.print("host", name(h.player) + " is now a " + (lord ? "True Demon Lord" : "True Hero"));
        });
        // soulgrade <n>: sets the player's Soul Grade (fires the mod's soul grade event).
        ACTIONS.put("soulgrade", (h, a) -> {
            STExtarsStorage.Player.setSoulGrade(h.player, Integer.parseInt(a[1]));
            Host.print("host", name(h.player) + ": soul grade " + STExtarsStorage.Player.getSoulGrade(h.player)
                    + " (level " + STExtarsStorage.Player.getSoulGradeLevel(h.player) + ")");
        });
        // master <skill>...: learns each skill if needed and raises its mastery to the maximum (fires ManasCore's skill mastered).
        ACTIONS.put("master", (h, a) -> {
            for (String id : Arrays.copyOfRange(a, 1, a.length)) {
                ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(id));
                if (skill == null) throw new IllegalArgumentException("unknown skill " + id);
                if (SkillAPI.getSkillsFrom(h.player).getSkill(skill).isEmpty()) SkillHelper.learnSkill(h.player, skill.createDefaultInstance());
                ManasSkillInstance instance = SkillAPI.getSkillsFrom(h.player).getSkill(skill).orElseThrow();
                if (!instance.isMastered(h.player)) {
                    instance.setMastery(instance.getMaxMastery() - 1);
                    instance.addMasteryPoint(h.player);
                }
                Host.print("host", name(h.player) + " has mastered " + id);
            }
        });
        // attack <target> [element] [amount]: the player hits the target (element: melee, fire, water, wind, earth, space, light, darkness, battlewill).
        ACTIONS.put("attack", (h, a) -> {
            LivingEntity target = target(h, a[1]);
            String element = a.length > 2 ? a[2] : "melee";
            float amount = a.length > 3 ? Float.parseFloat(a[3]) : 10.0F;
            float before = target.getHealth();
            // Clearing the hurt cooldown lets every attack land in full, unlike Minecraft, where a
            // hit during the cooldown after an earlier hit deals only the amount above that
            // earlier hit, or nothing.
            target.invulnerableTime = 0;
            boolean hurt = target.hurt(source(h.player, element), amount);
            Host.print("host", name(h.player) + " hit " + name(target) + " with " + element + " for " + amount + ": "
                    + (hurt ? "health " + before + " -> " + target.getHealth() + (target.isDeadOrDying() ? ", killed" : "") : "no damage"));
        });
        // entity <target>: prints the target's health, fire, air, motion, severance and effects.
        ACTIONS.put("entity", (h, a) -> {
            LivingEntity target = target(h, a[1]);
            String effects = target.getActiveEffects().stream()
                    .map(e -> BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value()) + " " + e.getDuration() + "t amp " + e.getAmplifier())
                    .collect(Collectors.joining(", "));
            Host.print("host", name(target) + ": health " + target.getHealth() + "/" + target.getMaxHealth()
                    + ", on fire " + target.isOnFire() + ", air " + target.getAirSupply()
                    + String.format(Locale.ROOT, ", motion (%.2f, %.2f, %.2f)", target.getDeltaMovement().x, target.getDeltaMovement().y, target.getDeltaMovement().z)
                    + ", severance " + TensuraStorages.getExistenceFrom(target).getSeverance() + ", effects [" + effects + "]");
        });
        // attribute <target> <tensura attribute> <value>: sets the base value of a Tensura attribute (e.g. magic_interference 0.5).
        ACTIONS.put("attribute", (h, a) -> {
            LivingEntity target = target(h, a[1]);
            @SuppressWarnings("unchecked")
            Holder<Attribute> attribute = (Holder<Attribute>) TensuraAttributes.class.getField(a[2].toUpperCase(Locale.ROOT)).get(null);
            target.getAttribute(attribute).setBaseValue(Double.parseDouble(a[3]));
            Host.print("host", name(target) + ": " + a[2] + " " + target.getAttributeValue(attribute));
        });
        // haki [sacred]: the player releases a haki field around itself (it pulses on the next ticks).
        ACTIONS.put("haki", (h, a) -> {
            boolean sacred = a.length > 1 && a[1].equals("sacred");
            HakiField field = sacred ? new SacredHakiField(h.player.level(), h.player) : new HakiField(h.player.level(), h.player);
            h.player.level().addFreshEntity(field);
            Host.print("host", name(h.player) + " released a " + (sacred ? "sacred " : "") + "haki field, radius " + field.getRadius());
        });
        // join <name>: a second player joins the same level, three blocks away (no client half).
        ACTIONS.put("join", (h, a) -> {
            // This UUID is made from the name's bytes alone, unlike Minecraft's offline players,
            // whose UUID is made from "OfflinePlayer:" followed by the name, so the same name
            // gives a different UUID here.
            ServerPlayer other = new ServerPlayer(h.server, h.server.overworld(),
                    new GameProfile(UUID.nameUUIDFromBytes(a[1].getBytes(StandardCharsets.UTF_8)), a[1]));
            other.setPos(h.player.getX() + 3.0, h.player.getY(), h.player.getZ());
            h.server.getPlayerList().placeNewPlayer(other);
            Host.print("host", a[1] + " joined the game");
        });
        // as <player> <action or /command>: runs one host action or command as another online player.
        ACTIONS.put("as", (h, a) -> {
            ServerPlayer other = h.server.getPlayerList().getPlayerByName(a[1]);
            if (other == null) throw new IllegalArgumentException("no player " + a[1]);
            String rest = ExampleHost.rest(a, 2);
            if (rest.startsWith("/")) {
                h.server.getCommands().performPrefixedCommand(other.createCommandSourceStack(), rest);
                return;
            }
            ServerPlayer self = h.player;
            h.player = other;
            try {
                String[] args = rest.split("\\s+");
                if (!ACTIONS.containsKey(args[0])) throw new IllegalArgumentException("unknown action " + args[0]);
                ACTIONS.get(args[0]).run(h, args);
            } finally {
                h.player = self;
            }
        });
    }

    private static DamageSource source(ServerPlayer attacker, String element) {
        ResourceKey<DamageType> type = switch (element) {
            case "melee" -> null;
            case "fire" -> TensuraDamageTypes.FIRE_ELEMENTAL;
            case "water" -> TensuraDamageTypes.WATER_ELEMENTAL;
            case "wind" -> TensuraDamageTypes.WIND_ELEMENTAL;
            case "earth" -> TensuraDamageTypes.EARTH_ELEMENTAL;
            case "space", "spatial" -> TensuraDamageTypes.SPACE_ELEMENTAL;
            case "light" -> TensuraDamageTypes.LIGHT_ELEMENTAL;
            case "dark", "darkness" -> TensuraDamageTypes.DARKNESS_ELEMENTAL;
            case "battlewill" -> TensuraDamageTypes.BATTLEWILL;
            default -> throw new IllegalArgumentException("unknown element " + element);
        };
        if (type == null) return attacker.damageSources().playerAttack(attacker);
        if (type != TensuraDamageTypes.BATTLEWILL) return TensuraDamageTypes.getEntityDamageSource(attacker.level(), type, attacker);
        TensuraSkill art = Battlewills.EIGHT_PETALS_FLASH.get();
        return art.createSource(art.createDefaultInstance(), attacker, type, 0);
    }

    /** A player name, an entity number (#12 or 12), or an entity type id (the first living one of that type). */
    private static LivingEntity target(ExampleHost h, String ref) {
        ServerPlayer player = h.server.getPlayerList().getPlayerByName(ref);
        if (player != null) return player;
        String number = ref.startsWith("#") ? ref.substring(1) : ref;
        if (number.chars().allMatch(Character::isDigit) && h.player.level().getEntity(Integer.parseInt(number)) instanceof LivingEntity living) {
            return living;
        }
        EntityType<?> type = ref.contains(":") ? BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(ref)) : null;
        for (Entity entity : h.player.level().getAllEntities()) {
            if (entity.getType() == type && entity instanceof LivingEntity living && living.isAlive()) return living;
        }
        throw new IllegalArgumentException("no target " + ref);
    }

    private static String name(Entity entity) {
        return entity instanceof ServerPlayer ? entity.getName().getString() : BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()) + " #" + entity.getId();
    }
}
