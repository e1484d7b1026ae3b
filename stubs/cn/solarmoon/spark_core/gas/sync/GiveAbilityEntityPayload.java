// Stand-in for Spark Core's GiveAbilityEntityPayload: tells clients an entity was granted an ability.
package cn.solarmoon.spark_core.gas.sync;

import cn.solarmoon.spark_core.gas.AbilitySpec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record GiveAbilityEntityPayload(int entityId, AbilitySpec<?> spec) implements CustomPacketPayload {}
