// Stand-in for Minecraft's HumanoidModel (the renderer is not rebuilt): the six parts and the vanilla
// walking/looking pose that setupAnim gives them.
package net.minecraft.client.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    /**
     * Minecraft's HumanoidModel also has a hat part that follows the head; this stub has only
     * these six.
     */
    public final ModelPart head, body, rightArm, leftArm, rightLeg, leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    /** The humanoid mesh with vanilla pivots. */
    public static ModelPart createRoot() {
        Map<String, ModelPart> parts = new HashMap<>();
        float[][] pivots = {{0, 0}, {0, 0}, {-5, 2}, {5, 2}, {-1.9F, 12}, {1.9F, 12}};
        String[] names = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        for (int i = 0; i < names.length; i++) {
            ModelPart part = new ModelPart(Map.of());
            part.x = pivots[i][0];
            part.y = pivots[i][1];
            parts.put(names[i], part);
        }
        return new ModelPart(parts);
    }

    /**
     * Only the walking limb swing and the head look are posed here; Minecraft's setupAnim also
     * applies crouching, held-item arm poses and the attack swing.
     */
    public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float deg = (float) Math.PI / 180.0F;
        head.yRot = netHeadYaw * deg;
        head.xRot = headPitch * deg;
        body.xRot = body.yRot = body.zRot = 0.0F;
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(swing + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(swing) * limbSwingAmount;
        rightLeg.xRot = (float) Math.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(swing + Math.PI) * 1.4F * limbSwingAmount;
        for (ModelPart limb : new ModelPart[]{rightArm, leftArm, rightLeg, leftLeg}) {
            limb.yRot = limb.zRot = 0.0F;
        }
    }
}
