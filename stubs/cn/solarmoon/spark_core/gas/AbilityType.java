// Stand-in for Spark Core's AbilityType: what an ability does; here, the animation it plays on its owner's model.
package cn.solarmoon.spark_core.gas;

public class AbilityType<T> {
    private final String animation;

    public AbilityType(String animation) { this.animation = animation; }

    public String getAnimation() { return animation; }
}
