package com.belrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cleanup modules (entity, physics, world, anti-lag) and the limiters driven by server events.
 */
class ModulesTest extends ServerHarness {

    /** A cleanup would otherwise unload every chunk no player stands in before the checks below. */
    @BeforeEach
    void keepChunks() {
        set("world-optimization.chunk-unloading.enabled", false);
    }

    void clear() {
        run("ucl clear");
        tick(1);
    }

    Entity first(EntityType type) {
        return world().getEntities().stream().filter(e -> e.getType() == type).findFirst().orElseThrow();
    }

    List<String> names(EntityType type) {
        return world().getEntities().stream().filter(e -> e.getType() == type)
                .map(e -> e.customName() == null ? "-" : PlainTextComponentSerializer.plainText().serialize(e.customName()))
                .sorted().toList();
    }

    List<Material> items() {
        return world().getEntitiesByClass(Item.class).stream().map(i -> i.getItemStack().getType()).toList();
    }

    List<String> lines() {
        return server.getConsoleSender().getLines();
    }

    /** Items go by the blacklist, stuck arrows go, excess mobs are culled and the rest stacked. */
    @Test
    void entityModule() {
        run("drop DIAMOND 1", "drop DIRT 2", "place STONE 5 64 5", "spawn ARROW 1 5 64 5", "spawn ARROW 1 8 70 8",
                "spawn ZOMBIE 12 40 64 40");
        clear();
        assertEquals(List.of(Material.DIAMOND), items());
        assertEquals(1, count(EntityType.ARROW));
        assertFalse(((AbstractArrow) first(EntityType.ARROW)).isInBlock());
        assertEquals(List.of("[x10] Zombie"), names(EntityType.ZOMBIE));
    }

    /** Falling blocks over the chunk cap and primed TNT over the world cap go, longest fuses kept. */
    @Test
    void physicsModule() {
        set("physics-redstone.falling-block.max-per-chunk", 3);
        run("spawn FALLING_BLOCK 5", "spawn TNT 4");
        tick(10);
        run("spawn TNT 3");
        set("physics-redstone.tnt-limiter.max-total", 3);
        clear();
        assertEquals(3, count(EntityType.FALLING_BLOCK));
        assertEquals(List.of(79, 79, 79),
                world().getEntitiesByClass(TNTPrimed.class).stream().map(TNTPrimed::getFuseTicks).toList());
    }

    /** An idle chunk is unloaded, the player's chunk stays; hoppers over the chunk cap become air. */
    @Test
    void worldModule() {
        set("world-optimization.chunk-unloading.enabled", true);
        set("world-optimization.chunk-unloading.idle-time", 0);
        set("world-optimization.tile-entity-limiter.enabled", true);
        set("world-optimization.tile-entity-limiter.max-hoppers-per-chunk", 2);
        join("Steve", "");
        run("place STONE 1000 64 1000", "place HOPPER 1 60 1", "place HOPPER 2 60 1", "place HOPPER 3 60 1");
        clear();
        assertFalse(world().getChunkAt(62, 62).isLoaded());
        assertTrue(world().getChunkAt(0, 0).isLoaded());
        assertEquals(1, IntStream.rangeClosed(1, 3)
                .filter(x -> world().getBlockAt(x, 60, 1).getType() == Material.AIR).count());
    }

    /** Armor stands over the chunk cap go; crash items go by material and by name, admins alerted. */
    @Test
    void antiLagModule() {
        Player admin = join("Admin", "op");
        set("anti-lag.armor-stand-limiter.max-per-chunk", 2);
        set("entity-management.item-clear.enabled", false);
        run("spawn ARMOR_STAND 4", "drop DEBUG_STICK 1", "drop PAPER 1 \u00a7cCrash\u00a7lItem", "drop PAPER 1 Note");
        clear();
        assertEquals(2, count(EntityType.ARMOR_STAND));
        assertEquals(List.of(Material.PAPER), items());
        assertTrue(shown(admin).contains("Removed crash item DEBUG_STICK"));
        assertTrue(shown(admin).contains("Removed crash item PAPER"));
    }

    /** A wire pulsing 12 times a second is broken and admins, only they, get its location. */
    @Test
    void redstoneClockBroken() {
        Player admin = join("Admin", "op");
        Player bob = join("Bob", "");
        run("place REDSTONE_WIRE 3 64 3", "redstone 3 64 3 12");
        tick(20);
        assertEquals(Material.AIR, world().getBlockAt(3, 64, 3).getType());
        assertTrue(shown(admin).contains("Redstone clock neutralized at world (3, 64, 3)"));
        assertFalse(shown(bob).contains("Redstone clock"));
    }

