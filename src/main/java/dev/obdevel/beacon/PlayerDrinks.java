package dev.obdevel.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * What each player is owed, persisted: the drink, the time left and the layers of the same effects that ours displaced.
 */
final class PlayerDrinks extends SavedData {

    /**
     * This is the name the saved data is stored under. Changing it starts every player with no
     * drink, because the old entries are never read again.
     */
    static final String NAME = "eternal_defense_drinks_v1";

    /**
     * How far, in ticks, the time left on one of our effects may stray from the time we still owe and still count as ours.
     */
    static final int TOLERANCE = 40;

    static final class State {

        final DrinkData drink;

        /** The ticks we still owe; only counted down away from home. */
        int remaining;

        /** Whether the player was at home at the last check. */
        boolean home;

        /** Other layers of the drink's effects that ours displaced, put back when ours comes off. */
        final List<Covered> covered = new ArrayList<>();

        State(DrinkData drink, int remaining) {
            this.drink = drink;
            this.remaining = remaining;
        }

        /** Records a displaced layer, keeping the longest time per effect and amplifier. */
        void cover(ResourceLocation effect, Layer l) {
            // A zero-length layer has nothing left to give back, so it is not recorded.
            if (l.duration() == 0) {
                return;
            }
            for (Covered c : covered) {
                if (c.effect.equals(effect) && c.amplifier == l.amplifier()) {
                    // An endless layer (-1) always wins. Once a stored layer is endless, no finite
                    // one replaces it. Otherwise the longer time is kept: stored 200, incoming 300
                    // gives 300; incoming 100 leaves 200.
                    if (l.infinite() || (c.duration != -1 && l.duration() > c.duration)) {
                        c.duration = l.duration();
                    }
                    return;
                }
            }
            covered.add(new Covered(effect, l.amplifier(), l.duration(), l.ambient(), l.particles(), l.icon()));
        }
    }

    static final class Covered {

        final ResourceLocation effect;

        final int amplifier;

        int duration;

        final boolean ambient;

        final boolean particles;

        final boolean icon;

        Covered(ResourceLocation effect, int amplifier, int duration, boolean ambient, boolean particles, boolean icon) {
            this.effect = effect;
            this.amplifier = amplifier;
            this.duration = duration;
            this.ambient = ambient;
            this.particles = particles;
            this.icon = icon;
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Effect", this.effect.toString());
            t.m_128405_("Amplifier", this.amplifier);
            t.m_128405_("Duration", this.duration);
            t.m_128379_("Ambient", this.ambient);
            t.m_128379_("Particles", this.particles);
            t.m_128379_("Icon", this.icon);
            return t;
        }

        /**
         * An entry whose effect id cannot be parsed comes back as null, and load skips it.
         */
        static Covered load(CompoundTag t) {
            ResourceLocation id = ResourceLocation.m_135820_(t.m_128461_("Effect"));
            if (id == null) {
                return null;
            }
            return new Covered(id, t.m_128451_("Amplifier"), t.m_128451_("Duration"), t.m_128471_("Ambient"), t.m_128471_("Particles"), t.m_128471_("Icon"));
        }
    }

    /** The drink state of each player. */
    final Map<UUID, State> players = new HashMap<>();

    /** Set while we add effects ourselves, so our own adds are not taken for a drinker's. */
    private static boolean applying;

    static PlayerDrinks get(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        // This goes through the server rather than the given level, so players in any dimension
        // share one store.
        return server.m_129783_().m_8895_().m_164861_(PlayerDrinks::load, PlayerDrinks::new, NAME);
    }

