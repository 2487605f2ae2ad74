package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;
import host.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/** The deployer pack's gun drone, run from the start with a client and TaCZ's default gun tacz:m1911. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GunDroneJobsTest {
    private Session s;

    /** One client game whose player wears a deployer pack holding an M1911 (GunId tag) and a charged attack core, no ammo. */
    @BeforeAll
    void boot() {
        s = Start.boot(true);
        run("give tacz:modern_kinetic_gun{GunId:\"tacz:m1911\"}", "give eternal_defense:attack_core",
                "give eternal_defense:drone_pack", "sneak", "use");
        // The pack menu: five pack slots, then the main inventory and the hotbar (gun and core at 0-1).
        run("shift 32", "shift 33", "close", "sneak", "use");
    }

    private List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String l : lines) out.addAll(s.run(l));
        return out;
    }

    /** Ticks n at a time until the mobs list meets the wish; TaCZ times shots and reloads by the wall clock, so this waits up to 20 s. */
    private String tickUntil(int n, Predicate<String> wish) throws InterruptedException {
        String mobs = "";
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            run("tick " + n);
            mobs = run("mobs").toString();
            if (wish.test(mobs)) return mobs;
        }
        return mobs;
    }

    /** No launch: a zombie beyond the 24 blocks draws no drone; one in range with no ammo anywhere gets the no-ammo warning. */
    @Test
    @Order(1)
    void noLaunchWithoutFoeOrAmmo() {
        assertTrue(run("inv").toString().contains("38: 1 eternal_defense:drone_pack"));
        run("summon zombie 30 64 0", "tick 20");
        assertFalse(run("mobs").toString().contains("gun_drone"));
        assertFalse(s.messages().toString().contains("deployer.no_ammo"), s.messages().toString());
        run("summon zombie 6 64 0", "tick 20");
        assertFalse(run("mobs").toString().contains("gun_drone"));
        assertTrue(s.messages().contains("gui.eternal_defense.drone.deployer.no_ammo item.tacz.modern_kinetic_gun"),
                s.messages().toString());
        run("kill all");
    }

    /** The job: with ammo in the pack, the drone launches at a zombie in range and shoots it; then it docks, reloads from its reserve and goes home to the pack. */
    @Test
    @Order(2)
    void deployerPackLaunchesShootsAndDocks() throws InterruptedException {
        // 30 rounds into the worn pack's first ammo slot (hotbar 0 is menu slot 32).
        run("key open_pack", "give tacz:ammo{AmmoId:\"tacz:45acp\"} 30", "shift 32", "close");
        run("summon zombie 6 64 0", "tick 10");
        assertTrue(run("mobs").toString().contains("eternal_defense:gun_drone"), "no drone launched");
        // A tick at a time, the M1911's shots (150 ms apart) come fewer than 10 ticks apart, within the hurt cooldown.
        String mobs = tickUntil(1, m -> !m.contains("zombie at 6 64 0"));
        assertFalse(mobs.contains("zombie at 6 64 0"), mobs);
        // With no foe left, the drone idles, flies back to the pack, reloads there and retires into it.
        mobs = tickUntil(10, m -> !m.contains("gun_drone"));
        assertFalse(mobs.contains("gun_drone"), mobs);
        // Launched dry, it loaded 9 (8 and one chambered) on the pack: 21 left; each of the 4 shots that killed
        // the zombie (20 health, 5 a bullet) landed, and the reload at the dock put them back from the reserve.
        String moved = run("key open_pack", "shift 1").toString();
        assertTrue(moved.contains("shift 1: moved 17 tacz:ammo"), moved);
    }
}
