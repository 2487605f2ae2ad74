// Stand-in for Minecraft's MenuType: only the members this mod calls.
package net.minecraft.world.inventory;

/**
 * A menu kind, with the factory that builds its client-side menu. Forge's extra-data factory
 * plugs in by overriding {@link MenuSupplier#create(int, net.minecraft.world.entity.player.Inventory,
 * net.minecraft.network.FriendlyByteBuf)}.
 */
public class MenuType<T extends AbstractContainerMenu> {
    /**
     * Unlike Minecraft, these types are plain fields, not entered in the menu registry.
     */
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39957_, id, inv, new net.minecraft.world.SimpleContainer(9), 1));
    public static final MenuType<ChestMenu> f_39958_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39958_, id, inv, new net.minecraft.world.SimpleContainer(18), 2));
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39959_, id, inv, new net.minecraft.world.SimpleContainer(27), 3));
    public static final MenuType<ChestMenu> f_39960_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39960_, id, inv, new net.minecraft.world.SimpleContainer(36), 4));
    public static final MenuType<ChestMenu> f_39962_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39962_, id, inv, new net.minecraft.world.SimpleContainer(54), 6));

    private final MenuSupplier<T> constructor;

    /**
     * Minecraft's constructor also takes feature flags; none here.
     */
    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** create: the client menu without extra data. */
    public T m_39985_(int containerId, net.minecraft.world.entity.player.Inventory inventory) {
        return constructor.m_39994_(containerId, inventory);
    }

    /** Forge: the client menu built from the extra data the server wrote. */
    public T create(int containerId, net.minecraft.world.entity.player.Inventory inventory,
            net.minecraft.network.FriendlyByteBuf extraData) {
        return constructor.create(containerId, inventory, extraData);
    }

    /** Builds a client menu. */
    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create. */
        T m_39994_(int containerId, net.minecraft.world.entity.player.Inventory inventory);

        /** Builds with the extra data; ignores it by default. */
        default T create(int containerId, net.minecraft.world.entity.player.Inventory inventory,
                net.minecraft.network.FriendlyByteBuf extraData) {
            return m_39994_(containerId, inventory);
        }
    }
}