    static PlayerDrinks load(CompoundTag n) {
        PlayerDrinks d = new PlayerDrinks();
        for (Tag t : n.m_128437_("Players", 10)) {
            CompoundTag c = (CompoundTag) t;
            DrinkData drink = DrinkData.load(c.m_128469_("Drink"));
            int ticks = c.m_128451_("Remaining");
            // Entries with no player id, an unreadable drink or no time left are dropped, not
            // restored.
            if (!c.m_128403_("Player") || drink == null || ticks <= 0) {
                continue;
            }
            // Saved time is capped at the drink's full length. A value saved above it cannot
            // outlast a fresh drink.
            State s = new State(drink, Math.min(ticks, drink.duration()));
            s.home = c.m_128471_("Home");
            for (Tag k : c.m_128437_("Covered", 10)) {
                Covered cv = Covered.load((CompoundTag) k);
                if (cv != null) {
                    s.covered.add(cv);
                }
            }
            d.players.put(c.m_128342_("Player"), s);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag n) {
        ListTag list = new ListTag();
        this.players.forEach((id, s) -> {
            CompoundTag c = new CompoundTag();
            c.m_128362_("Player", id);
            c.m_128365_("Drink", s.drink.save());
            c.m_128405_("Remaining", s.remaining);
            c.m_128379_("Home", s.home);
            ListTag cov = new ListTag();
            s.covered.forEach(k -> cov.add(k.save()));
            c.m_128365_("Covered", cov);
            list.add(c);
        });
        n.m_128365_("Players", list);
        return n;
    }

    static State of(ServerPlayer p) {
        return get(p.m_284548_()).players.get(p.m_20148_());
    }

    /**
     * Whether an effect looks like ours: the wanted amplifier, and either infinite, at the steady home time, or within the tolerance of the time we still owe.
     */
    static boolean ours(int amplifier, boolean infinite, int duration, int wantedAmplifier, boolean home, int remaining) {
        // A different amplifier is never ours, whatever its time.
        if (amplifier != wantedAmplifier) {
            return false;
        }
        if (infinite) {
            return true;
        }
        if (EndlessEffects.steadyTime(duration)) {
            return true;
        }
        // Example: with 1000 ticks owed, 960 to 1040 count as ours and 1041 does not.
        return Math.abs(duration - remaining) <= TOLERANCE;
    }

    /**
     * Ours is added only where the slot is empty or holds a weaker amplifier. An equal or stronger
     * effect is left on top.
     */
    static boolean mayApply(boolean present, int amplifier, int wantedAmplifier) {
        return !present || amplifier < wantedAmplifier;
    }

    private static boolean ours(MobEffectInstance e, DrinkData.Part part, State s) {
        return ours(e.m_19564_(), e.m_267577_(), e.m_19557_(), part.amplifier(), s.home, s.remaining);
    }

    static void drink(ServerPlayer p, DrinkData drink) {
        PlayerDrinks d = get(p.m_284548_());
        State old = d.players.get(p.m_20148_());
        // The previous drink's layers come off first. Otherwise its effects would stay on with
        // nothing tracking them.
        if (old != null) {
            takeOff(p, old);
        }
        State s = new State(drink, drink.duration());
        s.home = MealZone.at(p).home();
        d.players.put(p.m_20148_(), s);
        d.m_77762_();
        sync(p, s);
    }

    static void clear(ServerPlayer p) {
        PlayerDrinks d = get(p.m_284548_());
        State s = d.players.remove(p.m_20148_());
        if (s != null) {
            takeOff(p, s);
            d.m_77762_();
        }
    }

    static void forget(ServerPlayer p) {
        PlayerDrinks d = get(p.m_284548_());
        if (d.players.remove(p.m_20148_()) != null) {
            d.m_77762_();
        }
    }

    /** Strips our layers of every part of the drink off the player. */
    static void takeOff(ServerPlayer p, State s) {
        for (DrinkData.Part part : s.drink.parts()) {
            MobEffect e = part.mobEffect();
            if (e == null) {
                continue;
            }
            MobEffectInstance cur = p.m_21124_(e);
            boolean onOurs = cur != null && ours(cur, part, s);
            strip(p, e, part.amplifier(), onOurs, s);
        }
    }

    static void tick(ServerPlayer p) {
        PlayerDrinks d = get(p.m_284548_());
        State s = d.players.get(p.m_20148_());
        if (s == null) {
            return;
        }

        boolean home = MealZone.at(p).home();
        if (home != s.home) {
            s.home = home;
            d.m_77762_();
            sync(p, s);
        }

        /* The drink only runs down away from home. */
        if (!home) {
            // Saving every tick would be wasteful, so the state is marked dirty once a second. At
            // most twenty ticks of countdown are lost if the server stops in between.
            s.remaining--;
            if (p.f_19797_ % 20 == 0) {
                d.m_77762_();
            }
        }

        /* The covered layers run down alongside ours; endless ones stay. */
        s.covered.removeIf(c -> c.duration != -1 && --c.duration <= 0);

        if (s.remaining <= 0) {
            // The state leaves the map before stripping. topIsOurs is false here, so only an
            // endless layer at our amplifier is removed from the player, and the covered layers
            // are put back.
            d.players.remove(p.m_20148_());
            d.m_77762_();
            for (DrinkData.Part part : s.drink.parts()) {
                MobEffect e = part.mobEffect();
                if (e != null) {
                    strip(p, e, part.amplifier(), false, s);
                }
            }
            return;
        }

        // A resync every half second catches effects that changed without an event.
        if (p.f_19797_ % 10 == 0) {
            sync(p, s);
        }
    }

    static void sync(ServerPlayer p, State s) {
        for (DrinkData.Part part : s.drink.parts()) {
            MobEffect e = part.mobEffect();
            if (e == null) {
                continue;
            }
            MobEffectInstance cur = p.m_21124_(e);
            if (cur != null && ours(cur, part, s)) {
                // At home the steady home length is wanted. An endless layer has to go first,
                // since a finite add may not replace it.
                if (s.home && !EndlessEffects.settled(p, cur)) {
                    /* Not yet what home wants: an endless layer is stripped first, then the home length is applied. */
                    if (cur.m_267577_()) {
                        strip(p, e, part.amplifier(), true, s);
                    }
                    apply(p, e, part.amplifier(), EndlessEffects.home(p, e));
                } else if (!s.home && (cur.m_267577_() || EndlessEffects.steadyTime(cur.m_19557_()))) {
                    /* Away from home an endless or home-length layer is replaced by the time we still owe. */
                    strip(p, e, part.amplifier(), true, s);
                    apply(p, e, part.amplifier(), s.remaining);
                }
                continue;
            }

            /* Someone else's effect is on top: away from home ours is stripped from beneath it. */
            MobEffectInstance present = cur;
            if (present != null && !s.home) {
                // The strip passes no state, so the covered layers are not put back while ours is
                // still owed.
                strip(p, e, part.amplifier(), false, null);
            }
            // The slot is read again because the strip may have changed or emptied it.
            present = p.m_21124_(e);
            if (mayApply(present != null, present == null ? 0 : present.m_19564_(), part.amplifier())) {
                /* Remember the layers ours is about to displace. */
                if (present != null) {
                    for (Layer l : layers(present)) {
                        s.cover(part.effect(), l);
                    }
                }
                apply(p, e, part.amplifier(), s.home ? EndlessEffects.home(p, e) : s.remaining);
            }
        }
    }

    static void apply(ServerPlayer p, MobEffect effect, int amplifier, int duration) {
        MobEffectInstance shown = new MobEffectInstance(effect, duration, amplifier, false, true, true);
        // An empty curative list means no curing item takes our effect off.
        shown.setCurativeItems(new ArrayList<>());
        // The flag makes added() ignore this add, so our own effect is not recorded as a covered
        // layer.
        applying = true;
        try {
            p.m_7292_(shown);
        } finally {
            applying = false;
        }
    }

    record Layer(int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {

        boolean infinite() {
            return this.duration == -1;
        }
    }

    /**
     * The layers that stay when ours comes off: the top one goes if it is ours, and so does any endless layer at our amplifier.
     */
    static List<Layer> kept(List<Layer> layers, int amplifier, boolean topIsOurs) {
        // Index 0 is the visible top layer. Example: layers [ours amp 1, endless amp 1, 300 ticks
        // amp 0] at amplifier 1, with the top ours, keep only the 300-tick amp 0 layer.
        ArrayList<Layer> out = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            Layer l = layers.get(i);
            if (i != 0 || !topIsOurs) {
                if (l.amplifier() != amplifier || !l.infinite()) {
                    out.add(l);
                }
            }
        }
        return out;
    }

    static List<Layer> layers(MobEffectInstance cur) {
        ArrayList<Layer> out = new ArrayList<>();
        CompoundTag tag = cur.m_19555_(new CompoundTag());
        while (true) {
            // A missing ShowParticles or ShowIcon key counts as true.
            out.add(new Layer(tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"), !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles"), !tag.m_128441_("ShowIcon") || tag.m_128471_("ShowIcon")));
            // Each effect nests the one it hides under HiddenEffect. The walk follows that chain
            // from top to bottom and stops at the first layer with none.
            if (!tag.m_128425_("HiddenEffect", 10)) {
                return out;
            }
            tag = tag.m_128469_("HiddenEffect");
        }
    }

