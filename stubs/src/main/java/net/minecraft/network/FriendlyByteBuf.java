// Stand-in for Minecraft's FriendlyByteBuf: only the members this mod calls, over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Reads and writes game values to the bytes of a netty buffer. */
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;
    /** Items found in no registry, so they still round-trip within this process. */
    private static final List<Item> UNREGISTERED = new ArrayList<>();

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** A buffer over a new growable heap buffer. */
    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    /** The netty buffer underneath. */
    public ByteBuf unwrap() { return source; }

    // ── plain values ──
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }

    // ── var numbers ──
    /** writeVarInt: 7 bits per byte, low bits first. */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    /** readVarInt. */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = source.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeVarLong. */
    public FriendlyByteBuf m_130103_(long v) {
        while ((v & ~0x7FL) != 0) {
            source.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte((int) v);
        return this;
    }

    /** readVarLong. */
    public long m_130258_() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = source.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeVarIntArray: length, then each value. */
    public FriendlyByteBuf m_130089_(int[] values) {
        m_130130_(values.length);
        for (int v : values) m_130130_(v);
        return this;
    }

    /** readVarIntArray. */
    public int[] m_130100_() {
        int n = m_130242_();
        if (n < 0 || n > source.readableBytes()) throw new RuntimeException("VarIntArray with size " + n + " is too big");
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = m_130242_();
        return a;
    }

    // ── text ──
    /** writeUtf: length in bytes, then UTF-8. */
    public FriendlyByteBuf m_130070_(String s) {
        // The game throws netty's EncoderException for an over-long string; this stub throws a
        // plain RuntimeException, so code that catches EncoderException will not see it.
        if (s.length() > MAX_STRING) throw new RuntimeException("String too big (was " + s.length() + " characters)");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf. */
    public String m_130277_() {
        int n = m_130242_();
        // Unlike this stub, the game throws netty's DecoderException here. After decoding, it also
        // rejects a string longer than 32767 characters. This stub has no such check on the
        // decoded length.
        if (n < 0 || n > MAX_STRING * 3) throw new RuntimeException("The received string is too long: " + n);
        if (n > source.readableBytes()) throw new RuntimeException("Not enough bytes for a string of " + n);
        String s = source.toString(source.readerIndex(), n, StandardCharsets.UTF_8);
        source.skipBytes(n);
        return s;
    }

    private FriendlyByteBuf writeId(ResourceLocation id) { return m_130070_(id.toString()); }

    private ResourceLocation readId() { return new ResourceLocation(m_130277_()); }

    // ── game values ──
    /** writeBlockPos: the packed long. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos. */
    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }

    /** writeUUID. */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID. */
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    /** writeEnum: the ordinal as a var int. */
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); }

    /** readEnum. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeNbt: the compound in binary form (null writes the end marker). */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        try {
            NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt: the compound, or null. */
    public CompoundTag m_130260_() {
        try {
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeItem: present flag, item id, count, tag. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            writeBoolean(false);
            return this;
        }
        writeBoolean(true);
        Item item = stack.m_41720_();
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(item);
        if (id == null) id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
        if (id == null) {
            synchronized (UNREGISTERED) {
                int i = UNREGISTERED.indexOf(item);
                if (i < 0) {
                    i = UNREGISTERED.size();
                    UNREGISTERED.add(item);
                }
                id = new ResourceLocation("unregistered", Integer.toString(i));
            }
        }
        // The game writes the item's numeric registry id here as a var int. This stub writes the
        // id as text instead, and an item found in no registry gets a per-process index under the
        // namespace "unregistered", so these bytes do not match the game's and only round-trip
        // within this process.
        writeId(id);
        writeByte(stack.m_41613_());
        m_130079_(stack.m_41782_() ? stack.m_41783_() : null);
        return this;
    }

    /** readItem. */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        ResourceLocation id = readId();
        int count = readByte();
        CompoundTag tag = m_130260_();
        Item item;
        if (id.m_135827_().equals("unregistered")) {
            synchronized (UNREGISTERED) {
                item = UNREGISTERED.get(Integer.parseInt(id.m_135815_()));
            }
        } else {
            item = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == null) item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(id);
        }
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag);
        return stack;
    }
}
