/*
 * Hooks the mod into the Forge event bus. It registers the announcement commands and sets up the
 * config and then the service when the server starts. On each server tick it advances the service
 * once. When the server stops it shuts down the service and then the config, the reverse of the
 * start order.
 */
package com.galbeza.advancedannouncements;

import com.galbeza.advancedannouncements.command.AnnouncementCommands;
import com.galbeza.advancedannouncements.config.AnnouncementConfig;
import com.galbeza.advancedannouncements.service.AnnouncementService;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(AdvancedAnnouncements.MOD_ID)
public final class AdvancedAnnouncements {
  public static final String MOD_ID = "advancedannouncements";

  public AdvancedAnnouncements() {
    // Registering this instance is what lets the @SubscribeEvent instance methods below receive
    // events.
    MinecraftForge.EVENT_BUS.register(this);
  }

  @SubscribeEvent
  public void onRegisterCommands(RegisterCommandsEvent event) {
    AnnouncementCommands.register(event.getDispatcher());
  }

  @SubscribeEvent
  public void onServerStarting(ServerStartingEvent event) {
    AnnouncementConfig.initialize(event.getServer());
    AnnouncementService.initialize(event.getServer());
  }

  @SubscribeEvent
  public void onServerTick(TickEvent.ServerTickEvent event) {
    // Server tick events fire in both START and END phases, so this filter makes tick run only
    // once per server tick.
    if (event.phase == TickEvent.Phase.END) {
      AnnouncementService.tick();
    }
  }

  @SubscribeEvent
  public void onServerStopped(ServerStoppedEvent event) {
    // Shutdown runs in the reverse of the start order: the service is stopped before the config it
    // was started after.
    AnnouncementService.shutdown();
    AnnouncementConfig.shutdown();
  }
}
