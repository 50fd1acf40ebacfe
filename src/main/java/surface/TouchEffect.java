/*
 * One short-lived visual effect tied to a surface: drawn each frame with alpha fading by elapsed
 * time, and moved by a simple velocity and acceleration step. Type 0 draws a growing image from an
 * {Image, float[]} payload. Type 2 redraws a Staff enlarged at its screen position, and type 3
 * does the same for furniture from an {ObjChip, FurnitureData} payload. start resets all state so
 * instances can be reused, and advance reports expiry after 8 stages of 50 ms.
 */
package surface;

import android.graphics.Matrix;

import data.FurnitureData;

import game.Camera;
import game.ObjChip;
import game.Staff;

import ralrarex.android.surface.SurfaceBase;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;

import main.AppData;

public class TouchEffect {

	public SurfaceBase surface;

	/**
	 * Selects the drawing branch: 0, 2 and 3 draw; other values draw nothing.
	 */
	public int type;

	/**
	 * Unscaled surface coordinates; draw multiplies them by the surface scale and adds the surface
	 * offset.
	 */
	public float offsetX, offsetY;
	public float velocityX, velocityY;
	public float accelX, accelY;

	public long startTime;
	public long duration;

	/**
	 * Type-dependent: Object[]{Image, float[]} for 0, a Staff for 2, Object[]{ObjChip,
	 * FurnitureData} for 3.
	 */
	public Object payload;

	protected long lastUpdateTime;

	public final void start(SurfaceBase surface, int type, float offsetX, float offsetY,
			TouchComponent component, Object payload)
	{
		this.surface = surface;
		this.type = type;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		this.startTime = this.lastUpdateTime = System.currentTimeMillis();
		this.payload = payload;
		this.duration = 0;

		if (component != null)
			duration = component.getDuration();

		// Motion starts at rest; advance moves the effect only if velocity or acceleration is set
		// afterwards.
		this.velocityX = this.velocityY = 0;
		this.accelX = this.accelY = 0;
	}