    /** Rule: 10 pulses are no clock; with action disable the 11th keeps its old current, the block stays. */
    @Test
    void redstoneThresholdAndDisable() {
        Player admin = join("Admin", "op");
        run("place REDSTONE_WIRE 3 64 3", "redstone 3 64 3 10");
        tick(20);
        assertFalse(shown(admin).contains("Redstone clock"));
        set("physics-redstone.redstone-clock.action", "disable");
        run("redstone 3 64 3 11");
        assertEquals("current 0", lines().get(lines().size() - 1));
        tick(20);
        assertEquals(Material.REDSTONE_WIRE, world().getBlockAt(3, 64, 3).getType());
        assertTrue(shown(admin).contains("Redstone clock neutralized at world (3, 64, 3)"));
    }

    /** Only 5 TNT prime in one tick. */
    @Test
    void tntPerTick() {
        run("spawn TNT 8");
        assertEquals(5, count(EntityType.TNT));
    }

    /** Rule: no TNT primes once the world holds the total limit. */
    @Test
    void tntPerWorld() {
        set("physics-redstone.tnt-limiter.max-total", 3);
        run("spawn TNT 5");
        assertEquals(3, count(EntityType.TNT));
    }

    /** A hopper moves at most once per 16 ticks. */
    @Test
    void hopperThrottle() {
        run("place HOPPER 2 64 2");
        tick(16);
        run("hopper 2 64 2", "hopper 2 64 2");
        tick(15);
        run("hopper 2 64 2");
        tick(1);
        run("hopper 2 64 2");
        assertEquals(List.of("moved", "held", "held", "moved"),
                lines().stream().filter(l -> l.equals("moved") || l.equals("held")).toList());
    }

    /** Joins Steve in chunk 0,0, walks him through chunk 2,2 into 5,5, loads chunk 62,62 and unloads idle chunks. */
    void walkAndUnload() {
        join("Steve", "");
        run("place STONE 1000 64 1000", "move Steve 40 64 40", "move Steve 80 64 80", "ucl unloadchunks");
    }

    /**
     * A chunk first seen idle goes only after the idle time; the chunks a player joined in
     * and walked through are marked again and stay, the one nobody visited is unloaded.
     */
    @Test
    void chunkActivity() throws Exception {
        set("world-optimization.chunk-unloading.idle-time", 1);
        run("place STONE 1000 64 1000", "place STONE 5 64 5", "place STONE 40 64 40", "ucl unloadchunks");
        tick(2);
        assertTrue(console().contains("Unloaded 0 idle chunks."));
        Thread.sleep(1100);
        walkAndUnload();
        tick(2);
        assertTrue(console().contains("Unloaded 1 idle chunks."));
        assertFalse(world().getChunkAt(62, 62).isLoaded());
        assertTrue(world().getChunkAt(2, 2).isLoaded() && world().getChunkAt(0, 0).isLoaded());
    }

    /** Rule: while the world module is off, joins and moves mark no chunk. */
    @Test
    void noMarksWhileOff() {
        configure("world-optimization.enabled", false);
        join("Steve", "");
        run("move Steve 40 64 40");
        assertTrue(plugin.getModuleManager().getWorldModule().getChunkLastSeen().isEmpty());
    }

    /** Rule: with idle time 0 the chunks the player left are unloaded too, not the one he stands in. */
    @Test
    void zeroIdleTime() {
        set("world-optimization.chunk-unloading.idle-time", 0);
        walkAndUnload();
        tick(2);
        assertTrue(console().contains("Unloaded 3 idle chunks."));
        assertFalse(world().getChunkAt(2, 2).isLoaded());
        assertTrue(world().getChunkAt(5, 5).isLoaded());
    }

    /**
     * At low TPS zombies lose AI (cows keep it) and follow ranges shrink by tier, each tier
     * from the default range; AI and the full range come back once TPS is fine, and a frozen
     * zombie whose chunk was unloaded gets its AI back once the chunk is loaded again.
     */
    @Test
    void aiFreezeAndThrottle() throws Exception {
        Player steve = join("Steve", "");
        run("spawn ZOMBIE 2", "spawn COW 1");
        List<Mob> mobs = List.copyOf(world().getEntitiesByClass(Mob.class));
        run("spawn ZOMBIE 1 40 64 40");
        Mob far = (Mob) world().getChunkAt(2, 2).getEntities()[0];
        set("anti-lag.ai-freeze.tps-threshold", 19.5);
        tick(60);
        Thread.sleep(5000);
        tick(20);
        assertTrue(shown(steve).contains("froze the AI of 3 mobs") && console().contains("froze the AI of 3 mobs"));
        mobs.forEach(m -> assertEquals(m.getType() == EntityType.COW, m.hasAI()));
        tick(20);
        assertEquals(List.of(16.0, 16.0, 16.0), followRanges(mobs));
        set("world-optimization.chunk-unloading.idle-time", 0);
        run("ucl unloadchunks");
        set("anti-lag.ai-freeze.tps-threshold", 10.0);
        tick(100);
        assertEquals(List.of(24.0, 24.0, 24.0), followRanges(mobs));
        assertTrue(mobs.stream().allMatch(Mob::hasAI) && !far.hasAI());
        assertTrue(shown(steve).contains("mob AI restored"));
        run("move Steve 40 64 40");
        tick(200);
        assertEquals(List.of(32.0, 32.0, 32.0), followRanges(mobs));
        assertTrue(far.hasAI());
    }

