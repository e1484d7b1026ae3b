// Stand-in for Spark Core's AnimSpeedChangePayload: tells clients an entity's animation speed change.
package cn.solarmoon.spark_core.animation.sync;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

public record AnimSpeedChangePayload(int entityId, int durationPhysTicks, float speed) implements CustomPacketPayload {
    public AnimSpeedChangePayload(Entity entity, int durationPhysTicks, float speed) {
        this(entity.getId(), durationPhysTicks, speed);
    }
}
