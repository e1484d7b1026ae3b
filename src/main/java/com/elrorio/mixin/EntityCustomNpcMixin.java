/*
 * Merges spark-core's IEntityAnimatable into CNPC's EntityCustomNpc by giving each NPC its own
 * animation controller and model controller, which the interface getters return. The NPC itself is
 * the animatable, its level is the animation level, and its default model index comes from
 * NpcCombatManager.playerModelIndex().
 */
package com.elrorio.mixin;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.anim.AnimController;
import cn.solarmoon.spark_core.animation.model.ModelController;
import cn.solarmoon.spark_core.animation.model.ModelIndex;

import com.elrorio.combat.NpcCombatManager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

import noppes.npcs.entity.EntityCustomNpc;
import noppes.npcs.entity.EntityNPCFlying;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * 让 CNPC 的 {@link EntityCustomNpc} 实现 spark-core 的 IEntityAnimatable，
 * 以玩家模型作为默认模型，从而可以播放战斗动画。
 */
@Mixin(EntityCustomNpc.class)
public abstract class EntityCustomNpcMixin extends EntityNPCFlying implements IEntityAnimatable<EntityCustomNpc> {

    /**
     * Casting through Object lets the mixin refer to itself as the target type, which it becomes
     * once merged.
     */
    @Unique
    private final EntityCustomNpc elrorio$self = (EntityCustomNpc) (Object) this;

    @Unique
    private final AnimController elrorio$animController = new AnimController(this);

    @Unique
    private final ModelController elrorio$modelController = new ModelController(this);

    /**
     * This constructor only lets the class compile against EntityNPCFlying, because Mixin does not
     * merge mixin constructors into the target.
     */
    protected EntityCustomNpcMixin(EntityType<? extends PathfinderMob> type, Level level) {
        super((EntityType) type, level);
    }

    @Override
    public EntityCustomNpc getAnimatable() {
        return elrorio$self;
    }

    @NotNull
    @Override
    public AnimController getAnimController() {
        return elrorio$animController;
    }

    @NotNull
    @Override
    public ModelController getModelController() {
        return elrorio$modelController;
    }

    @Nullable
    public Level getAnimLevel() {
        return this.level();
    }

    @NotNull
    public ModelIndex getDefaultModelIndex() {
        return NpcCombatManager.playerModelIndex();
    }

}
