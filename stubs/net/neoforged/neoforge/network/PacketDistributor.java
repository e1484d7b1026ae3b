// Stand-in for NeoForge's PacketDistributor (the network is not rebuilt): payloads "sent" to the players
// tracking an entity are kept, in order, in SENT for whoever reads them.
package net.neoforged.neoforge.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    public static final List<CustomPacketPayload> SENT = new CopyOnWriteArrayList<>();

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        if (entity.level().isClientSide) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        SENT.add(payload);
    }
}
