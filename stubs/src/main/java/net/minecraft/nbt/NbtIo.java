// Stand-in for Minecraft's NbtIo: writes and reads tags as bytes.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Binary form of tags (type id, name, payload), used by FriendlyByteBuf. */
public final class NbtIo {
    private NbtIo() {}

    /** Writes a compound (or the end marker for null). */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        // A null compound writes just the end byte here, whereas the game's write reads the tag's
        // type id first and so throws NullPointerException on null.
        if (tag == null) {
            out.writeByte(Tag.TAG_END);
            return;
        }
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        payload(tag, out);
    }

    /** Reads a compound written by {@link #write}; null for the end marker. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        // An end byte gives null here, where the game throws an IOException because the root is
        // not a compound.
        if (type == Tag.TAG_END) return null;
        in.readUTF();
        Tag t = readPayload(type, in);
        if (!(t instanceof CompoundTag c)) throw new IOException("Root tag must be a compound");
        return c;
    }

    private static void payload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof NumericTag n) {
            switch (tag.m_7060_()) {
                case Tag.TAG_BYTE -> out.writeByte(n.value().byteValue());
                case Tag.TAG_SHORT -> out.writeShort(n.value().shortValue());
                case Tag.TAG_INT -> out.writeInt(n.value().intValue());
                case Tag.TAG_LONG -> out.writeLong(n.value().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(n.value().floatValue());
                default -> out.writeDouble(n.value().doubleValue());
            }
        } else if (tag instanceof StringTag) {
            out.writeUTF(tag.m_7916_());
        } else if (tag instanceof ByteArrayTag a) {
            out.writeInt(a.getAsByteArray().length);
            out.write(a.getAsByteArray());
        } else if (tag instanceof IntArrayTag a) {
            out.writeInt(a.getAsIntArray().length);
            for (int v : a.getAsIntArray()) out.writeInt(v);
        } else if (tag instanceof LongArrayTag a) {
            out.writeInt(a.getAsLongArray().length);
            for (long v : a.getAsLongArray()) out.writeLong(v);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.getElementType());
            out.writeInt(l.size());
            for (Tag t : l) payload(t, out);
        } else if (tag instanceof CompoundTag c) {
            for (String key : c.m_128431_()) {
                Tag t = c.m_128423_(key);
                out.writeByte(t.m_7060_());
                out.writeUTF(key);
                payload(t, out);
            }
            out.writeByte(Tag.TAG_END);
        } else {
            throw new IOException("Unknown tag " + tag);
        }
    }

    /**
     * No byte count or nesting depth is tracked while reading, unlike the game, whose accounter
     * and depth check throw on oversized or too deeply nested data.
     */
    private static Tag readPayload(byte type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_SHORT: return new ShortTag(in.readShort());
            case Tag.TAG_INT: return new IntTag(in.readInt());
            case Tag.TAG_LONG: return new LongTag(in.readLong());
            case Tag.TAG_FLOAT: return new FloatTag(in.readFloat());
            case Tag.TAG_DOUBLE: return new DoubleTag(in.readDouble());
            case Tag.TAG_STRING: return new StringTag(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte element = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(element, in));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != Tag.TAG_END; t = in.readByte()) {
                    String key = in.readUTF();
                    c.m_128365_(key, readPayload(t, in));
                }
                return c;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
