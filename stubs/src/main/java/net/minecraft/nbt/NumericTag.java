// Stand-in for Minecraft's NumericTag (not the real game): an NBT byte (also a boolean), int, long or double, readable as any number type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Stands in for the game's separate byte, int, long and double tag classes, told apart by id.
 */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number data;

    private NumericTag(byte id, Number data) {
        this.id = id;
        this.data = data;
    }

    public static NumericTag ofByte(byte data) {
        return new NumericTag((byte) 1, data);
    }

    public static NumericTag ofInt(int data) {
        return new NumericTag((byte) 3, data);
    }

    public static NumericTag ofLong(long data) {
        return new NumericTag((byte) 4, data);
    }

    public static NumericTag ofDouble(double data) {
        return new NumericTag((byte) 6, data);
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(data.byteValue());
            case 3 -> out.writeInt(data.intValue());
            case 4 -> out.writeLong(data.longValue());
            default -> out.writeDouble(data.doubleValue());
        }
    }

    public long getAsLong() {
        return id == 6 ? (long) Math.floor(data.doubleValue()) : data.longValue();
    }

    public int getAsInt() {
        return id == 6 ? (int) Math.floor(data.doubleValue()) : data.intValue();
    }

    public byte getAsByte() {
        return (byte) (getAsInt() & 0xFF);
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && id == other.id && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return 31 * id + data.hashCode();
    }

    @Override
    public String toString() {
        // Bare number; the game adds b, L or d for byte, long and double.
        return data.toString();
    }
}
