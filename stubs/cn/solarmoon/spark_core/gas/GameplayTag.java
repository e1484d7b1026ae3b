// Stand-in for Spark Core's GameplayTag: a named tag such as State.Input.Locked.
package cn.solarmoon.spark_core.gas;

public record GameplayTag(String name) {}
