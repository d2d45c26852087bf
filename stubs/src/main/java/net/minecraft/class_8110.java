// Stand-in for Minecraft's DamageType (net.minecraft.entity.damage.DamageType), intermediary class_8110.
package net.minecraft;

public final class class_8110 {
}
