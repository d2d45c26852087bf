// Stand-in for brigadier's Message (com.mojang.brigadier.Message): a text that can be shown; Minecraft's Text implements it.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
