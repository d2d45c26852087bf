// Stand-in for Minecraft's PersistentState (net.minecraft.world.PersistentState), intermediary class_18.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    /** writeNbt: the state's data into the given compound. */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup);

    /** markDirty: the state is saved on the next save. */
    public void method_80() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** PersistentState.Type: how to make a new state and how to read a saved one. */
    public record class_8645<T extends class_18>(Supplier<T> constructor,
                                                  BiFunction<class_2487, class_7225.class_7874, T> deserializer,
                                                  class_4284 type) {
    }
}
