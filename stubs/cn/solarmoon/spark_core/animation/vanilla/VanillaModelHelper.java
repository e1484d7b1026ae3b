// Stand-in for Spark Core's VanillaModelHelper: puts the playing animation's bone pose onto vanilla ModelParts.
package cn.solarmoon.spark_core.animation.vanilla;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.*;
import cn.solarmoon.spark_core.animation.model.ModelInstance;
import cn.solarmoon.spark_core.animation.model.origin.OModel;
import java.util.*;
import net.minecraft.client.model.geom.ModelPart;

public final class VanillaModelHelper {
    private static final Map<ModelPart, ModelPart> ROOTS = new WeakHashMap<>(); // child -> root

    public static boolean shouldSwitchToAnim(IEntityAnimatable<?> animatable) {
        return animatable.getAnimController().getPlayingAnim() != null;
    }

    // the child follows its root: moving the root's pivot (setPivot) moves the child along
    public static void setRoot(ModelPart child, ModelPart root) { ROOTS.put(child, root); }

    // puts the part's pivot at the model's bone pivot, shifting the parts rooted on it alike
    public static void setPivot(IEntityAnimatable<?> animatable, String bone, ModelPart part) {
        ModelInstance model = animatable.getModelController().getModel();
        OModel.OBone b = model == null ? null : model.getOrigin().getBones().get(bone);
        if (b == null) return;
        float dx = b.x() - part.x, dy = b.y() - part.y, dz = b.z() - part.z;
        ROOTS.forEach((c, r) -> { if (r == part) { c.x += dx; c.y += dy; c.z += dz; } });
        part.x = b.x(); part.y = b.y(); part.z = b.z();
    }

    // the part's rotation := the bone's pose at the animation's time plus partialTicks of progress
    public static void applyTransform(IEntityAnimatable<?> animatable, String bone, ModelPart part, float partialTicks) {
        AnimController controller = animatable.getAnimController();
        AnimInstance anim = controller.getPlayingAnim();
        if (anim == null) return;
        float[] rot = anim.getOrigin().getRotation(bone, anim.getTime() + partialTicks * controller.getSpeed() / 20F);
        if (rot == null) return;
        part.xRot = rot[0]; part.yRot = rot[1]; part.zRot = rot[2];
    }
}
