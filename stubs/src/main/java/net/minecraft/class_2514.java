// Stand-in for Minecraft's AbstractNbtNumber (net.minecraft.nbt.AbstractNbtNumber), intermediary class_2514.
package net.minecraft;

// The number kinds differ only in the value's Java type, type id and SNBT suffix, kept here.
public abstract class class_2514 implements class_2520 {
    private final Number value;
    private final byte type;
    private final String suffix;

    class_2514(Number value, byte type, String suffix) {
        this.value = value;
        this.type = type;
        this.suffix = suffix;
    }

    public Number numberValue() {
        return value;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public String asString() {
        return String.valueOf(numberValue());
    }

    @Override
    public class_2520 method_10707() {
        return this; // immutable
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2514 other && other.getType() == getType() && other.numberValue().equals(numberValue());
    }

    @Override
    public int hashCode() {
        return numberValue().hashCode() * 31 + getType();
    }

    @Override
    public String toString() {
        return value + suffix;
    }
}
