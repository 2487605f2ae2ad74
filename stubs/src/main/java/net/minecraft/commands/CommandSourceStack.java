// Stand-in for Minecraft's CommandSourceStack: only the members this mod calls, plus a plain constructor.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: entity, position, level, permission level, server and name. */
public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;
    private final String textName;
    private final Component displayName;
    private final List<Component> messages = new ArrayList<>();

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel,
            MinecraftServer server, String textName, Component displayName) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.textName = textName;
        this.displayName = displayName;
    }

    /** hasPermission. */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendSuccess: records the feedback and sends it to the source's player, if any. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }

    /** sendFailure: records the error and sends it to the source's player, if any. */
    public void m_81352_(Component message) {
        send(Component.m_237119_().m_7220_(message).m_130940_(net.minecraft.ChatFormatting.RED));
    }

    /**
     * The broadcast flag is ignored here; Minecraft also tells operators when it is set.
     */
    private void send(Component message) {
        messages.add(message);
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
    }

    /** The feedback and errors sent to this source so far, in order. */
    public List<Component> getMessages() { return Collections.unmodifiableList(messages); }

    /** getPlayerOrException. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException(Component.m_237115_("permissions.requires.player"));
    }

    /** getEntity. */
    public Entity m_81373_() { return entity; }
    /** getPosition. */
    public Vec3 m_81371_() { return position; }
    /** getLevel. */
    public ServerLevel m_81372_() { return level; }
    /** getServer. */
    public MinecraftServer m_81377_() { return server; }
    /** getTextName. */
    public String m_81368_() { return textName; }
    /** getDisplayName. */
    public Component m_81357_() { return displayName; }
}
