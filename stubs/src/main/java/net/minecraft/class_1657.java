// Stand-in for Minecraft's PlayerEntity (net.minecraft.entity.player.PlayerEntity), intermediary class_1657.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    private final class_1796 itemCooldownManager = new class_1796();
    private final List<class_2561> messages = new ArrayList<>();

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile gameProfile) {
        super(class_1299.field_6097, world);
        this.gameProfile = gameProfile;
        setUuid(gameProfile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
    }

    /** getGameProfile */
    public GameProfile method_7334() { return gameProfile; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(gameProfile.getName()); }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    /** getAbilities */
    public class_1656 method_31549() { return abilities; }

    /** getItemCooldownManager */
    public class_1796 method_7357() { return itemCooldownManager; }

    /** isCreative */
    public boolean method_7337() { return abilities.field_7477; }

    /**
     * isSpectator is always false here, where Minecraft's PlayerEntity leaves it abstract for each
     * side to decide.
     */
    @Override
    public boolean method_7325() { return false; }

    @Override
    public float method_5751() { return 1.62F; }

    // ----- hands come from the inventory -----

    @Override
    public class_1799 method_6047() { return inventory.getMainHandStack(); }

    @Override
    public class_1799 method_6079() { return inventory.method_5438(class_1661.OFF_HAND_SLOT); }

    @Override
    public void setStackInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            inventory.method_5447(inventory.selectedSlot, stack);
        } else {
            inventory.method_5447(class_1661.OFF_HAND_SLOT, stack);
        }
    }

    // ----- messages -----

    /** sendMessage(text, overlay): the player receives the message (kept in order for the host to read). */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    /** The messages this player has received so far. */
    public List<class_2561> getMessages() { return Collections.unmodifiableList(messages); }

    /** dropItem(stack, throwRandomly, retainOwnership): throws the stack out as an item entity. */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        // throwRandomly and retainOwnership are ignored: the item always flies straight along the
        // look vector at 0.3, where Minecraft scatters it randomly or adds spread and records the
        // thrower.
        if (stack.method_7960() || method_37908() == null || method_37908().field_9236) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_18799(method_5828(1.0F).method_1021(0.3));
        method_37908().method_8649(item);
        return item;
    }

    // ----- ticking -----

    @Override
    public void method_5773() {
        super.method_5773();
        itemCooldownManager.update();
    }
}
