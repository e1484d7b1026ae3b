// Stand-in for Spark Core's AnimIndex: an animation by model and name.
package cn.solarmoon.spark_core.animation.anim.origin;

import cn.solarmoon.spark_core.animation.model.ModelIndex;

public record AnimIndex(ModelIndex index, String name) {}
