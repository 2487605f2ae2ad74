package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** Turrets, run from the start with a client: placed in the base zone, loaded, powered by the grid, firing at mobs. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TurretJobsTest {
    private Session s;

    /** One client game with a planted beacon; each test works its own corner of the zone, out of the others' range. */
    @BeforeAll
    void boot() {
        s = Start.boot(true);
        // The beacon is planted at the origin, and "press gui.yes" answers its confirmation.
        run("give eternal_defense:beacon", "use 0 63 0 up", "press gui.yes");
    }

    private void run(String... lines) {
        for (String l : lines) s.run(l);
    }

    /** A turning dynamo at x 63 z with a power pole on top: a running network around it. */
    private void power(int x, int z) {
        // The second use at the same spot puts the pole on top of the dynamo just placed.
        run("give eternal_defense:shaft_dynamo", "use " + x + " 63 " + z + " up",
                "give eternal_defense:power_pole", "use " + x + " 63 " + z + " up", "spin " + x + " 63 " + z + " 64");
    }

    /** The mobs line of the mob standing at x 63 z. */
    private String mob(int x, int z) {
        // Spaces on both sides keep "20 63 14" from also matching "20 63 140". The result "gone"
        // cannot be parsed by health, so callers compare it as text.
        return s.run("mobs").stream().filter(l -> l.contains(" at " + x + " 63 " + z + " ")).findFirst().orElse("gone");
    }

    /** The health the mobs line gives. */
    private static float health(String line) {
        // "health 12.5/20" gives 12.5.
        return Float.parseFloat(line.replaceAll(".* health ([0-9.]+)/.*", "$1"));
    }

    /** The MG: ammo loads it, the grid powers it, it shoots a zombie in range; its menu and the look-at HUD show the rounds left. */
    @Test
    void mgTurretLoadsAndShoots() {
        power(20, 24);
        run("give eternal_defense:mg_turret_mk1", "use 20 63 20 up", "give eternal_defense:mg_turret_ammo 2", "use 20 63 20 up");
        // Rounds go 32 an ammo item: two give the 64 here and one gives 32 in the unpowered test.
        assertTrue(s.messages().contains("gui.eternal_defense.turret.unpowered block.eternal_defense.mg_turret_mk1 64 8"),
                s.messages().toString());
        run("summon minecraft:zombie 20 63 14", "tick 40");
        float left = health(mob(20, 14));
        // A fresh zombie has 20 health, so anything less means it was hit.
        assertTrue(left < 20f, mob(20, 14));
        // Without ammo in hand, using it opens its menu, whose card shows the rounds left.
        run("select 8", "tp 20 64 17");
        List<String> used = s.run("useblock 20 63 20");
        List<String> screen = s.screen();
        assertTrue(screen.size() > 4, used + " " + s.run("inv"));
        int rounds = Integer.parseInt(screen.get(4));
        assertTrue(rounds < 64 && rounds > 0, screen.toString());
        assertTrue(screen.toString().contains("turret.screen.speed_value 89 64"), screen.toString());
        run("close", "look 20 63 20");
        assertTrue(String.join("\n", s.run("hud")).contains("gui.eternal_defense.turret.ready"));
    }

    /** Without a pole in reach a loaded turret stays unpowered and leaves the zombie in front of it alone. */
    @Test
    void unpoweredTurretHoldsFire() {
        // This corner, 20 63 -20, is about 44 blocks from the pole at 20 63 24 and has none of its
        // own.
        run("give eternal_defense:mg_turret_mk1", "use 20 63 -20 up", "give eternal_defense:mg_turret_ammo 1", "use 20 63 -20 up",
                "summon minecraft:zombie 20 63 -26", "tick 30", "use 20 63 -20 up");
        // Full health means the turret never fired.
        assertEquals(20f, health(mob(20, -26)));
        assertTrue(s.messages().contains("gui.eternal_defense.turret.unpowered block.eternal_defense.mg_turret_mk1 32 8"),
                s.messages().toString());
    }

    /** The flamethrower kills the zombie before it, the shotgun hurts its own; the tesla's chain hurts two zombies standing together, the curse totem's wave slows them (undead, they refuse its poison). */
    @Test
    void otherLinesFire() {
        power(-20, -20);
        run("give eternal_defense:flame_turret_mk1", "use -16 63 -22 up", "give eternal_defense:flame_turret_fuel 1", "use -16 63 -22 up",
                "give eternal_defense:shotgun_turret_mk1", "use -24 63 -22 up",
                "give eternal_defense:shotgun_turret_ammo 1", "use -24 63 -22 up",
                "give eternal_defense:tesla_turret_mk1", "use -20 63 -14 up",
                "give eternal_defense:curse_totem", "use -16 63 -16 up");
        // The two zombies near x -20, z -8 stand a block apart, so one tesla chain can reach both.
        run("summon minecraft:zombie -16 63 -27", "summon minecraft:zombie -24 63 -27",
                "summon minecraft:zombie -20 63 -8", "summon minecraft:zombie -21 63 -7", "tick 60");
        // "gone" means the flamethrower killed its zombie within the 60 ticks.
        assertEquals("gone", mob(-16, -27));
        assertTrue(health(mob(-24, -27)) < 20f, mob(-24, -27));
        assertTrue(health(mob(-20, -8)) < 20f && health(mob(-21, -7)) < 20f, s.run("mobs").toString());
        // The exact effect list shows slowness and mining fatigue with no poison.
        assertTrue(mob(-20, -8).endsWith("effects [minecraft:slowness, minecraft:mining_fatigue]"), mob(-20, -8));
    }

    /** The heavy cannon's incendiary shell flies to a zombie 24 blocks off and bursts; the next zombie there burns in its fire. */
    @Test
    void heavyCannonShellBurstsAndBurns() {
        power(-24, 30);
        // Cannon and zombie share x -28 and stand 24 blocks apart in z.
        run("give eternal_defense:heavy_cannon", "use -28 63 26 up",
                "give eternal_defense:heavy_cannon_incendiary_shell 1", "use -28 63 26 up",
                "summon minecraft:zombie -28 63 2", "tick 20");
        assertEquals("gone", mob(-28, 2));
        // A second zombie on the same spot is hurt but survives: the fire burns it, not the burst.
        run("summon minecraft:zombie -28 63 2", "tick 25");
        float left = health(mob(-28, 2));
        assertTrue(left < 20f && left > 0f, mob(-28, 2));
    }
}
