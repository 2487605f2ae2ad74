/*
 * Registers the operator-only `/obdevel` subcommands and runs their handlers: spawning elites,
 * inspecting and building infection hearts, choosing the next raid's type and modifiers,
 * shortening the raid timer, reporting raid and gun-balance figures, and rereading or counting
 * Ages. `all()` hands out the seven trees, each rooted by `op()`, which gates the node on
 * permission level 2. Handlers read campaign data from the overworld and infection data from the
 * sender's level, change it in place, and mark it dirty so it gets saved. Replies go through `say`
 * and `fail`; a handler returns 1 on success and 0 on failure.
 */
package dev.obdevel.beacon;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.synchronization.SuggestionProviders;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The operator side of {@code /obdevel}: declares operator subcommands.
 * Everything in this file is a way to look at, try or adjust the game and
 * requires game-master rights.
 */
final class OperatorCommands {
    /**
     * Only static members; no instance is ever made.
     */
    private OperatorCommands() {}

    /**
     * Each call builds new trees, because every listed method makes its builder afresh. The order
     * here is the order the trees are handed to the caller.
     */
    static List<LiteralArgumentBuilder<CommandSourceStack>> all() {
        return List.of(elite(), raidMod(), raidTimer(), raidInfo(), balance(), ages(), infection());
    }

    /**
     * Literal node that only sources with permission level 2 or higher can use; all children
     * reached through it share that gate.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> op(String name) {
        return Commands.m_82127_(name).requires(s -> s.m_6761_(2));
    }

    /**
     * Sends plain text back to the sender as success feedback; false keeps it from being relayed
     * to other operators.
     */
    private static void say(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_288197_(() -> Component.m_237113_(text), false);
    }

    /**
     * Sends the text as a failure message and returns 0, so a handler can end with `return
     * fail(...)` as its command result.
     */
    private static int fail(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().m_81352_(Component.m_237113_(text));
        return 0;
    }

    /**
     * Turns a fraction into a percentage with one decimal; Locale.ROOT keeps the decimal point a
     * dot. Example: 0.125 gives "12.5%".
     */
    private static String pct(double v) {
        return String.format(Locale.ROOT, "%.1f%%", v * 100);
    }

