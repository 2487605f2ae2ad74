package dev.obdevel.beacon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Session;

import org.junit.jupiter.api.Test;

/** The catapult seller on the FOB screen: a specialty lot bought for Ardent, thrown to the beacon (a trader's too); its refusals. */
class CatapultSellerTest {
    /**
     * Set by seller() from the planted FOB and matched in landed() against the thrown and landed
     * messages, so only this FOB's catapult counts.
     */
    private String name;

    /** An ACTIVE FOB at 42 63 42 researched to the seller's level, its catapult at 46 63 38, its screen on the seller's tab, {@code ardent} carried. */
    private Session seller(int ardent) {
        Session s = FobTestWorld.withBeacon();
        name = FobTestWorld.plant(s, 42, 42);
        FobTestWorld.run(s, "/fob complete", "give eternal_defense:supply_catapult", "use 46 63 38", "give diamond 60",
                "give eternal_defense:ardent_energy " + ardent, "useblock 42 63 42");
        for (int i = 0; i < 6; i++) s.run("button 14");
        FobTestWorld.run(s, "press fob.tab.seller", "tick 2");
        return s;
    }

    /** The first offer's single lot: bought, paid, thrown, and landed by the beacon as a parcel holding that offer's loot. */
    @Test
    void sells() {
        Session s = seller(4);
        assertTrue(FobTestWorld.screen(s).contains("tactical.seller.view.ready"), s.screen().toString());
        // Lot buttons read "x" plus the lot size; substring(1) drops the "x", so "x16" gives "16"
        // for the landed and carried checks.
        String lot = s.screen().stream().filter(t -> t.matches("x\\d+")).findFirst().orElseThrow();
        String took = landed(s, "press " + lot, lot.substring(1));
        // The specialty is rolled, so any rolled specialty passes whose first option's lot size
        // matches the shown lot and whose id is in the parcel.
        assertTrue(RouteRules.Specialty.ROLLED.stream().map(sp -> sp.options().get(0)).anyMatch(o ->
                lot.equals("x" + CatapultRules.lotSize(o)) && took.endsWith("carried " + lot.substring(1) + " " + o.id())), took);
    }

    /** A trader FOB's flower lot (a good only the trader sells): bought, it lands by the beacon as a parcel holding it. */
    @Test
    void sellsTraderGoods() {
        Session s = seller(4);
        // Re-plants up to 60 times until a sea pickle shows, which this test takes as the sign of
        // a trader FOB. If none turns up, the test goes on with the last session.
        for (int i = 0; i < 60 && !FobTestWorld.screen(s).contains("item.minecraft.sea_pickle"); i++) s = seller(4);
        // indexOf gives -1 if dandelion is missing from the trader loot, and get(-1) then throws.
        int offer = RouteRules.TRADER_LOOT.stream().map(RouteRules.Loot::id).toList().indexOf("minecraft:dandelion");
        String n = "" + CatapultRules.lotSize(RouteRules.TRADER_LOOT.get(offer));
        String took = landed(s, "button " + SupplyCatapult.sellButton(0, offer, 0), n);
        assertTrue(took.endsWith("carried " + n + " minecraft:dandelion"), took);
    }

    /** Buys one lot with the line, paying all 4 Ardent; it is thrown and lands by the beacon as a parcel of {@code n}; answers its first slot taken. */
    private String landed(Session s, String buy, String n) {
        s.run(buy);
        assertTrue(FobTestWorld.screen(s).contains("tactical.seller.bought"), s.screen().toString());
        // seller(4) carries exactly 4 Ardent, so one lot must leave none.
        assertTrue(!s.run("inv").toString().contains("ardent_energy"), s.run("inv").toString());
        FobTestWorld.run(s, "tick 100");
        assertTrue(s.messages().stream().anyMatch(m -> m.startsWith("gui.eternal_defense.catapult.thrown " + name)), s.messages().toString());
        FobTestWorld.run(s, "tp 5 64 9", "tick 300");
        assertTrue(s.messages().stream().anyMatch(m -> m.startsWith("gui.eternal_defense.catapult.landed " + name + " " + n + " ")),
                s.messages().toString());
        // Opening the parcel puts its contents in the menu, and slot 0 is its first slot.
        s.run("useentity eternal_defense:support_parcel");
        return s.run("slot 0").get(0);
    }

    /** Refused with nothing spent: Ardent short, the queue holding 4, the FOB closed. */
    @Test
    void refusals() {
        // 3 Ardent is one short of a lot's 4.
        Session s = seller(3);
        String sell = "button " + SupplyCatapult.SELL;
        s.run(sell);
        assertTrue(FobTestWorld.screen(s).contains("tactical.seller.short"), s.screen().toString());
        assertTrue(s.run("inv").toString().contains(" 3 eternal_defense:ardent_energy"), s.run("inv").toString());
        // 3 + 17 = 20 Ardent. Four queued sells at 4 each spend 16, and the fifth is refused as
        // busy, leaving 4.
        FobTestWorld.run(s, "give eternal_defense:ardent_energy 17", sell, sell, sell, sell, sell);
        assertTrue(FobTestWorld.screen(s).contains("tactical.seller.busy"), s.screen().toString());
        assertTrue(s.run("inv").toString().contains(" 4 eternal_defense:ardent_energy"), s.run("inv").toString());
        // After the reset a sell is refused without spending, so the 4 stay.
        FobTestWorld.run(s, "/fob reset", sell);
        assertTrue(FobTestWorld.screen(s).contains("tactical.seller.refused.down"), s.screen().toString());
        assertTrue(s.run("inv").toString().contains(" 4 eternal_defense:ardent_energy"), s.run("inv").toString());
    }
}
