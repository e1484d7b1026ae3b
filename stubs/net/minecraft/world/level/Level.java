// Stand-in for Minecraft's Level: holds entities, ticks them (posting NeoForge's EntityTickEvent.Post after each)
// and removes them (posting EntityLeaveLevelEvent).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Entities are added without any check, whereas Minecraft's addFreshEntity reports whether the
 * entity was added, and tick posts only EntityTickEvent.Post, with no Pre as NeoForge has.
 */
public class Level {
    public final boolean isClientSide;
    private final List<Entity> entities = new ArrayList<>();

    public Level(boolean isClientSide) { this.isClientSide = isClientSide; }

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    public List<Entity> getEntities() { return List.copyOf(entities); }

    public void tick() {
        for (Entity entity : getEntities()) {
            if (entity.isRemoved()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            entity.setRemoved();
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }
}
