/*
 * Defines the press block. Each block keeps a POWERED flag in its state and gets a
 * PressBlockEntity. The server-side tick, PressBlockEntity.serverTick, is attached only on the
 * server. PressBlockEntity.activate is called when the block's power input turns on, and also when
 * a player uses the block.
 */
package garvetia;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jspecify.annotations.Nullable;

public class PressBlock extends class_2237 {

    /**
     * The codec rebuilds the block through this class's constructor and is returned from
     * method_53969.
     */
    public static final MapCodec<PressBlock> CODEC = class_2237.method_54094(PressBlock::new);
    public static final class_2746 POWERED = class_2741.field_12484;

    public PressBlock(class_4970.class_2251 p) {
        super(p);
        // The default state starts with POWERED false, the value that method_9612 compares against
        // on the first power change.
        this.method_9590(this.field_10647.method_11664().method_11657(POWERED, false));
    }

    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    /**
     * POWERED has to be declared here so that the constructor and method_9612 can set it on this
     * block's states.
     */
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) {
        b.method_11667(new class_2769[]{POWERED});
    }

    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /**
     * Each placed press gets its own PressBlockEntity, which holds the press's state and takes the
     * activate calls.
     */
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PressBlockEntity(pos, state);
    }

    @Override
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level,
                                                               class_2680 state, class_2591<T> type) {
        // No ticker is returned on the client; serverTick is only attached on the server.
        if (level.method_8608()) return null;
        // The requested type is checked against PRESS_BE, so serverTick is attached only to the
        // press's own block entity type.
        return method_31618(type, GarvetiaMod.PRESS_BE, PressBlockEntity::serverTick);
    }

    @Override
    protected void method_9612(class_2680 state, class_1937 level, class_2338 pos,
                               class_2248 neighborBlock, class_2338 neighborPos, boolean movedByPiston) {
        // Only a server level can start the press, since activate takes one.
        if (!(level instanceof class_3218 serverLevel)) return;
        // Acts only on an edge: when the power matches the stored flag, nothing happens. A signal
        // turning on flips POWERED from false to true and activates the press once; further
        // updates while it stays on return early, and turning off only stores false.
        boolean powered = level.method_49803(pos);
        if (powered == state.method_11654(POWERED)) return;
        level.method_8652(pos, state.method_11657(POWERED, powered), 2);
        if (powered && level.method_8321(pos) instanceof PressBlockEntity press) {
            press.activate(serverLevel, null);
        }
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
                                           class_1657 player, class_3965 hit) {
        // The client returns the same result without acting; on the server the using player is
        // passed along, unlike the redstone path, which passes null.
        if (!(level instanceof class_3218 serverLevel)) return class_1269.field_5812;
        if (level.method_8321(pos) instanceof PressBlockEntity press) {
            press.activate(serverLevel, player);
        }
        return class_1269.field_5812;
    }
}
