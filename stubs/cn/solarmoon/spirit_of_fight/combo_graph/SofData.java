// Stand-in for the data Spirit of Fight ships: sword/axe combo graphs, an ability type per attack node, player animations, item tags.
package cn.solarmoon.spirit_of_fight.combo_graph;

import cn.solarmoon.spark_core.animation.anim.origin.*;
import cn.solarmoon.spark_core.animation.model.origin.OModel;
import cn.solarmoon.spark_core.gas.*;
import cn.solarmoon.spark_core.state_machine.graph.*;
import java.util.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.*;

final class SofData {
    static final String[] NODES = {"combo.1", "combo.2", "combo.3", "switch", "switch.success"};
    static final float[] LENGTHS = {1.4583F, 1.6667F, 1.5417F, 1.375F, 1.375F};
    static final String[] BONES = {"waist", "head", "leftArm", "rightArm", "leftLeg", "rightLeg"};
    static final float[][] SWING = {{0, 0.5F, 0}, {0, -0.3F, 0}, {-0.5F, 0, -0.2F}, {-2F, 0, 0.3F}, {0.4F, 0, 0}, {-0.4F, 0, 0}};
    static final Set<GameplayTag> NONE = Set.of(), LOCKED = Set.of(new GameplayTag("State.Input.Locked")),
            IDLE = Set.of(new GameplayTag("State.Ability.Idle"));

    static Map<ResourceLocation, ComboGraph> load() {
        Map<ResourceLocation, ComboGraph> graphs = new LinkedHashMap<>();
        weapon(graphs, "sword", Items.IRON_SWORD);
        weapon(graphs, "axe", Items.IRON_AXE);
        return graphs;
    }

    static void weapon(Map<ResourceLocation, ComboGraph> graphs, String w, Item item) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("spirit_of_fight", w);
        item.addTag(TagKey.create(Registries.ITEM, id));
        Map<String, OAnimation> anims = OAnimationSet.Companion.ORIGINS.computeIfAbsent(OModel.PLAYER, k -> new OAnimationSet()).getAnimations();
        for (String d : new String[]{"forward", "backward", "left", "right"}) anims.put(w + ".default.dodge." + d, swing(0.5F));
        StateNode idle = new StateNode("default.idle");
        StateNode[] n = new StateNode[5];
        for (int i = 0; i < 5; i++) {
            String path = w + ".default." + NODES[i];
            n[i] = new StateNode("spirit_of_fight:" + path);
            AbilityTypeManager.INSTANCE.register(ResourceLocation.fromNamespaceAndPath("spirit_of_fight", path), new AbilityType<>(path));
            anims.put(path, swing(LENGTHS[i]));
        }
        link(idle, "Attack", n[0], NONE, NONE);
        for (int i = 0; i < 3; i++) {
            link(n[i], "Attack", n[(i + 1) % 3], NONE, LOCKED);
            link(n[i], "SpecialAttack", n[3], NONE, NONE);
        }
        link(n[3], "SpecialAttack", n[4], NONE, NONE);
        for (StateNode s : n) {
            link(s, "Tick", idle, IDLE, NONE);
            link(s, "Move", idle, NONE, NONE);
        }
        graphs.put(id, new ComboGraph(new StateMachineGraph(idle)));
    }

    static void link(StateNode from, String event, StateNode to, Set<GameplayTag> required, Set<GameplayTag> forbidden) {
        from.getTransitions().add(new StateNode.Transition(event, to, required, forbidden));
    }

    static OAnimation swing(float length) { // rest -> swing pose at 40% -> rest, for the six player bones
        OAnimation a = new OAnimation(length);
        for (int i = 0; i < 6; i++) a.key(BONES[i], 0, 0, 0, 0).key(BONES[i], length * 0.4F, SWING[i]).key(BONES[i], length, 0, 0, 0);
        return a;
    }
}
