// Stand-in for CustomNPCs' NPC renderer (drawing is not rebuilt): poses its models each frame. Its first
// anonymous class ($1) is the armour layer's model, its second ($2) the NPC's humanoid body model.
package noppes.npcs.client.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import noppes.npcs.entity.EntityCustomNpc;

public class RenderCustomNpc {
    public final HumanoidModel<LivingEntity> armorModel = new HumanoidModel<>(HumanoidModel.createRoot()) {
        @Override
        public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, 0.0F, 0.0F);
        }
    };
    public final HumanoidModel<LivingEntity> model = new HumanoidModel<>(HumanoidModel.createRoot()) {
        @Override
        public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        }
    };

    public void render(EntityCustomNpc npc, float partialTicks) {
        model.setupAnim(npc, 0.0F, 0.0F, npc.tickCount + partialTicks, 0.0F, 0.0F);
        armorModel.setupAnim(npc, 0.0F, 0.0F, npc.tickCount + partialTicks, 0.0F, 0.0F);
    }
}
