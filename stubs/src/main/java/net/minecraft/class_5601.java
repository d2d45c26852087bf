// Stand-in for Minecraft's EntityModelLayer (net.minecraft.client.render.entity.model.EntityModelLayer), intermediary class_5601.
package net.minecraft;

public record class_5601(class_2960 id, String name) {
}