    /** With the memory GC on every minute, the hint is sent after 1200 ticks, not before. */
    @Test
    void memoryGcHint() throws Exception {
        set("anti-lag.memory-gc.enabled", true);
        configure("anti-lag.memory-gc.interval-minutes", 1);
        tick(1199);
        assertFalse(console().contains("[MemoryGC]"));
        tick(1);
        tickUntil(() -> console().contains("[MemoryGC] Garbage collection hint sent"));
    }

    /** Rule: in whitelist mode (any case) only listed items are cleared. */
    @Test
    void itemWhitelist() {
        set("entity-management.item-clear.list-mode", "whitelist");
        run("drop DIAMOND 1", "drop DIRT 1");
        clear();
        assertEquals(List.of(Material.DIRT), items());
    }

    /** Rule: a named stuck arrow is kept, a trident in flight is kept, a snowball in flight goes. */
    @Test
    void projectileRules() {
        run("place STONE 5 64 5", "spawn ARROW 1 5 64 5");
        first(EntityType.ARROW).customName(Component.text("Trophy"));
        run("spawn SNOWBALL 1 8 70 8", "spawn TRIDENT 1 8 70 8");
        clear();
        assertEquals(1, count(EntityType.ARROW));
        assertEquals(1, count(EntityType.TRIDENT));
        assertEquals(0, count(EntityType.SNOWBALL));
    }

    /** Rule: over the world limit the excess goes and the chunk step is skipped; villagers and named mobs stay. */
    @Test
    void cullingWorldLimitAndProtection() {
        set("entity-management.mob-stacking.enabled", false);
        set("entity-management.mob-culling.per-world-limit", 12);
        run("spawn ZOMBIE 1");
        Entity bob = first(EntityType.ZOMBIE);
        bob.customName(Component.text("Bob"));
        run("spawn ZOMBIE 14", "spawn VILLAGER 3");
        clear();
        assertFalse(bob.isDead());
        assertEquals(13, count(EntityType.ZOMBIE));
        assertEquals(3, count(EntityType.VILLAGER));
    }

    /** Rule: a stack stops growing at max-stack-size and the rest form a new stack. */
    @Test
    void stackCap() {
        set("entity-management.mob-stacking.max-stack-size", 4);
        run("spawn ZOMBIE 6 40 64 40");
        clear();
        assertEquals(List.of("[x2] Zombie", "[x4] Zombie"), names(EntityType.ZOMBIE));
    }

    /** Rule: a stack is no named mob: a second clear grows it and killmobs removes it, but keeps Bob. */
    @Test
    void stackGrowsAndIsKilled() {
        run("spawn ZOMBIE 12 40 64 40");
        clear();
        run("spawn ZOMBIE 4 40 64 40");
        world().spawnEntity(first(EntityType.ZOMBIE).getLocation(), EntityType.ZOMBIE).customName(Component.text("Bob"));
        clear();
        assertEquals(List.of("Bob", "[x14] Zombie"), names(EntityType.ZOMBIE));
        run("ucl killmobs zombie");
        assertEquals(List.of("Bob"), names(EntityType.ZOMBIE));
    }

    /** Rule: a named armor stand is never removed by the limiter. */
    @Test
    void namedArmorStandKept() {
        set("anti-lag.armor-stand-limiter.max-per-chunk", 1);
        run("spawn ARMOR_STAND 1");
        first(EntityType.ARMOR_STAND).customName(Component.text("Shop"));
        run("spawn ARMOR_STAND 2");
        clear();
        assertEquals(List.of("Shop"), names(EntityType.ARMOR_STAND));
    }

    private static List<Double> followRanges(List<Mob> mobs) {
        return mobs.stream().map(m -> m.getAttribute(Attribute.FOLLOW_RANGE).getBaseValue()).toList();
    }
}
