// Stand-in for Cobblemon's ClientStorageManager (not the real library): the party slot selected
// in the client's party overlay (set by the host, as the player's key presses would).
package com.cobblemon.mod.common.client.storage;

public final class ClientStorageManager {
    private int selectedSlot = 0;

    public int getSelectedSlot() { return selectedSlot; }

    public void setSelectedSlot(int slot) { this.selectedSlot = slot; }
}
