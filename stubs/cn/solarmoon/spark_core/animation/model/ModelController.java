// Stand-in for Spark Core's ModelController: gives the animatable's model (its default model's data).
package cn.solarmoon.spark_core.animation.model;

import cn.solarmoon.spark_core.animation.IEntityAnimatable;
import cn.solarmoon.spark_core.animation.model.origin.OModel;

public class ModelController {
    private final IEntityAnimatable<?> animatable;

    public ModelController(IEntityAnimatable<?> animatable) { this.animatable = animatable; }

    public ModelInstance getModel() {
        OModel origin = OModel.ORIGINS.get(animatable.getDefaultModelIndex());
        return origin == null ? null : new ModelInstance(origin);
    }
}
