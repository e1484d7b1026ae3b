// Stand-in for Spark Core's IEntityAnimatable: an entity that has an animation controller and a model.
package cn.solarmoon.spark_core.animation;

import cn.solarmoon.spark_core.animation.anim.AnimController;
import cn.solarmoon.spark_core.animation.model.ModelController;
import cn.solarmoon.spark_core.animation.model.ModelIndex;
import net.minecraft.world.level.Level;

public interface IEntityAnimatable<T> {
    T getAnimatable();
    AnimController getAnimController();
    ModelController getModelController();
    Level getAnimLevel();
    ModelIndex getDefaultModelIndex();
}
