/*
 * Holds six static entity-type constants, one per NPC class, all built the same way. Each passes a
 * constructor reference and class_1311.field_17715 to class_1299.class_1300.method_5903, gives the
 * builder the 0.6F by 1.9F pair through method_17687 and an id string through method_5905, and
 * hands the result, with a kantonpcs namespaced id, to class_2378.method_10230 together with
 * class_7923.field_41177. All six initializers run together, once, when the class is first
 * initialized, which init() triggers.
 */
package net.briretra.kantonpcs.entity;

import net.briretra.kantonpcs.entity.custom.BattleNPCEntity;
import net.briretra.kantonpcs.entity.custom.DialogNPCEntity;
import net.briretra.kantonpcs.entity.custom.MartNPCEntity;
import net.briretra.kantonpcs.entity.custom.MoveTutorNPCEntity;
import net.briretra.kantonpcs.entity.custom.RivalNPCEntity;
import net.briretra.kantonpcs.entity.custom.TraderNPCEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class KEntities {

    /**
     * The path given to class_2960.method_60655 and the string given to method_5905 name the same
     * id, kantonpcs:battle_npc. The other five fields keep that pairing for their own paths.
     */
    public static final class_1299<BattleNPCEntity> BATTLE_NPC =
            class_2378.method_10230(
                    class_7923.field_41177,
                    class_2960.method_60655("kantonpcs", "battle_npc"),
                    class_1299.class_1300.method_5903(BattleNPCEntity::new, class_1311.field_17715)
                            .method_17687(0.6F, 1.9F)
                            .method_5905("kantonpcs:battle_npc")
            );

    public static final class_1299<RivalNPCEntity> RIVAL_NPC =
            class_2378.method_10230(
                    class_7923.field_41177,
                    class_2960.method_60655("kantonpcs", "rival_npc"),
                    class_1299.class_1300.method_5903(RivalNPCEntity::new, class_1311.field_17715)
                            .method_17687(0.6F, 1.9F)
                            .method_5905("kantonpcs:rival_npc")
            );

    public static final class_1299<DialogNPCEntity> DIALOG_NPC =
            class_2378.method_10230(
                    class_7923.field_41177,
                    class_2960.method_60655("kantonpcs", "dialog_npc"),
                    class_1299.class_1300.method_5903(DialogNPCEntity::new, class_1311.field_17715)
                            .method_17687(0.6F, 1.9F)
                            .method_5905("kantonpcs:dialog_npc")
            );

    public static final class_1299<TraderNPCEntity> TRADER_NPC =
            class_2378.method_10230(
                    class_7923.field_41177,
                    class_2960.method_60655("kantonpcs", "trader_npc"),
                    class_1299.class_1300.method_5903(TraderNPCEntity::new, class_1311.field_17715)
                            .method_17687(0.6F, 1.9F)
                            .method_5905("kantonpcs:trader_npc")
            );

    public static final class_1299<MartNPCEntity> MART_NPC =
            class_2378.method_10230(
                    class_7923.field_41177,
                    class_2960.method_60655("kantonpcs", "mart_npc"),
                    class_1299.class_1300.method_5903(MartNPCEntity::new, class_1311.field_17715)
                            .method_17687(0.6F, 1.9F)
                            .method_5905("kantonpcs:mart_npc")
            );

    /**
     * The id is spelled movetutor_npc, with no underscore between move and tutor, unlike the field
     * name.
     */
    public static final class_1299<MoveTutorNPCEntity> MOVE_TUTOR_NPC =
            class_2378.method_10230(
                    class_7923.field_41177,
                    class_2960.method_60655("kantonpcs", "movetutor_npc"),
                    class_1299.class_1300.method_5903(MoveTutorNPCEntity::new, class_1311.field_17715)
                            .method_17687(0.6F, 1.9F)
                            .method_5905("kantonpcs:movetutor_npc")
            );

    /**
     * An empty body is enough: calling it is an active use of KEntities, so Java runs the static
     * initializers above at that moment, once. Later calls do nothing.
     */
    public static void init() {
        // forces class init
    }
}
