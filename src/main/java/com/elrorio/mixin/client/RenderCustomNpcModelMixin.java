/*
 * Overrides, for CustomNpcs models, the pose the model computed itself with bone transforms read
 * from the entity's animation model. A chain of early returns gates the work, and no part is
 * touched until every check passes. The arm and head parts are then rooted to the body, the body
 * pivot is set from the waist bone, and each of the six parts takes its bone transform at one
 * shared partial tick.
 */
package com.elrorio.mixin.client;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.model.ModelInstance;
import cn.solarmoon.spark_core.animation.vanilla.VanillaModelHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 为 CustomNpcs 渲染器中的匿名 {@code HumanoidModel} 子类（{@code $2}）应用 SofAnim 动画。
 *
 * <p>在 {@code setupAnim} 末尾执行：仅当实体可动画、应切换到动画且模型包含
 * waist/head/leftArm/rightArm/leftLeg/rightLeg 全部骨骼时，才用动画骨骼覆盖各部件变换。
 */
@Mixin(targets = "noppes.npcs.client.renderer.RenderCustomNpc$2")
public abstract class RenderCustomNpcModelMixin extends HumanoidModel<LivingEntity> {

    // 父类没有无参构造器，仅为通过编译。
    private RenderCustomNpcModelMixin(ModelPart root) {
        super(root);
    }

    /**
     * Running at TAIL means the values written here replace whatever the target's own setupAnim
     * posed. remap = false keeps the method name as written.
     */
    @Inject(method = "setupAnim", at = @At("TAIL"), remap = false)
    private void elrorio$applySofAnim(Entity entityIn, float limbSwing, float limbSwingAmount,
                                      float ageInTicks, float netHeadYaw, float headPitch,
                                      CallbackInfo ci) {
        // Entities without the animation interface keep the model's normal pose.
        if (!(entityIn instanceof IEntityAnimatable<?> animatable)) return;
        try {
            if (!VanillaModelHelper.shouldSwitchToAnim(animatable)) return;
            ModelInstance model = animatable.getModelController().getModel();
            if (model == null) return;
            // A missing bone returns before any part changes, so no model is driven in part.
            if (!model.getOrigin().hasBone("waist") || !model.getOrigin().hasBone("head")
                    || !model.getOrigin().hasBone("leftArm") || !model.getOrigin().hasBone("rightArm")
                    || !model.getOrigin().hasBone("leftLeg") || !model.getOrigin().hasBone("rightLeg")) {
                return;
            }
            // One partial-tick value is sampled here and reused so all six bones come from the
            // same frame fraction.
            float partialTicks = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
            // The rooting and pivot calls come before every applyTransform.
            VanillaModelHelper.setRoot(this.leftArm, this.body);
            VanillaModelHelper.setRoot(this.rightArm, this.body);
            VanillaModelHelper.setRoot(this.head, this.body);
            VanillaModelHelper.setPivot(animatable, "waist", this.body);
            VanillaModelHelper.applyTransform(animatable, "leftArm", this.leftArm, partialTicks);
            VanillaModelHelper.applyTransform(animatable, "rightArm", this.rightArm, partialTicks);
            VanillaModelHelper.applyTransform(animatable, "leftLeg", this.leftLeg, partialTicks);
            VanillaModelHelper.applyTransform(animatable, "rightLeg", this.rightLeg, partialTicks);
            // Any Throwable is swallowed, so a failure keeps whatever these steps had already
            // written.
            VanillaModelHelper.applyTransform(animatable, "waist", this.body, partialTicks);
            VanillaModelHelper.applyTransform(animatable, "head", this.head, partialTicks);
        } catch (Throwable ignored) {}
    }
}
