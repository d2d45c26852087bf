// Stand-in for Minecraft's EntityHitResult (net.minecraft.util.hit.EntityHitResult), intermediary class_3966: the entity a player right-clicked (UseEntityCallback's last parameter).
package net.minecraft;

public class class_3966 extends class_239 {
    public class_3966(class_1297 entity, class_243 pos) {
        super(pos);
    }

    @Override
    public class_239.class_240 method_17783() {
        return class_239.class_240.field_1331;
    }
}