    /**
     * Removes our layers of one effect and puts the other layers back, together with the layers we covered.
     */
    static void strip(ServerPlayer p, MobEffect effect, int amplifier, boolean topIsOurs, State s) {
        MobEffectInstance cur = p.m_21124_(effect);
        ResourceLocation id = DrinkData.id(effect);
        boolean owed = s != null && s.covered.stream().anyMatch(c -> c.effect.equals(id));
        // Nothing is on the player and nothing is owed back, so there is nothing to do.
        if (cur == null && !owed) {
            return;
        }
        List<Layer> layers = cur == null ? List.of() : layers(cur);
        List<Layer> kept = kept(layers, amplifier, topIsOurs);
        /* Even with nothing to remove, covered layers may still be owed. */
        if (kept.size() == layers.size() && !owed) {
            return;
        }
        applying = true;
        // The counter is raised for the whole remove-and-readd, so the EndlessEffects code can
        // tell these changes are ours. It is lowered in finally even if an add throws.
        EndlessEffects.own++;
        try {
            // The effect is cleared and rebuilt only when a layer actually goes. Otherwise only
            // the covered layers are added.
            if (cur != null && kept.size() != layers.size()) {
                p.m_21195_(effect);
                for (Layer l : kept) {
                    // A zero-length layer would end at once, so it is skipped.
                    if (l.duration() != 0) {
                        p.m_7292_(new MobEffectInstance(effect, l.duration(), l.amplifier(), l.ambient(), l.particles(), l.icon()));
                    }
                }
            }
            if (s != null) {
                for (Covered c : s.covered) {
                    /* Covered layers go back, except an endless one at our amplifier. */
                    if (c.effect.equals(id) && c.duration != 0 && (c.amplifier != amplifier || c.duration != -1)) {
                        p.m_7292_(new MobEffectInstance(effect, c.duration, c.amplifier, c.ambient, c.particles, c.icon));
                    }
                }
            }
        } finally {
            applying = false;
            EndlessEffects.own--;
        }
    }

