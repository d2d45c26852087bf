// Stand-in for Minecraft's AbstractNbtNumber (net.minecraft.nbt.AbstractNbtNumber), intermediary class_2514.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract Number numberValue();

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
}
