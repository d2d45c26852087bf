/*
 * Acts as an invisible overlay that captures input for a dropdown only while isOpen reports true.
 * Mouse events inside the rectangle given by the four IntSuppliers are offered to target first and
 * then reported as handled whatever target returns. Key and character events are taken with no
 * position check. Bounds and open state are read from the suppliers on every call, so the overlay
 * follows a dropdown that moves or resizes without being updated.
 */
package net.briretra.kantonpcs.screen.custom.battlenpc;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_6379;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

/**
 * Invisible overlay that swallows input over the dropdown area while the dropdown is open.
 */
@Environment(EnvType.CLIENT)
public class DropdownInputShield implements class_364, class_4068, class_6379 {
    /**
     * May be null; each forwarding call checks it, and once the shield decides to act its result
     * is true whether or not target handled the event.
     */
    private final class_364 target;

    /**
     * Queried on every hit test rather than cached, so the next event already sees any change in
     * the dropdown's position or size.
     */
    private final IntSupplier xSupplier;
    private final IntSupplier ySupplier;
    private final IntSupplier wSupplier;
    private final IntSupplier hSupplier;

    /**
     * Gate for every handler: while it is false, each one returns false, so input passes on to
     * whatever lies beneath.
     */
    private final BooleanSupplier isOpen;

    public DropdownInputShield(
            class_364 target,
            IntSupplier xSupplier,
            IntSupplier ySupplier,
            IntSupplier wSupplier,
            IntSupplier hSupplier,
            BooleanSupplier isOpen
    ) {
        this.target = target;
        this.xSupplier = xSupplier;
        this.ySupplier = ySupplier;
        this.wSupplier = wSupplier;
        this.hSupplier = hSupplier;
        this.isOpen = isOpen;
    }

    // ------------------------------------------------------------
    // Hit testing (ALWAYS relative to the dropdown position)
    // ------------------------------------------------------------

    private boolean within(double mx, double my) {
        int x = xSupplier.getAsInt();
        int y = ySupplier.getAsInt();
        int w = wSupplier.getAsInt();
        int h = hSupplier.getAsInt();

        // Both edges are inclusive, so the hit area is one pixel wider and taller than w by h:
        // with x=10 and w=100, mx=10 and mx=110 hit but 110.5 misses.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    // ------------------------------------------------------------
    // Invisible
    // ------------------------------------------------------------

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // nothing
    }

    // ------------------------------------------------------------
    // Mouse handling
    // ------------------------------------------------------------

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!isOpen.getAsBoolean()) return false;
        if (!within(mouseX, mouseY)) return false;

        // Let target handle first, then swallow
        if (target != null && target.method_25402(mouseX, mouseY, button)) return true;
        // Consumed even when target declines or is null, so elements under the open dropdown never
        // receive a button event inside its area.
        return true; // swallow
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (!isOpen.getAsBoolean()) return false;
        if (!within(mouseX, mouseY)) return false;

        if (target != null && target.method_25406(mouseX, mouseY, button)) return true;
        return true;
    }

    /**
     * Same forward-then-consume pattern for the two-axis amount event, keeping it from reaching
     * elements under the open list.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double hAmount, double vAmount) {
        if (!isOpen.getAsBoolean()) return false;
        if (!within(mouseX, mouseY)) return false;

        if (target != null && target.method_25401(mouseX, mouseY, hAmount, vAmount)) return true;
        return true;
    }

    // ------------------------------------------------------------
    // Key handling (outside is irrelevant)
    // ------------------------------------------------------------

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        // No within check here: while open, every key event is consumed, even with a null target.
        if (!isOpen.getAsBoolean()) return false;

        if (target != null && target.method_25404(key, scan, modifiers)) return true;
        return true;
    }

    @Override
    public boolean method_16803(int key, int scan, int modifiers) {
        if (!isOpen.getAsBoolean()) return false;

        if (target != null && target.method_16803(key, scan, modifiers)) return true;
        return true;
    }

    /**
     * Character input follows the same rule, so typed characters reach only target while the
     * dropdown is open.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isOpen.getAsBoolean()) return false;

        if (target != null && target.method_25400(chr, modifiers)) return true;
        return true;
    }

    // ------------------------------------------------------------
    // Focus / hover (none)
    // ------------------------------------------------------------

    @Override
    public void method_25365(boolean focused) {
        // no-op
    }

    /**
     * Always false, and method_25365 ignores its argument, so a focus request never changes what
     * this reports.
     */
    @Override
    public boolean method_25370() {
        return false; // shield should never be focused
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Uses the same open check and inclusive rectangle as the mouse handlers, so hover and
        // input capture always agree.
        return isOpen.getAsBoolean() && within(mouseX, mouseY);
    }

    // ------------------------------------------------------------
    // Accessibility
    // ------------------------------------------------------------

    @Override
    public class_6379.class_6380 method_37018() {
        return class_6379.class_6380.field_33785;
    }

    @Override
    public void method_37020(class_6382 builder) {
        // Adds the fixed string "Dropdown" under field_33788, whatever target contains.
        builder.method_37033(class_6381.field_33788, "Dropdown");
    }
}
