// The example: the game's part and no more. Starts the mod through the loader stand-in, puts a CustomNPCs NPC
// holding an iron sword and a target into a server level, gives the NPC the target, ticks the level for five
// seconds of game time and prints the target's health whenever it changes (the mod logs each hit at debug level).
import java.nio.file.Path;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.ModLoader;
import noppes.npcs.entity.EntityCustomNpc;

public class ElroRioExample {
    public static void main(String[] args) {
        ModLoader.launch(Path.of("."));
        Level level = new Level(false);
        EntityCustomNpc npc = new EntityCustomNpc(new EntityType<>(0.6F), level);
        npc.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        PathfinderMob target = new PathfinderMob(new EntityType<>(0.6F), level);
        target.setHealth(100.0F);
        target.setPos(1.5D, 0.0D, 0.0D);
        level.addFreshEntity(npc);
        level.addFreshEntity(target);
        npc.setTarget(target);

        float health = target.getHealth();
        System.out.printf("NPC (melee strength %d, delay %d ticks) attacks a target with %.1f health%n",
                npc.stats.melee.getStrength(), npc.stats.melee.getDelay(), health);
        for (int tick = 1; tick <= 100; tick++) {
            level.tick();
            if (target.getHealth() != health) {
                System.out.printf("tick %3d: target health %.1f -> %.1f%n", tick, health, target.getHealth());
                health = target.getHealth();
            }
        }
        System.out.printf("after 5 s: target health %.1f%n", health);
    }
}
