// Stand-in for Minecraft's NbtOps (net.minecraft.nbt.NbtOps), intermediary class_2509: the NBT format for DataFixerUpper.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public final class class_2509 implements DynamicOps<class_2520> {
    /** INSTANCE */
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
