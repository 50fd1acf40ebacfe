/*
 * Keeps a lazily created singleton list of active touch effects plus a pool of every effect ever
 * made. spawn reuses the first pooled effect that is not active, or creates and pools a new one,
 * then restarts it and appends it. drawAll and updateAll draw and age the effects each frame, and
 * removeEffectsFor drops one surface's effects.
 */
package surface;

import ralrarex.android.surface.SurfaceBase;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.FastVector;

public class TouchEffectManager {

	protected static TouchEffectManager instance;

	public FastVector<TouchEffect> activeEffects = new FastVector<TouchEffect>();

	/**
	 * Only grows; effects removed from activeEffects stay here for reuse.
	 */
	private FastVector<TouchEffect> pool = new FastVector<TouchEffect>();

	private TouchEffectManager() { super(); }

	public static TouchEffectManager getInstance() {
		if (instance != null)
			return instance;

		return instance = new TouchEffectManager();
	}

	public final TouchEffect spawn(SurfaceBase surface, int type, float offsetX, float offsetY,
			TouchComponent component, Object payload) {
		TouchEffect effect = null;
		for (int i = 0; i < pool.size(); ++i) {
			TouchEffect element = pool.get(i);
			// A pooled effect counts as free when it is absent from the active list.
			if (!activeEffects.contains(element)) {
				effect = element;
				break;
			}
		}
		if (effect == null) {
			pool.append(effect = new TouchEffect());
		}

		effect.start(surface, type, offsetX, offsetY, component, payload);
		activeEffects.append(effect);
		return effect;
	}

	public final void removeEffectsFor(SurfaceBase surface) {
		// Iterating backwards keeps the remaining lower indices valid after removeAt.
		for (int i = activeEffects.size() - 1; i >= 0; --i) {
			TouchEffect el = activeEffects.get(i);

			if (el.surface != surface)
				continue;

			activeEffects.removeAt(i);
		}
	}

	public final void drawAll(Graphics g) {
		for (int i = 0; i < activeEffects.size(); ++i) {
			// An exception from one effect's draw is swallowed, so the others still draw; the
			// failing effect stays until it expires.
			try {
				TouchEffect el = activeEffects.get(i);
				el.draw(g);
			} catch (Exception e) {
			}
		}
	}

	public final void updateAll() {
		for (int i = (activeEffects.size() - 1); i >= 0; --i) {
			if (activeEffects.get(i).advance())
				activeEffects.removeAt(i);
		}
	}
}