    /** Spawns an elite a few blocks ahead of you: /obdevel elite <kind> [level] [mob]. */
    static LiteralArgumentBuilder<CommandSourceStack> elite() {
        // Three ways to run it: kind alone (level 1, default mob), kind and level, or kind, level
        // and an entity id. Brigadier rejects levels outside 1 to 5 before any handler runs.
        return op("elite").then(Commands.m_82129_("kind", StringArgumentType.word())
                .suggests((c, b) -> {
                    // Only suggestions: any word parses, so the handler must still check the kind
                    // itself.
                    for (Elites.Kind k : Elites.Kind.values()) b.suggest(k.id);
                    return b.buildFuture();
                })
                .executes(c -> elite(c, 1, null))
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 5))
                        .executes(c -> elite(c, IntegerArgumentType.getInteger(c, "level"), null))
                        .then(Commands.m_82129_("mob", ResourceLocationArgument.m_106984_())
                                .suggests(SuggestionProviders.f_121645_)
                                .executes(c -> elite(c, IntegerArgumentType.getInteger(c, "level"),
                                        ResourceLocationArgument.m_107011_(c, "mob"))))));
    }

    /**
     * Needs a player sender, because the spawn spot comes from the player's position and gaze.
     * mobId is null unless the third argument was given.
     */
    private static int elite(CommandContext<CommandSourceStack> c, int level, ResourceLocation mobId)
            throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel l = p.m_284548_();
        // Returns null for an unknown id, which the next check turns into a failure that lists the
        // valid ids.
        Elites.Kind kind = Elites.Kind.of(StringArgumentType.getString(c, "kind"));
        if (kind == null)
            return fail(c, "Unknown elite. Use one of: "
                    + String.join(", ", Arrays.stream(Elites.Kind.values()).map(k -> k.id).toList()));
        // Without a mob id, LONG_SHOT gets one fixed entity type and every other kind gets
        // another. An id not in the registry gives an empty Optional, mapped to null.
        EntityType<?> type = mobId != null
                ? BuiltInRegistries.f_256780_.m_6612_(mobId).orElse(null)
                : (kind == Elites.Kind.LONG_SHOT ? EntityType.f_20524_ : EntityType.f_20501_);
        if (type == null) return fail(c, "Unknown mob " + mobId);

        // Six blocks along the player's gaze.
        Vec3 look = p.m_20154_();
        // Only the horizontal part of the gaze counts, and the heightmap replaces the Y, so the
        // mob lands on the top surface of that column. Example: gaze x 0.6, z 0.8 places it 3.6
        // and 4.8 blocks away; looking straight up or down places it near the player's own column.
        BlockPos at = l.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274561_(p.m_20185_() + look.f_82479_ * 6, p.m_20186_(), p.m_20189_() + look.f_82481_ * 6));
        // Campaign state always lives on the overworld, whatever level the player is in.
        CampaignData d = CampaignData.get(l.m_7654_().m_129783_());
        // Only an overworld spawn during the "raid" phase becomes a raider; elsewhere, or between
        // raids, the elite is a loose mob.
        boolean raid = d.phase.equals("raid") && l == l.m_7654_().m_129783_();
        Mob mob;
        if (raid) {
            // In a raid the elite joins the raid as one of its raiders.
            mob = ObdeVel.raider(l, d, type, "grunt", d.raidType, at);
        } else {
            // Fails when the type makes no entity or makes one that is not a Mob (an item frame,
            // for instance).
            if (!(type.m_20615_(l) instanceof Mob m)) return fail(c, mobId + " is not a mob");
            // Centres it on the block and turns it 180 degrees from the player's yaw, so it faces
            // the player.
            m.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, p.m_146908_() + 180, 0);
            m.m_21530_();
            // A failed add leaves mob null, which the next check reports.
            mob = l.m_7967_(m) ? m : null;
        }
        if (mob == null) return fail(c, "No room for it there.");
        // These two checks only warn; the elite is still made with the requested power.
        if (kind == Elites.Kind.LONG_SHOT && !Elites.ranged(mob))
            say(c, "A Long Shot only shoots as a skeleton or a pillager (raids never make this one).");
        if (Elites.melee(kind) && Elites.shooter(mob))
            say(c, "This power works only on hits it lands itself; a mob that shoots rarely lands one (raids never make this one).");
        // Only BADASS uses the chosen level; every other kind is made at level 1.
        Elites.make(mob, kind, kind == Elites.Kind.BADASS ? level : 1, 0);
        // Loose elites are tracked by UUID here; raid elites are left to the raid's own lists.
        if (!raid) Elites.LOOSE.add(mob.m_20148_());
        RaidTypes.broadcast(l.m_7654_().m_129783_(), d);
        float size = Elites.scale(kind, level);
        double health = 1 + Elites.healthBonus(kind, kind == Elites.Kind.BADASS ? level : 1);
        // Two decimals, then the regex strips trailing zeros and a bare dot. Example: 12.50
        // becomes "12.5", 10.00 becomes "10", 0.00 becomes "0".
        String slow = kind == Elites.Kind.BADASS
                ? ", " + String.format(Locale.ROOT, "%.2f", Elites.slowdown(level, mob instanceof Creeper) * 100)
                        .replaceAll("\\.?0+$", "") + "% slower" : "";
        String blast = mob instanceof Creeper cr ? ", blast radius " + Elites.blast(cr) : "";
        // Health is the spawned mob's rounded max health; the multiplier in brackets is 1 plus the
        // kind's bonus, with level 1 used for non-BADASS kinds, as in make.
        say(c, Elites.title(kind, level, mob).getString() + ": health " + Math.round(mob.m_21233_())
                + " (" + String.format(Locale.ROOT, "%.1f", health) + "x), size "
                + String.format(Locale.ROOT, "%.1f", size) + "x" + slow + blast
                + ", drops " + Elites.reward(kind, level, 0) + " Ardent"
                + (raid ? ", in the raid." : " (not a raid mob)."));
        return 1;
    }

    /** The infection, for testers: inspect your square, build hearts, travel time. */
    static LiteralArgumentBuilder<CommandSourceStack> infection() {
        // Subcommands: status, build <site> [old], day <n>, reset and reclaim. All of them work on
        // the 'square' that holds the player's block X and Z.
        return op("infection")
                .then(Commands.m_82127_("status").executes(OperatorCommands::infectionStatus))
                // Build a heart of the given site in your square.
                .then(Commands.m_82127_("build")
                        .then(Commands.m_82129_("site", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // Site ids offered as suggestions; buildHeart matches the
                                    // typed word against them.
                                    for (InfectedRules.Site s : InfectedRules.Site.values()) b.suggest(s.id);
                                    return b.buildFuture();
                                })
                                .executes(c -> buildHeart(c, false))
                                // The old hand-built layout instead of the schematic.
                                .then(Commands.m_82127_("old").executes(c -> buildHeart(c, true)))))
                .then(Commands.m_82127_("day")
                        .then(Commands.m_82129_("day", IntegerArgumentType.integer(0, 100_000))
                                .executes(c -> {
                                    // Moves the overworld to the given day but keeps the current
                                    // time of day. Example: day 3 at time of day 6000 gives 3 ×
                                    // 24000 + 6000 = 78000. The 24_000L keeps the product a long,
                                    // since 100000 × 24000 would overflow an int.
                                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                                    int day = IntegerArgumentType.getInteger(c, "day");
                                    l.m_8615_(day * 24_000L + l.m_46468_() % 24_000L);
                                    say(c, "Day " + day + ": infection level " + Infection.level(l) + ".");
                                    return 1;
                                })))
                // Forget this square's heart (the blocks stay as they are).
                .then(Commands.m_82127_("reset").executes(c -> {
                    // Works in the level the player stands in.
                    ServerPlayer p = c.getSource().m_81375_();
                    ServerLevel l = p.m_284548_();
                    InfectionData d = InfectionData.get(l);
                    long key = InfectedRules.key(InfectedRules.square(p.m_146903_()),
                            InfectedRules.square(p.m_146907_()));
                    // Drops both the square's mark and its stored heart; the dirty flag makes the
                    // change persist.
                    d.unmark(key);
                    InfectionData.Heart h = d.hearts.remove(key);
                    d.m_77762_();
                    say(c, h == null ? "Nothing known about this square; it is read again from its structure."
                            : "This square's " + h.site.id
                            + " heart is forgotten; walk near it to find it again (blocks stay as they are).");
                    return 1;
                }))
                // Reclaim this square's heart directly (keeps the blocks as built).
                .then(Commands.m_82127_("reclaim").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    ServerLevel l = p.m_284548_();
                    // Looks the heart up by the player's block position and fails when none is
                    // known.
                    InfectionData.Heart h = Infection.heart(l, p.m_20183_());
                    if (h == null) return fail(c, "No heart known in this square.");
                    HeartMissions.reclaim(l, InfectionData.get(l), h);
                    say(c, "Square " + h.sx + "," + h.sz + " reclaimed.");
                    return 1;
                }));
    }

    /**
     * Reports the square's index, its middle block, and its state. Infected is checked first, then
     * reclaimed, then marked as having no heart, otherwise clean.
     */
    private static int infectionStatus(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel l = p.m_284548_();
        int sx = InfectedRules.square(p.m_146903_());
        int sz = InfectedRules.square(p.m_146907_());
        InfectionData d = InfectionData.get(l);
        long key = InfectedRules.key(sx, sz);
        // The day always comes from the overworld clock, even when the player is in another
        // dimension.
        long day = l.m_7654_().m_129783_().m_46468_() / 24_000L;
        say(c, "Square " + sx + "," + sz + " (middle " + InfectedRules.center(sx) + ", "
                + InfectedRules.center(sz) + "): "
                + (Infection.infected(l, p.m_146903_(), p.m_146907_()) ? "infected"
                : d.reclaimed.contains(key) ? "reclaimed"
                : d.noHeart.contains(key) ? "clean (no heart built)" : "clean")
                + ". Day " + day + ", level " + Infection.level(l) + ".");
        // The heart spot of this square and the site the seed picks for it.
        int[] spot = Infection.spot(l, sx, sz);
        // A null spot means the square has no heart spot, so that line is skipped.
        if (spot != null) {
            say(c, "Heart spot " + spot[0] + ", " + spot[1] + ": "
                    + InfectedRules.site(l.m_7328_(), sx, sz).id + ".");
        }
        // A stored heart gets its full runtime state printed; without one, a clean square gets a
        // nearby-infection hint instead.
        InfectionData.Heart h = d.heart(sx, sz);
        if (h != null) {
            say(c, "Heart " + h.site.id + " at " + h.origin.m_123344_() + ", turn " + h.turn
                    + ": " + h.state + ", ticks " + h.ticks + ", step " + h.step
                    + ", mini-bosses " + h.minibosses + ", guardian "
                    + (h.guardianCalled ? "called" : "not yet")
                    + (h.core != null ? ", core at " + h.core.m_123344_() : "")
                    + (h.purged ? ", purged" : "") + ".");
        } else if (!Infection.infected(l, p.m_146903_(), p.m_146907_())) {
            // A clean square: show the nearest infected square within three squares.
            int[] near = null;
            // Searches a 7×7 block of squares around this one by straight-line distance in
            // squares. Strict < keeps the first of equal distances, scanning dx from -3 upward and
            // then dz. Example: squares at (1,1) and (0,2) give 1.41 and 2, so (1,1) wins.
            double best = Double.MAX_VALUE;
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                int tx = sx + dx, tz = sz + dz;
                if (!Infection.infected(l, InfectedRules.center(tx), InfectedRules.center(tz))) continue;
                double dist = Math.hypot(dx, dz);
                // Stores the middle block coordinates, not square indices, so the player can walk
                // straight there.
                if (dist < best) { best = dist; near = new int[] { InfectedRules.center(tx), InfectedRules.center(tz) }; }
            }
            if (near != null) say(c, "Nearest infected square's middle: " + near[0] + ", " + near[1] + ".");
        }
        return 1;
    }

    /**
     * Builds a heart at the player's feet, turned to match the way the player faces, and records
     * it in the infection data for that square.
     */
    private static int buildHeart(CommandContext<CommandSourceStack> c, boolean old) throws CommandSyntaxException {
        ServerPlayer p = c.getSource().m_81375_();
        ServerLevel l = p.m_284548_();
        // Hearts may only be built in the overworld level.
        if (l != l.m_7654_().m_129783_()) return fail(c, "Hearts are in the Overworld only.");
        String id = StringArgumentType.getString(c, "site");
        InfectedRules.Site site = null;
        // Linear search by id; an unknown word leaves site null.
        for (InfectedRules.Site s : InfectedRules.Site.values()) if (s.id.equals(id)) site = s;
        if (site == null) return fail(c, "Unknown site. Use zeppelin, church, bell_tower, bunker or trenches.");

        int sx = InfectedRules.square(p.m_146903_());
        int sz = InfectedRules.square(p.m_146907_());
        long key = InfectedRules.key(sx, sz);
        InfectionData d = InfectionData.get(l);
        // The previous mark is dropped before the infection check, so it is gone even when the
        // check below fails.
        d.unmark(key); // replaces whatever was seen here before
        if (!Infection.infected(l, p.m_146903_(), p.m_146907_()))
            return fail(c, "This square is clean by the seed. Use /obdevel infection status to find an infected one.");
        // Facing EAST is 1, SOUTH 2, WEST 3; NORTH and anything else is 0.
        int turn = switch (p.m_6350_()) { case EAST -> 1; case SOUTH -> 2; case WEST -> 3; default -> 0; };
        BlockPos origin = p.m_20183_();
        InfectionData.Heart h = new InfectionData.Heart(sx, sz, site, origin, turn);
        // The hand-built blueprint is used when "old" was typed or when no template exists for the
        // site. Both paths get the same origin, turn and the level's random source.
        if (old || !HeartTemplates.has(site)) {
            HeartBlueprints.place(l, site, origin, turn, HeartBlueprints.bounds(site, turn, origin), l.f_46441_);
        } else {
            // The schematic heart.
            h.layout = 2;
            HeartTemplates.place(l, site, origin, turn, HeartTemplates.bounds(site, turn, origin), l.f_46441_);
        }
        // Replaces any heart already stored for this square; the dirty flag saves it.
        d.hearts.put(key, h);
        d.m_77762_();
        say(c, "Built the " + (h.layout == 1 ? "old " : "") + site.id + " heart at "
                + origin.m_123344_() + " (turn " + turn + "), objective at "
                + HeartMissions.objective(h).m_123344_() + ".");
        return 1;
    }

    /** Pick the next raid's special type and modifiers: /obdevel raid-mod [special <type>|list|clear|<id>]. */
    static LiteralArgumentBuilder<CommandSourceStack> raidMod() {
        // Subcommands: list, clear, special <type>, or a bare modifier id, which toggles that
        // modifier.
        return op("raid-mod")
                .then(Commands.m_82127_("list").executes(OperatorCommands::listMods))
                .then(Commands.m_82127_("clear").executes(c -> {
                    // Resets the next raid to ordinary with no modifiers; it does not check the
                    // phase.
                    CampaignData d = campaign(c);
                    d.chosenMods.clear();
                    d.nextRaidType = "normal";
                    d.m_77762_();
                    say(c, "Next raid: ordinary, no modifiers.");
                    return 1;
                }))
                .then(Commands.m_82127_("special")
                        .then(Commands.m_82129_("type", StringArgumentType.word()).suggests((c, b) -> {
                            b.suggest("normal");
                            for (String t : RaidTypes.SPECIAL) b.suggest(t);
                            return b.buildFuture();
                        }).executes(c -> {
                            CampaignData d = campaign(c);
                            // The next raid's type can only be changed during "preparation".
                            if (!d.phase.equals("preparation"))
                                return fail(c, "Choose the next raid between raids (now: " + d.phase + ").");
                            String type = StringArgumentType.getString(c, "type");
                            // Accepts "normal" or any type that RaidTypes.special approves.
                            if (!RaidTypes.special(type) && !type.equals("normal"))
                                return fail(c, "Unknown raid. Use normal, "
                                        + String.join(", ", RaidTypes.SPECIAL) + ".");
                            d.nextRaidType = type;
                            d.m_77762_();
                            // Ends by showing the updated choice through listMods.
                            return listMods(c);
                        })))
                .then(Commands.m_82129_("id", StringArgumentType.word()).suggests((c, b) -> {
                    for (RaidModifiers.Mod m : RaidModifiers.MODS) b.suggest(m.id());
                    return b.buildFuture();
                }).executes(c -> {
                    CampaignData d = campaign(c);
                    if (!d.phase.equals("preparation"))
                        return fail(c, "Choose modifiers between raids (now: " + d.phase + ").");
                    // flip returns the message that is shown; the modifier list follows it.
                    say(c, RaidModifiers.flip(d, StringArgumentType.getString(c, "id")));
                    return listMods(c);
                }));
    }

    /**
     * During "preparation" it shows the chosen modifiers and next type; in any other phase it
     * shows the active ones and the current raid type. The final line is fixed text.
     */
    private static int listMods(CommandContext<CommandSourceStack> c) {
        CampaignData d = campaign(c);
        boolean prep = d.phase.equals("preparation");
        Set<String> mods = prep ? d.chosenMods : d.activeMods;
        String type = prep ? d.nextRaidType : d.raidType;
        say(c, (prep ? "Next raid (started by Start raid or by its timer)" : "This raid") + ": "
                + RaidTypes.name(type).getString() + ", payout +" + RaidModifiers.payoutPercent(mods)
                + "%, Ardent drops +" + RaidModifiers.dropPercent(mods, type) + "% of the base chance");
        for (RaidModifiers.Mod m : RaidModifiers.MODS)
            say(c, (mods.contains(m.id()) ? " [x] " : " [ ] ") + m.id() + ": payout +"
                    + m.payout() + "%, drops +" + m.drops() + "%");
        say(c, "A special raid (raid-mod special <type>) adds drops +8%");
        return 1;
    }

    /**
     * Sets the countdown so the raid is due in the given number of seconds; no upper bound is
     * enforced.
     */
    static LiteralArgumentBuilder<CommandSourceStack> raidTimer() {
        return op("raid-timer").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                .executes(c -> {
                    ServerLevel l = c.getSource().m_81377_().m_129783_();
                    CampaignData d = CampaignData.get(l);
                    if (!d.phase.equals("preparation"))
                        return fail(c, "The raid timer runs between raids (now: " + d.phase + ").");
                    int seconds = IntegerArgumentType.getInteger(c, "seconds");
                    // Clears any bought break time, so only the preparation countdown remains.
                    d.respiteTicks = 0;
                    long interval = Rules.intervalDays(d.rewardTier) * 24_000L;
                    // The elapsed ticks are set to the interval minus the wanted wait. Example: a
                    // 2-day interval is 48000 ticks, and 60 s is 1200 ticks, giving 46800. A wait
                    // longer than the interval clamps to 0, the full interval. The 20L keeps large
                    // second counts from overflowing.
                    d.preparationTicks = Math.max(0, interval - seconds * 20L);
                    d.m_77762_();
                    // Show the real starting conditions, not only the countdown.
                    long time = Math.floorMod(l.m_46468_(), 24_000L);
                    say(c, "The raid is due in " + seconds + " s (bought break time cleared). It then starts at night (day time 13000 to 21000, now " + time +
                            ") with a player near the beacon" + (Rules.raidHour(l.m_46468_()) ? "." : ": /time set 14000."));
                    // Called after the data changes, so the sync sees the new countdown.
                    BeaconNetwork.syncNearby(l, d);
                    return 1;
                }));
    }

    /** What the next raid holds and what it pays: /obdevel raid-info. */
    static LiteralArgumentBuilder<CommandSourceStack> raidInfo() {
        // Picks modifiers and raid type by phase, the same way listMods does. The level is the one
        // the next raid would have.
        return op("raid-info").executes(c -> {
            MinecraftServer server = c.getSource().m_81377_();
            ServerLevel l = server.m_129783_();
            CampaignData d = CampaignData.get(l);
            boolean prep = d.phase.equals("preparation");
            Set<String> mods = prep ? d.chosenMods : d.activeMods;
            String type = prep ? d.nextRaidType : d.raidType;
            int level = BeaconNetwork.prospectiveTier(server, d);
            // Estimate with at least one defender.
            int players = Math.max(1, RaidBalance.defenders(l, d));
            int veteran = Rules.veteranPressure(level, d.victories);
            say(c, "Phase " + d.phase + " | " + (prep ? "next" : "this") + " raid level " + level
                    + " (" + RaidTypes.name(type).getString() + ") | " + Rules.waves(level)
                    + " waves | wave 1 " + RaidModifiers.attackers(Rules.waveEnemies(level, 1, players, veteran, false), type, mods)
                    + " mobs for " + players + " defender(s)");
            say(c, "Elites " + String.format(Locale.ROOT, "%.1f", RaidModifiers.elites(level, mods))
                    + " a wave on average" + (level < 5 ? ", at least one in the raid" : "")
                    + " | modifiers " + (mods.isEmpty() ? "none" : String.join(", ", mods)));
            // The drop chance shown is the base chance times a multiplier built from the
            // marked-mob setting and the modifiers' drop percent.
            double base = DefenseConfig.ENERGY_CHANCE.get();
            double mult = ArdentEnergy.multiplier(DefenseConfig.MARKED_MULTIPLIER.get(),
                    RaidModifiers.dropPercent(mods, type), 0);
            say(c, "Ardent from a red-marked mob: " + pct(base) + " x "
                    + String.format(Locale.ROOT, "%.2f", mult) + " = " + pct(base * mult) + " (+"
                    + pct(DefenseConfig.LOOTING_BONUS.get()) + " a Looting level) | raid pay "
                    + RaidModifiers.raised(Rules.raidArdent(level), RaidModifiers.payoutPercent(mods))
                    + " Ardent + 1 a wave with an elite"
                    + (RaidTypes.special(type) ? " + " + RaidTypes.bonusEnergy(level) + " special" : ""));
            // Live figures appear only during a raid.
            if (d.phase.equals("raid")) {
                TreeMap<String, Integer> kinds = new TreeMap<>();
                int alive = 0;
                // Raiders are found by UUID; an entity not loaded, or no longer alive, is not
                // counted.
                for (UUID id : d.raiders) {
                    var e = l.m_8791_(id);
                    if (e instanceof Mob m && m.m_6084_()) {
                        alive++;
                        Elites.Kind k = Elites.kind(m);
                        // Elites are grouped by kind in sorted order. BADASS adds a Roman numeral,
                        // with its stored level clamped to 1 to 5; a missing value reads as 0 and
                        // shows as I.
                        if (k != null) kinds.merge(k.id
                                + (k == Elites.Kind.BADASS ? " " + Elites.ROMAN[Math.max(1,
                                        Math.min(5, m.getPersistentData().m_128451_("eternalEliteLevel")))] : ""),
                                1, Integer::sum);
                    }
                }
                say(c, "Wave " + d.wave + "/" + Rules.waves(d.raidTier) + " | to spawn " + d.spawnRemaining
                        + " | alive " + alive + " | elites alive " + kinds
                        + " | elite waves so far " + d.eliteWaves);
            }
            return 1;
        });
    }

    /** The gun balance overview: Age medians, strong guns, and one gun's costs. */
    static LiteralArgumentBuilder<CommandSourceStack> balance() {
        // With no argument it lists Age medians and strong guns; with a gun id it shows that gun's
        // figures and costs.
        return op("balance").executes(c -> {
            RecipeManager rm = c.getSource().m_81377_().m_129894_();
            Map<Integer, Double> med = CraftBalance.medians(rm);
            CraftBalance.Settings s = CraftBalance.settings();
            StringBuilder line = new StringBuilder("Age medians (damage a second, guns):");
            // Ages 1 to 5; an Age with no median shows "-". The bracket holds the peer count, 0
            // when absent.
            for (int a = 1; a <= 5; a++)
                line.append(" ").append(a).append("=").append(med.containsKey(a)
                        ? String.format(Locale.ROOT, "%.1f", med.get(a)) : "-")
                        .append(" (").append(CraftBalance.peers().getOrDefault(a, 0)).append(")");
            say(c, line.toString());
            ArrayList<String> strong = new ArrayList<>();
            for (WeaponPlatform.Entry e : WeaponPlatform.entries(rm, "gun", "")) {
                // Guns for which armory is true are skipped and never listed.
                if (CreateUnlocks.armory(e)) continue;
                double r = CraftBalance.ratio(e);
                // Only guns at or above the outlier ratio are listed.
                if (r < s.outlierFrom()) continue;
                WeaponPlatform.Cost rare = CraftBalance.surcharge(e, List.of());
                // The unit count is printed only when surcharge returns a cost.
                int units = CraftBalance.units(r, s.outlierFrom(), s.step(), s.maxUnits());
                strong.add(String.format(Locale.ROOT, "%s Age %d x%.2f %s",
                        CraftBalance.gunId(e), e.gate().age(), r,
                        rare == null ? "" : units + " part(s)"));
            }
            say(c, strong.size() + " guns at " + s.outlierFrom()
                    + "x their Age's median or more (each needs a rare part unless its recipe has one):");
            // Chat shows at most 20 lines; the full list always goes to the server log.
            strong.stream().limit(20).forEach(t -> say(c, " " + t));
            if (strong.size() > 20) say(c, " ... and " + (strong.size() - 20) + " more (all in the server log)");
            LogUtils.getLogger().info("[Eternal Defense] strong guns: {}", strong);
            return 1;
        }).then(Commands.m_82129_("gun", ResourceLocationArgument.m_106984_()).executes(c -> {
            RecipeManager rm = c.getSource().m_81377_().m_129894_();
            String id = ResourceLocationArgument.m_107011_(c, "gun").toString();
            // Matches either the gun's id or its recipe id and takes the first match.
            WeaponPlatform.Entry e = WeaponPlatform.entries(rm, "gun", "").stream()
                    .filter(x -> CraftBalance.gunId(x).equals(id) || x.recipeId().toString().equals(id))
                    .findFirst().orElse(null);
            if (e == null) return fail(c, "No gun table recipe makes " + id);
            // No median for the gun's Age leaves this null, printed as "-".
            Double med = CraftBalance.medians(rm).get(e.gate().age());
            double power = CraftBalance.power(CraftBalance.gunId(e));
            double r = CraftBalance.ratio(e);
            say(c, id + ": Age " + e.gate().age()
                    + (CraftBalance.override(e.gate().id(), e.recipeId().toString(), id) != null ? " (set by an Age line)" : "")
                    + String.format(Locale.ROOT, ", %.1f damage a second, Age median %s, %.2f times",
                            power, med == null ? "-" : String.format(Locale.ROOT, "%.1f", med), r));
            // Reading the costs can fail by reflection, which is reported as a failed command.
            try {
                List<WeaponPlatform.Cost> costs = WeaponPlatform.costs(e);
                StringBuilder b = new StringBuilder("Costs:");
                for (WeaponPlatform.Cost cost : costs) {
                    // Each cost shows its count and the item path of the ingredient's first
                    // matching stack, or "?" when it has none.
                    ItemStack[] items = cost.ingredient().m_43908_();
                    b.append(" ").append(cost.count()).append(" ")
                            .append(items.length == 0 ? "?" : BuiltInRegistries.f_257033_
                                    .m_7981_(items[0].m_41720_()).m_135815_())
                            .append(",");
                }
                // Cuts off the final character to drop the trailing comma. With no costs it cuts
                // the colon instead, leaving "Costs".
                say(c, b.substring(0, b.length() - 1));
            } catch (ReflectiveOperationException ex) {
                return fail(c, "Its recipe could not be read.");
            }
            return 1;
        }));
    }

    /** The Ages by hand: see them, read the config file again, count recipes by Age. */
    static LiteralArgumentBuilder<CommandSourceStack> ages() {
        return op("ages")
            .executes(c -> {
                // Copied into a TreeMap so the Ages print in sorted key order.
                TreeMap<String, Integer> o = new TreeMap<>(CraftBalance.overrides());
                say(c, o.size() + " Ages set by hand: " + o);
                return 1;
            })
            .then(Commands.m_82127_("reload").executes(c -> {
                // Rereads the Age lines; the tables use them at once, the recipe
                // rules only after /reload.
                int n = CraftBalance.reload();
                // The number shown is the count returned by reload.
                say(c, "Read again: " + n + " Ages set by hand (config/"
                        + "eternal-defense-ages.json and the mod's own). The tables use them at once;"
                        + " the recipe rules after /reload.");
                return 1;
            }))
            .then(Commands.m_82127_("count").executes(c -> {
                RecipeManager rm = c.getSource().m_81377_().m_129894_();
                // Counts recipes per kind for each Age.
                for (String kind : List.of("gun", "ammo", "attachment")) {
                    // Slots 1 to 5 are used and slot 0 stays empty. Ages outside the range are
                    // counted in Age 1 or Age 5.
                    int[] n = new int[6];
                    for (WeaponPlatform.Entry e : WeaponPlatform.entries(rm, kind, ""))
                        n[Math.max(1, Math.min(5, e.gate().age()))]++;
                    say(c, kind + ": Age 1 " + n[1] + ", Age 2 " + n[2] + ", Age 3 " + n[3]
                            + ", Age 4 " + n[4] + ", Age 5 " + n[5]);
                }
                return 1;
            }));
    }

    /**
     * Campaign data always comes from the overworld, wherever the command is run.
     */
    private static CampaignData campaign(CommandContext<CommandSourceStack> c) {
        return CampaignData.get(c.getSource().m_81377_().m_129783_());
    }
}
