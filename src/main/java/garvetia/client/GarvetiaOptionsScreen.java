package garvetia.client;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_7172;

import garvetia.GarvetiaConfig;
import garvetia.PressBlockEntity;

/**
 * Settings screen for Garvetia; every change is saved at once.
 *
 * It also places mod buttons into an options screen's 150×20 grid, via
 * {@link #addToOptionsGrid}/{@link #layoutModButtons}: mod buttons are
 * appended after the last grid row, above the footer, sorted by label and
 * re-laid out whenever the screen size changes.
 */
public class GarvetiaOptionsScreen extends class_4667 {
	/**
	 * Values the max-force option steps through; a saved value outside this list is shown as its
	 * nearest entry.
	 */
	private static final List<Integer> TONS = List.of(10_000, 30_000, 80_000, 200_000);
	private static final List<Integer> SPEED = List.of(6, 12, 20, 30);
	private static final List<Integer> DETAIL = List.of(6, 8, 10);

	public GarvetiaOptionsScreen(class_437 parent) {
		super(parent, class_310.method_1551().field_1690,
			class_2561.method_43471("garvetia.options.title"));
	}

	/** True when there is no server connection or the server is the integrated one. */
	private boolean local() {
		return field_22787.method_1562() == null || field_22787.method_1496();
	}

	private static <T> class_7172.class_7277<T> tip(String key) {
		return class_7172.method_42717(class_2561.method_43471(key));
	}

	/**
	 * Returns the entry closest to v; on a tie the earlier entry wins, so 9 in {6, 12} gives 6.
	 */
	private static int nearest(List<Integer> list, float v) {
		return list.stream().min(Comparator.comparingDouble(o -> Math.abs(o - v))).orElse(list.get(0));
	}

	@Override
	protected void method_60325() {
		field_51824.method_20406(class_7172.method_41750("garvetia.options.enabled",
			tip("garvetia.options.enabled.tooltip"), GarvetiaConfig.enabled,
			v -> { GarvetiaConfig.enabled = v; GarvetiaConfig.save(); }));

		// Changing any option below writes the config at once.
		field_51824.method_20408(new class_7172[] {
			new class_7172<Integer>("garvetia.options.max",
				tip("garvetia.options.max.tooltip"),
				(caption, v) -> class_2561.method_43469("garvetia.options.max.value", PressBlockEntity.tonsText(v)),
				new class_7172.class_7173<>(TONS, Codec.INT),
				nearest(TONS, GarvetiaConfig.maxTons),
				v -> { GarvetiaConfig.maxTons = v; GarvetiaConfig.save(); }),

			new class_7172<Integer>("garvetia.options.speed",
				tip("garvetia.options.speed.tooltip"),
				(caption, v) -> class_2561.method_43471("garvetia.options.speed." + v),
				new class_7172.class_7173<>(SPEED, Codec.INT),
				nearest(SPEED, GarvetiaConfig.crushSpeed * 100f),
				v -> { GarvetiaConfig.crushSpeed = v / 100f; GarvetiaConfig.save(); }),

			class_7172.method_41750("garvetia.options.gauge",
				tip("garvetia.options.gauge.tooltip"), GarvetiaConfig.gauge,
				v -> { GarvetiaConfig.gauge = v; GarvetiaConfig.save(); }),

			class_7172.method_41750("garvetia.options.breaks",
				tip("garvetia.options.breaks.tooltip"), GarvetiaConfig.pressBreaks,
				v -> { GarvetiaConfig.pressBreaks = v; GarvetiaConfig.save(); }),

			new class_7172<Integer>("garvetia.options.detail",
				tip("garvetia.options.detail.tooltip"),
				(caption, v) -> class_2561.method_43471("garvetia.options.detail." + v),
				new class_7172.class_7173<>(DETAIL, Codec.INT),
				nearest(DETAIL, GarvetiaConfig.cellsPerBlock),
				v -> { GarvetiaConfig.cellsPerBlock = v; GarvetiaConfig.save(); })
		});
	}

	/** Matches any widget whose class is named ModOptionsButton, ours or another mod's. */
	static boolean isModButton(class_339 w) {
		// Matching on the simple class name groups buttons from any mod that uses this name, not
		// only this class.
		return w.getClass().getSimpleName().equals("ModOptionsButton");
	}

