// Stand-in for Spark Core's OModel: model data (bone name -> pivot in ModelPart units), incl. the built-in player model.
package cn.solarmoon.spark_core.animation.model.origin;

import cn.solarmoon.spark_core.animation.model.ModelIndex;
import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class OModel {
    public record OBone(float x, float y, float z) {}

    public static final ModelIndex PLAYER = new ModelIndex("entity", ResourceLocation.withDefaultNamespace("player"));
    public static final Map<ModelIndex, OModel> ORIGINS = new HashMap<>();
    static {
        OModel p = new OModel();
        Map<String, OBone> b = p.bones;
        b.put("waist", new OBone(0, 0, 0));
        b.put("head", new OBone(0, 0, 0));
        b.put("leftArm", new OBone(5, 2, 0));
        b.put("rightArm", new OBone(-5, 2, 0));
        b.put("leftLeg", new OBone(1.9F, 12, 0));
        b.put("rightLeg", new OBone(-1.9F, 12, 0));
        ORIGINS.put(PLAYER, p);
    }

    private final Map<String, OBone> bones = new LinkedHashMap<>();

    public Map<String, OBone> getBones() { return bones; }
    public boolean hasBone(String name) { return bones.containsKey(name); }
}
