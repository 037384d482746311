package garvetia.client;

import java.util.Locale;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import garvetia.GarvetiaConfig;
import garvetia.GarvetiaMod;
import garvetia.PressBlockEntity;

/**
 * Looping pump sound at a press: volume and pitch follow the press phase and
 * load, and the loop stops when the press is removed or stays idle.
 */
public class PressLoopSound extends class_1101 {
	private final PressBlockEntity press;
	private int idleTicks;

	PressLoopSound(PressBlockEntity press) {
		super(GarvetiaMod.PUMP, class_3419.field_15245, class_1113.method_43221());
		this.press = press;
		field_5446 = true;
		field_5451 = 0;
		field_5442 = 0.01f; // created quiet; the tick fades it in (no pop)
		field_5441 = 1.0f;
		// The sound sits at the centre of the press block.
		field_5439 = press.method_11016().method_10263() + 0.5;
		field_5450 = press.method_11016().method_10264() + 0.5;
		field_5449 = press.method_11016().method_10260() + 0.5;
	}

	/** Starts the loop for the press unless its current one is still playing. */
	static void start(PressBlockEntity press) {
		// A still-playing loop is kept, so calling start every tick never stacks copies.
		if (press.clientSound instanceof PressLoopSound s && !s.method_4793()) {
			return;
		}
		PressLoopSound s = new PressLoopSound(press);
		press.clientSound = s;
		class_310.method_1551().method_1483().method_4873(s);
	}

	@Override
	public boolean method_4785() {
		return true;
	}

	@Override
	public void method_16896() {
		// A removed press stops its loop on the next tick.
		if (press.method_11015()) {
			method_24876();
			return;
		}
		PressBlockEntity.Phase ph = press.phase();
		// Load is force as a share of the configured maximum: 40,000 of 80,000 gives 0.5, so DOWN
		// aims at volume 0.775 and pitch 0.89.
		float load = Math.clamp(press.tons() / GarvetiaConfig.maxTons, 0f, 1f);
		// Targets, not instant snaps: volume and pitch ease toward them each tick.
		float tVol, tPitch;
		switch (ph) {
			case DOWN -> {
				tVol = 0.55f + 0.45f * load;
				tPitch = 1.00f - 0.22f * load; // pitch carries load too
			}
			case HOLD -> {
				tVol = 0.45f + 0.30f * load;
				tPitch = 0.97f - 0.15f * load;
			}
			case UP -> { tVol = 0.50f; tPitch = 1.06f; }
			default -> { tVol = 0.0f; tPitch = 0.90f; } // IDLE fades, doesn't cut
		}
		if (ph == PressBlockEntity.Phase.IDLE) {
			// Stop after 12 idle ticks, or sooner once faded out.
			if (++idleTicks > 12 || field_5442 < 0.02f) {
				method_24876();
				return;
			}
		} else idleTicks = 0;
		// Idle eases faster (0.3) than the working phases (0.12), so fade-out is quicker than
		// fade-in.
		field_5442 += (tVol - field_5442) * (ph == PressBlockEntity.Phase.IDLE ? 0.3f : 0.12f);
		field_5441 += (tPitch - field_5441) * 0.1f;
		// Opt-in trace (-Dgarvetia.trace): logs the loop's state every 10 ticks.
		if (TRACE && ++traceTicks % 10 == 0)
			GarvetiaMod.LOG.info(String.format(Locale.ROOT,
				"[Garvetia] pump %s vol=%.2f pitch=%.2f tons=%.0f playing=%s",
				ph, field_5442, field_5441, press.tons(),
				class_310.method_1551().method_1483().method_4877(this)));
	}

	/**
	 * Read once when the class loads; changing the property later has no effect.
	 */
	static final boolean TRACE = Boolean.getBoolean("garvetia.trace");
	private int traceTicks;
}
