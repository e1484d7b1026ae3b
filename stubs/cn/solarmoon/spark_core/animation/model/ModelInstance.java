// Stand-in for Spark Core's ModelInstance: a model in use, backed by its origin data.
package cn.solarmoon.spark_core.animation.model;

import cn.solarmoon.spark_core.animation.model.origin.OModel;

public class ModelInstance {
    private final OModel origin;

    public ModelInstance(OModel origin) { this.origin = origin; }

    public OModel getOrigin() { return origin; }
}
