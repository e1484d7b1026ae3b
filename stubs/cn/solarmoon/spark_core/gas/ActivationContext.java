// Stand-in for Spark Core's ActivationContext: what an ability is activated with; Empty = nothing.
package cn.solarmoon.spark_core.gas;

public interface ActivationContext {
    final class Empty implements ActivationContext {
        public static final Empty INSTANCE = new Empty();
    }
}
