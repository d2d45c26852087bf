// Stand-in for Minecraft's Window (net.minecraft.client.util.Window), intermediary class_1041.
// No real window: the handle is 0 and the keys held down are set by the host.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1041 {
    private final Set<Integer> keysDown = new HashSet<>();

    public long method_4490() {
        return 0L;
    }

    public void setKeyDown(int key, boolean down) {
        if (down) {
            this.keysDown.add(key);
        } else {
            this.keysDown.remove(key);
        }
    }

    public boolean isKeyDown(int key) {
        return this.keysDown.contains(key);
    }
}