	/**
	 * Adds {@code button} to the screen's widget list unless a mod button with
	 * the same label is already there, then lays out all mod buttons.
	 */
	public static void addToOptionsGrid(class_437 screen, ModOptionsButton button) {
		List<class_339> widgets = Screens.getButtons(screen);
		String label = button.method_25369().getString();
		boolean present = false;
		// A button whose label is already on the screen is not added again, so calling this twice
		// for one screen adds nothing twice.
		for (class_339 w : widgets) present |= isModButton(w) && w.method_25369().getString().equals(label);
		if (!present) {
			widgets.add(button);
			// Re-lay out whenever the screen size changes.
			ScreenEvents.beforeTick(screen).register(s -> {
				if (s.field_22789 != button.laidWidth || s.field_22790 != button.laidHeight) layoutModButtons(s);
			});
		}
		// Layout runs even when the button was already there, so existing buttons are placed
		// again.
		layoutModButtons(screen);
	}

	/**
	 * Finds the last row of the 150×20 grid and places the mod buttons after
	 * it, sorted by label: the free right cell of that row first, then row by
	 * row. If they would reach the footer, the grid and the mod buttons are
	 * shifted up together.
	 */
	static void layoutModButtons(class_437 screen) {
		List<class_339> widgets = Screens.getButtons(screen);
		// Everything from 33 pixels above the bottom edge counts as footer.
		int footerTop = screen.field_22790 - 33;

		List<class_339> grid = new ArrayList<>();
		List<class_339> mods = new ArrayList<>();
		int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE;
		for (class_339 w : widgets) {
			if (isModButton(w)) {
				mods.add(w);
			} else if (w.method_25368() == 150 && w.method_25364() == 20 && w.method_46427() >= 61 && w.method_46427() < footerTop) {
				grid.add(w);
				left = Math.min(left, w.method_46426());
				right = Math.max(right, w.method_46426());
				lastY = Math.max(lastY, w.method_46427());
			}
		}
		// Sorting by label keeps the order the same whichever mod added its button first.
		mods.sort(Comparator.comparing(w -> w.method_25369().getString()));

		int x, y;
		if (grid.isEmpty()) {
			// With no grid, use two centred 150-wide columns 10 apart: width 420 gives columns at
			// x 55 and 215.
			left = screen.field_22789 / 2 - 155;
			right = screen.field_22789 / 2 + 5;
			x = left; y = 65;
		} else {
			// Start in the last row's right cell only when that cell is free;
			// a single-column grid (left == right) always starts a new row.
			boolean rightTaken = false;
			for (class_339 w : grid) rightTaken |= w.method_46427() == lastY && w.method_46426() == right && right != left;
			x = rightTaken || right == left ? left : right;
			// Rows are 24 apart: a 20-high button plus a 4-pixel gap.
			y = rightTaken || right == left ? lastY + 24 : lastY;
		}

		int[] xs = new int[mods.size()], ys = new int[mods.size()];
		for (int i = 0; i < mods.size(); i++) {
			xs[i] = x; ys[i] = y;
			// Fill left then right; with one column every button starts a new row.
			if (x == left && right != left) x = right;
			else { x = left; y += 24; }
		}
		// If the last mod row would reach the footer, shift the grid and the
		// mod buttons up by the overlap.
		int overflow = mods.isEmpty() ? 0 : ys[mods.size() - 1] + 24 - footerTop;
		if (overflow > 0) {
			// Only grid buttons and mod buttons move; other widgets keep their place.
			for (class_339 w : grid) w.method_46419(w.method_46427() - overflow);
			for (int i = 0; i < ys.length; i++) ys[i] -= overflow;
		}
		for (int i = 0; i < mods.size(); i++) {
			mods.get(i).method_48229(xs[i], ys[i]);
			// Recording the size lets the tick listener tell when a new layout is due.
			if (mods.get(i) instanceof ModOptionsButton b) { b.laidWidth = screen.field_22789; b.laidHeight = screen.field_22790; }
		}
	}

	/** A 150×20 button registered via {@link #addToOptionsGrid}. */
	public static final class ModOptionsButton extends class_4185 {
		/** Screen width/height at the last layout pass; a mismatch on the
		 *  next tick triggers a re-layout. */
		int laidWidth = -1, laidHeight = -1;
		public ModOptionsButton(class_2561 message, class_4185.class_4241 onPress) {
			// The fixed 150×20 size matches the grid cells this layout assumes.
			super(0, 0, 150, 20, message, onPress, field_40754);
		}
	}
}
