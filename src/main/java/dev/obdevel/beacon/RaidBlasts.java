/*
 * Decides an exploded block's fate: journaled inside the zone, kept outside if spared, else
 * broken.
 */
package dev.obdevel.beacon;

final class RaidBlasts {
	static final int CREEPER_NEAR_ZONE = 16;

	enum Fate { JOURNAL, KEEP, BREAK }

	private RaidBlasts() {
	}

	static boolean spareOutside(boolean raider, boolean creeper, int blocksOutsideZone) {
		return raider || creeper && blocksOutsideZone <= CREEPER_NEAR_ZONE;
	}

	static Fate fate(boolean insideZone, boolean spareOutside) {
		return insideZone ? Fate.JOURNAL : spareOutside ? Fate.KEEP : Fate.BREAK;
	}

	static int outside(int dx, int dz, int radius) {
		// Square-radius distance beyond the zone, so dx=20, dz=-5 with radius 10 gives 10.
		return Math.max(Math.abs(dx), Math.abs(dz)) - radius;
	}
}
