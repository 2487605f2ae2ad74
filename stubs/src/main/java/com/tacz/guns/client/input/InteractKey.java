// Stand-in for TaCZ's InteractKey: the interact key mapping that TaCZ registers on the client.
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

/** TaCZ's interact key: O by default, in game. */
public final class InteractKey {
    private InteractKey() {}

    public static final KeyMapping INTERACT_KEY = new KeyMapping("key.tacz.interact.desc", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, 79, "key.category.tacz");
}
