// Stand-in for Minecraft's CompoundTag (not the real game): an NBT map from names to tags; missing keys read 0/false/"".
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new HashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    @Override
    public byte getId() {
        return 10;
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    @Nullable
    public Tag m_128365_(String key, Tag value) {
        if (value == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    public void m_128344_(String key, byte value) {
        tags.put(key, NumericTag.ofByte(value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, NumericTag.ofInt(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, NumericTag.ofLong(value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, NumericTag.ofDouble(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.valueOf(value));
    }

    public void m_128385_(String key, int[] value) {
        tags.put(key, new IntArrayTag(value));
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, NumericTag.ofByte(value ? (byte) 1 : (byte) 0));
    }

    private byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? 0 : tag.getId();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    // Type-checked: 99 accepts any number type (1..6).
    public boolean m_128425_(String key, int tagType) {
        int id = getTagType(key);
        if (id == tagType) {
            return true;
        }
        return tagType == 99 && id >= 1 && id <= 6;
    }

    public byte m_128445_(String key) {
        return m_128425_(key, 99) ? ((NumericTag) tags.get(key)).getAsByte() : 0;
    }

    public int m_128451_(String key) {
        return m_128425_(key, 99) ? ((NumericTag) tags.get(key)).getAsInt() : 0;
    }

    public long m_128454_(String key) {
        return m_128425_(key, 99) ? ((NumericTag) tags.get(key)).getAsLong() : 0L;
    }

    public double m_128459_(String key) {
        return m_128425_(key, 99) ? ((NumericTag) tags.get(key)).getAsDouble() : 0.0;
    }

    public String m_128461_(String key) {
        return m_128425_(key, 8) ? ((StringTag) tags.get(key)).getAsString() : "";
    }

    public int[] m_128465_(String key) {
        return m_128425_(key, 11) ? ((IntArrayTag) tags.get(key)).getAsIntArray() : new int[0];
    }

    public CompoundTag m_128469_(String key) {
        return m_128425_(key, 10) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (getTagType(key) == 9) {
            ListTag list = (ListTag) tags.get(key);
            if (!list.isEmpty() && list.getElementType() != elementType) {
                return new ListTag();
            }
            return list;
        }
        return new ListTag();
    }

    public boolean m_128471_(String key) {
        return m_128445_(key) != 0;
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copied = new HashMap<>();
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            copied.put(entry.getKey(), entry.getValue().copy());
        }
        return new CompoundTag(copied);
    }

    public CompoundTag m_6426_() {
        return copy();
    }

    // Each entry as (type id, name, payload), ended by a 0 byte.
    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            writeString(out, entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    // Reads what write(DataOutput) wrote.
    public static CompoundTag read(DataInput in) throws IOException {
        // Reads without the depth and size limits the game applies, so deeply nested or oversized
        // input is not rejected here.
        CompoundTag result = new CompoundTag();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = readString(in);
            result.tags.put(key, readPayload(id, in));
        }
        return result;
    }

    /**
     * Only ids 1, 3, 4, 6, 8, 9, 10 and 11 are read; the game also reads short, float, byte-array
     * and long-array tags, which here throw IOException.
     */
    static Tag readPayload(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1:
                return NumericTag.ofByte(in.readByte());
            case 3:
                return NumericTag.ofInt(in.readInt());
            case 4:
                return NumericTag.ofLong(in.readLong());
            case 6:
                return NumericTag.ofDouble(in.readDouble());
            case 8:
                return StringTag.valueOf(readString(in));
            case 9: {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(type, in));
                }
                return list;
            }
            case 10:
                return read(in);
            case 11: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            default:
                throw new IOException("Unknown tag type " + id);
        }
    }

    /**
     * Writes an int byte count then UTF-8 bytes; the game's NBT strings use DataOutput.writeUTF
     * with a two-byte length, so the two formats don't mix.
     */
    static void writeString(DataOutput out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    static String readString(DataInput in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Joins key:value with each value's own toString and never quotes keys, unlike the game,
        // which quotes keys holding characters outside its simple pattern.
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return sb.append('}').toString();
    }
}
