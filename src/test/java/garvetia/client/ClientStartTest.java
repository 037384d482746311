/*
 * Confirms what the client entrypoint leaves behind in the shared host. Renderer factories exist
 * for the body, shard and press types, and CLIENT_HOOKS is an instance of a class nested in
 * GarvetiaClient. Each host tick adds one to clientTicks, and opening a class_429 screen shows a
 * Garvetia... button.
 */
package garvetia.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_429;

import garvetia.GarvetiaMod;
import garvetia.Hosted;
import host.Host;

/** Job 20: the client entrypoint registers renderers, hooks, the tick counter and the options button. */
class ClientStartTest {
    @Test
    void clientStartRegistersRenderersHooksTickAndButton() {
        Host host = Hosted.HOST;
        assertNotNull(EntityRendererRegistry.FACTORIES.get(GarvetiaMod.BODY));
        assertNotNull(EntityRendererRegistry.FACTORIES.get(GarvetiaMod.SHARDS));
        assertNotNull(BlockEntityRendererRegistry.FACTORIES.get(GarvetiaMod.PRESS_BE));
        assertEquals(GarvetiaClient.class, GarvetiaMod.CLIENT_HOOKS.getClass().getEnclosingClass());
        // The counter is read first because other tests advance it too; only the difference of 3
        // is checked.
        int before = GarvetiaMod.clientTicks;
        host.tick(3);
        assertEquals(before + 3, GarvetiaMod.clientTicks);
        host.openScreen(new class_429(null, host.client.field_1690));
        assertNotNull(host.widget("Garvetia..."));
        // Closes the screen so that later tests start with none open.
        host.openScreen(null);
    }
}
