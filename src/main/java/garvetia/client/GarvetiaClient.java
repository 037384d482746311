package garvetia.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_429;

import garvetia.BodyStatePayload;
import garvetia.CrushBody;
import garvetia.GarvetiaMod;
import garvetia.PressBlockEntity;
import garvetia.ShardBurst;

/**
 * Client entrypoint: registers the renderers, the body state receiver, the client hooks, the tick handler and
 * the options button.
 */
public class GarvetiaClient implements ClientModInitializer {

  @Override
  public void onInitializeClient() {
    EntityRendererRegistry.register(GarvetiaMod.BODY, BodyRenderer::new);
    EntityRendererRegistry.register(GarvetiaMod.SHARDS, ShardRenderer::new);
    BlockEntityRendererRegistry.register(GarvetiaMod.PRESS_BE, PressRenderer::new);
    // body state updates from the server
    ClientPlayNetworking.registerGlobalReceiver(BodyStatePayload.TYPE,
        (payload, ctx) -> BodyClient.accept(ctx.client(), payload));

    // let the common classes reach client-only code
    GarvetiaMod.CLIENT_HOOKS = new GarvetiaMod.ClientHooks() {
      @Override
      public void clientTick(CrushBody body) { BodyClient.clientTick(body); }
      @Override
      public void shardTick(ShardBurst burst) { ShardClient.tick(burst); }
      @Override
      public void pressRunning(PressBlockEntity press) { PressLoopSound.start(press); }
    };

    // count client ticks and advance the body clients
    ClientTickEvents.START_CLIENT_TICK.register(mc -> {
      // The counter is incremented before BodyClient.startTick, so ticks within this handler see
      // the new value.
      GarvetiaMod.clientTicks++;
      BodyClient.startTick();
    });

    // add a button to the vanilla options screen that opens ours
    ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
      // Only the vanilla options screen gets the button.
      if (!(screen instanceof class_429)) return;
      GarvetiaOptionsScreen.addToOptionsGrid(screen, new GarvetiaOptionsScreen.ModOptionsButton(
          class_2561.method_43471("garvetia.options.button"),
          b -> mc.method_1507(new GarvetiaOptionsScreen(screen))));
    });
  }
}
