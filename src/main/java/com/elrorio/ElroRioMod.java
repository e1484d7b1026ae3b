/*
 * Entry point that NeoForge builds at mod load: it registers the common config file, hooks config
 * load and reload on the mod bus, and puts the NPC combat and dodge handlers on the game event
 * bus.
 */
package com.elrorio;

import com.elrorio.combat.NpcCombatEvents;
import com.elrorio.combat.NpcDodgeHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ElroRioConstants.MOD_ID)
public class ElroRioMod {
    /**
     * Shared logger named after the mod id.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(ElroRioConstants.MOD_ID);

    public ElroRioMod(IEventBus modEventBus, ModContainer modContainer) {
        // 注册配置（通用配置，专用服务端也载入，存 config/elrorio.toml）
        modContainer.registerConfig(ModConfig.Type.COMMON, ElroRioConfig.SPEC, "elrorio.toml");
        // Config load and reload events fire on the mod bus, so these listeners go there, not on
        // the game bus.
        modEventBus.addListener(ElroRioConfig::onLoad);
        modEventBus.addListener(ElroRioConfig::onReload);

        // 注册战斗事件处理
        NeoForge.EVENT_BUS.register(new NpcCombatEvents());
        // 注册闪避事件处理
        NeoForge.EVENT_BUS.register(new NpcDodgeHandler());
    }
}