    static void added(ServerPlayer p, MobEffectInstance old, MobEffectInstance shown) {
        // Our own adds are ignored, and so are first adds with nothing underneath.
        if (applying || old == null || shown == null) {
            return;
        }
        State s = of(p);
        if (s == null) {
            return;
        }
        for (DrinkData.Part part : s.drink.parts()) {
            if (part.mobEffect() != shown.m_19544_()) {
                continue;
            }
            // Only effects landing on a layer we count as ours are recorded. Anything else is
            // simply someone else's effect.
            if (!ours(old, part, s)) {
                continue;
            }
            /* An equal or weaker effect landing on ours is remembered as covered. */
            if (shown.m_19564_() <= old.m_19564_()) {
                s.cover(part.effect(), new Layer(shown.m_19557_(), shown.m_19564_(), shown.m_19571_(), shown.m_19572_(), shown.m_19575_()));
                get(p.m_284548_()).m_77762_();
            }
        }
    }

    static final class DrinkEvents {

        @SubscribeEvent
        public void tick(TickEvent.PlayerTickEvent e) {
            // This runs only at the end of the tick and only for living server players, so a dead
            // player's drink does not run down.
            if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p && p.m_6084_()) {
                PlayerDrinks.tick(p);
            }
        }

        @SubscribeEvent
        public void login(PlayerEvent.PlayerLoggedInEvent e) {
            if (e.getEntity() instanceof ServerPlayer p) {
                State s = of(p);
                if (s != null) {
                    // Home is re-read at login, since the player may have logged in somewhere else
                    // than where they logged out.
                    s.home = MealZone.at(p).home();
                    sync(p, s);
                }
            }
        }

        @SubscribeEvent
        public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
            if (e.getEntity() instanceof ServerPlayer p) {
                // Make sure the state gets saved
                get(p.m_284548_()).m_77762_();
            }
        }

        /**
         * Lowest priority, so a death cancelled by another handler keeps the drink.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void death(LivingDeathEvent ev) {
            if (ev.getEntity() instanceof ServerPlayer p && !ev.isCanceled()) {
                // The state is dropped without stripping the effects first.
                forget(p);
            }
        }

        @SubscribeEvent
        public void respawn(PlayerEvent.PlayerRespawnEvent e) {
            if (e.getEntity() instanceof ServerPlayer p) {
                // Put the drink's effects back on the respawned player
                State s = of(p);
                if (s != null) {
                    sync(p, s);
                }
            }
        }

        @SubscribeEvent
        public void effectAdded(MobEffectEvent.Added e) {
            if (e.getEntity() instanceof ServerPlayer p) {
                added(p, e.getOldEffectInstance(), e.getEffectInstance());
            }
        }
    }
}
