package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of the screen: Robolectric's SurfaceView holder gives no canvas, so this one
 * locks a canvas over a bitmap of the view's size. What the game draws stays in that bitmap.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView
{
	/** The one holder of the game's view. */
	public static final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	/** A surface holder over a bitmap. */
	public static class BitmapHolder extends FakeSurfaceHolder
	{
		private Bitmap bitmap;

		/** Makes the surface of the given size and tells the callbacks that it exists. */
		public synchronized void create(int width, int height)
		{
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			for (SurfaceHolder.Callback callback : getCallbacks())
			{
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, android.graphics.PixelFormat.RGBA_8888, width, height);
			}
		}

		public synchronized Bitmap snapshot()
		{
			return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Override
		public synchronized Canvas lockCanvas()
		{
			return bitmap == null ? null : new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty)
		{
			Canvas canvas = lockCanvas();
			if (canvas != null && dirty != null)
			{
				canvas.clipRect(dirty);
			}
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
		}

		@Override
		public synchronized Rect getSurfaceFrame()
		{
			return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