	public final void draw(Graphics g) {
		float scale = surface.getScalePercent() / 100f;
		// Stage = elapsed ms / 50; e.g. 120 ms gives stage 2.
		int stages = (int) (System.currentTimeMillis() - startTime) / 50;
		if (type == 0) {
			Object[] fingerLight = (Object[]) payload;
			Image image = (Image) fingerLight[0];
			float baseAlpha = 160;
			float extraAlpha = stages * 18;
			// Alpha 160 drops by 18 per stage: stage 8 gives 16, and stage 9 would give -2 and
			// skip drawing.
			int alpha = (int) (baseAlpha - extraAlpha);
			if (alpha <= 0)
				return;
			// dim holds width and height at [0] and [1], four values at [2..5] rounded to the
			// nearest int for the image call, and an optional extra scale at [6].
			float[] dim = (float[]) fingerLight[1];
			// The image grows by 2.5 scaled pixels per stage and is shifted up-left by half that
			// amount, so it expands around its position.
			float onLightOff = stages * 2.5f * scale;
			float x = surface.getOffsetX() + (offsetX * scale) - (onLightOff / 2f);
			float y = surface.getOffsetY() + (offsetY * scale) - (onLightOff / 2f);
			float w = dim[0] * scale;
			float h = dim[1] * scale;
			if (dim.length > 6) {
				// Scale Now
				float scaleV = dim[6];
				onLightOff *= scaleV;
				y *= scaleV;
				w *= scaleV;
				h *= scaleV;
				x *= scaleV;
			}
			// Alpha blending applies only to this draw; state 0, 255, 0 is restored right after.
			g.setBlendState(1, alpha, 255 - alpha);
			g.drawImageScaled(image, x, y, w + onLightOff, h + onLightOff,
					(int) (dim[2] + 0.5f),
					(int) (dim[3] + 0.5f),
					(int) (dim[4] + 0.5f),
					(int) (dim[5] + 0.5f));
			g.setBlendState(0, 0xFF, 0x00);
		} else if (type == 2) {
			AppData appData = AppData.getInstance();
			// 取出员工
			Staff staff = (Staff) this.payload;
			float baseAlpha = 128;
			// Alpha 128 drops by 15 per stage, reaching 8 at stage 8, while the sprite grows from
			// 2x by 0.3 per stage.
			float extraAlpha = stages * 15;
			int alpha = (int) (baseAlpha - extraAlpha);
			if (alpha <= 0)
				return;
			// 取出当前的transform
			Matrix matrix = g.getMatrix();
			boolean filtered = g.isBitmapFilter();
			// 默认缩放
			float baseScale = 2.0f;
			float extraScale = stages * 0.3f;
			float scaleV = baseScale + extraScale;
			// The finally block restores the caller's matrix and filter even if drawing throws.
			try {
				// 取出全局设置
				float globalScale = appData.viewConfig.zoom / 100f;
				// 员工坐标
				int x = staff.screenPos[0];
				int y = staff.screenPos[1] - 10;

				// The matrix scales to the surface and moves to the surface offset. It then
				// enlarges by scaleV around a pivot 15 units above the drawn y, and applies the
				// global zoom around the surface origin.
				Matrix m3 = new Matrix();
				m3.postScale(scale, scale);
				m3.postTranslate(surface.getOffsetX(), surface.getOffsetY());
				m3.postScale(scaleV, scaleV,
						surface.getOffsetX() + (int) (x * scale),
						surface.getOffsetY() + (int) ((y - (new int[] {0, 0, 0, 30})[3] / 2) * scale));
				m3.postScale(globalScale, globalScale,
						surface.getOffsetX(), surface.getOffsetY());
				m3.postTranslate(0, (1 - globalScale) * 0 * scale);

				g.setMatrix(m3);
				g.setBlendState(1, alpha, 255 - alpha);
				g.setBitmapFilter(true); // 加 颜色遮罩
				Staff.drawStaffAt(g, x, y, staff.getAnim(), staff.staffData.dataId, staff.frame);
				g.setBlendState(0, 0xFF, 0x00);
			} finally {
				// 还原值
				g.setBitmapFilter(filtered);
				g.setMatrix(matrix);
			}
		} else if (type == 3) {

			AppData appData = AppData.getInstance();
			// 取出当前的家具
			Object[] data = (Object[]) this.payload;
			ObjChip item = (ObjChip) data[0];
			FurnitureData furnitureData = (FurnitureData) data[1];

			// Drawing is skipped when either payload entry is null.
			if (item == null || furnitureData == null)
				return;

			int x = (int) item.screenPos[0];
			int y = (int) item.screenPos[1];

			float baseAlpha = 128;
			float extraAlpha = stages * 15;
			int alpha = (int) (baseAlpha - extraAlpha);
			if (alpha <= 0)
				return;

			// 取出当前的transform
			Matrix matrix = g.getMatrix();
			boolean filtered = g.isBitmapFilter();
			// 默认缩放
			extraAlpha = stages * 0.05f;
			float scaleV = 1.0f + extraAlpha;
			try {
				// 取出全局设置
				float globalScale = appData.viewConfig.zoom / 100f;
				Matrix m3 = new Matrix();
				m3.postScale(scale, scale);
				m3.postTranslate(surface.getOffsetX(), surface.getOffsetY());
				m3.postScale(scaleV, scaleV,
						surface.getOffsetX() + (int) (x * scale),
						surface.getOffsetY() + (int) (y * scale));
				m3.postScale(globalScale, globalScale,
						surface.getOffsetX(), surface.getOffsetY());
				m3.postTranslate(0, (1 - globalScale) * 0 * scale);

				g.setMatrix(m3);
				g.setBlendState(1, alpha, 255 - alpha);
				g.setBitmapFilter(true); // 加 颜色遮罩
				furnitureData.drawAt(g, x, y);
				g.setBlendState(0, 0xFF, 0x00);
			} finally {
				// 还原值
				g.setBitmapFilter(filtered);
				g.setMatrix(matrix);
			}
		}
	}

	public final boolean advance() {
		// Expires at stage 8, i.e. 400 ms after start; returning true makes updateAll remove it.
		int second = (int) (System.currentTimeMillis() - startTime) / 50;
		if (second >= 8)
			return true;

		double oldVX = velocityX;
		double oldVY = velocityY;

		// dt in seconds since the previous advance, so motion follows real time rather than frame
		// count.
		double dt = (System.currentTimeMillis() - lastUpdateTime) / 1000.0;

		offsetX += velocityX * dt;
		offsetY += velocityY * dt;

		velocityX += accelX * dt;
		velocityY += accelY * dt;

		// When acceleration flips a velocity's sign, including from rest, the velocity is zeroed,
		// so deceleration stops the effect instead of reversing it; e.g. vx 10, ax -100, dt 0.2
		// gives -10, which is set to 0.
		if (oldVX >= 0 && velocityX < 0 || velocityX >= 0 && oldVX < 0) {
			velocityX = 0;
		}

		if (oldVY >= 0 && velocityY < 0 || velocityY >= 0 && oldVY < 0) {
			velocityY = 0;
		}

		lastUpdateTime = System.currentTimeMillis();

		return false;
	}
}
