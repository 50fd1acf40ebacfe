/*
 * Coordinates a list of surfaces. Per-frame calls go out to every surface (beginFrame, onDraw,
 * endFrame). Touch dispatch gathers every surface's components into one priority-sorted array and
 * offers the touch from the highest priority down until one accepts it. On an orientation change
 * below API level 11, rotate renders the old and new layouts into two square off-screen images and
 * animates between them on the canvas by scaling and rotating with a matrix, while isAnimating
 * reports true. The images are indexed by rotation axis (rotation % 2), so orientations 0 and 2
 * share one buffer and 1 and 3 the other.
 */
package ralrarex.android.surface;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.util.Vector;

import ralrarex.android.form.FormManager;
import ralrarex.android.graph.Graph;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;

abstract public class SurfaceManagerBase
{
	/**
	 * Drawn first to last, so later surfaces paint over earlier ones; several per-frame calls walk
	 * it last to first instead.
	 */
	protected Vector<SurfaceBase> surfaces = new Vector<SurfaceBase>();

	/** Touch components. */
	private TouchComponent[] touchComponents = new TouchComponent[0];

	/**
	 * The rotation that rotate last stored; -1 means none yet, so the first call to rotate only
	 * records the value and never animates.
	 */
	protected int rotation = -1;

	/**
	 * Scratch result of computeBounds, reused on every call as {left, top, width, height}, so read
	 * it before the next call overwrites it.
	 */
	private int[] bounds = new int[4];
	/**
	 * Two square buffers, one per rotation axis; the slots become null after releaseImages, and
	 * rotate recreates them when it needs them.
	 */
	private Image[] images;
	private Graphics[] graphics;
	/**
	 * Per buffer, the width and height of the surface bounds rendered into it; a width of 0 or
	 * less marks a buffer with nothing usable, and the animation then shows the other one.
	 */
	private int[][] sizes;
	/**
	 * Per buffer, whether rendering into it was tried during the current rotate call, so each
	 * buffer is drawn at most once per call.
	 */
	private boolean[] drawn;
	private int fromIndex;
	private int toIndex;
	private boolean animating;

	protected SurfaceManagerBase()
	{
		IApplication app = IApplication.getInstance();
		// Both buffers use the longer screen side on each edge so content of either orientation
		// fits; for example, a 480x800 screen gives two 800x800 images.
		final int theSize = app.getScreenWidth() > app.getScreenHeight() ? app.getScreenWidth() : app.getScreenHeight();
		images = new Image[2];
		graphics = new Graphics[images.length];
		sizes = new int[images.length][2];
		drawn = new boolean[images.length];
		for (int theIndex = 0; theIndex < images.length; ++theIndex)
		{
			images[theIndex] = Image.createImage(theSize, theSize, false);
			graphics[theIndex] = images[theIndex].getGraphics();
		}
	}

	/**
	 * Returns the union of all surface rectangles as {left, top, width, height}, or all zeros when
	 * there are no surfaces. Example: a surface at (0,0) sized 100x50 and one at (20,10) sized
	 * 100x100 give left 0, top 0, right 120, bottom 110, so {0, 0, 120, 110}. The shared bounds
	 * array is returned, not a copy.
	 */
	private int[] computeBounds()
	{
		int[] theResult = bounds;
		if (surfaces.size() == 0)
		{
			theResult[0] = theResult[1] = theResult[2] = theResult[3] = 0;
		}
		else
		{
			int left = Integer.MAX_VALUE;
			int right = Integer.MIN_VALUE;
			int top = Integer.MAX_VALUE;
			int bottom = Integer.MIN_VALUE;
	
			for (int theIndex = 0; theIndex < surfaces.size(); ++theIndex)
			{
				SurfaceBase theSurface = surfaces.elementAt(theIndex);
				if (theSurface.getOffsetX() < left)
				{
					left = theSurface.getOffsetX();
				}
				if (theSurface.getOffsetY() < top)
				{
					top = theSurface.getOffsetY();
				}
				if (theSurface.getOffsetX() + theSurface.getViewWidth() > right)
				{
					right = theSurface.getOffsetX() + theSurface.getViewWidth();
				}
				if (theSurface.getOffsetY() + theSurface.getViewHeight() > bottom)
				{
					bottom = theSurface.getOffsetY() + theSurface.getViewHeight();
				}
			}
	
			theResult[0] = left;
			theResult[1] = top;
			theResult[2] = right - left;
			theResult[3] = bottom - top;
		}
		
		return theResult;
	}

	public final Vector<SurfaceBase> getSurfaces()
	{
		return surfaces;
	}

	/**
	 * Starts a frame by first marking every pooled TouchOption free, so options handed out earlier
	 * become reusable and must not be held across frames, then calling beginFrame on each surface
	 * from last to first.
	 */
	public final void renderAll(Graphics p_graphics)
	{
		// Return all options.
		for (int theIndex = 0; theIndex < TouchOption.pool.size(); ++theIndex)
		{
			TouchOption.pool.get(theIndex).inUse = false;
		}

		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex).beginFrame(p_graphics);
		}
	}

	/**
	 * Animates a change of device orientation and blocks until it ends. It returns without
	 * animating when auto-rotate is off, rotation is not allowed, no rotation was recorded yet,
	 * the rotation is unchanged, the canvas has no surface manager, or startImmediately is set; in
	 * the last four cases the new rotation is still stored. From API level 11 on it only releases
	 * the buffers. Any Throwable ends the animation quietly, and animating is cleared on every
	 * exit.
	 */
	public final void rotate(boolean startImmediately)
	{
		IApplication app = IApplication.getInstance();
		Canvas canvas = Canvas.getInstance();
		SurfaceManagerBase manager = canvas.getSurfaceManager();
		
		if (!app.isAutoRotate())
		{
			return;
		}
		
		int lastRotation = rotation;
		
		// If the application cannot rotate.
		if (!app.isRotationAllowed())
		{
			return;
		}
		
		// Store new rotation.
		rotation = app.getRotation();

		// If there was no rotation before or if the rotation has not changed.
		if (lastRotation == -1
		 || lastRotation == app.getRotation()
		 // Or there is no surface manager on the canvas.
		 || manager == null
		 || startImmediately)
		{
			return;
		}

		animating = true;

		for (int theIndex = 0; theIndex < surfaces.size(); ++theIndex)
		{
			// Every surface is updated once before either buffer is rendered.
			surfaces.elementAt(theIndex).onUpdate();
		}

		try
		{
			int to = app.getRotation();

			if (images != null)
			{
				FormManager formManager = app.getFormManager();

				// The animation is only done below API level 11, otherwise the
				// buffers are released.
				if (Build.VERSION.SDK_INT < 11)
				{
					// If images have been released create them again.
					if (images[0] == null)
					{
						int theSize = app.getScreenWidth() > app.getScreenHeight() ? app.getScreenWidth() : app.getScreenHeight();

						images = new Image[2];
						graphics = new Graphics[images.length];
						sizes = new int[images.length][2];
						drawn = new boolean[images.length];
						// Allocation runs with the image OOM handling switched off, and finally
						// always switches it back on; if any allocation throws, whatever was
						// already created is released again.
						Image.setOomHandling(false);
						try
						{
							for (int theIndex = 0; theIndex < images.length; ++theIndex)
							{
								images[theIndex] = Image.createImage(theSize, theSize, false);
								graphics[theIndex] = images[theIndex].getGraphics();
							}
						}
						catch (Throwable e)
						{
							releaseImages();
						}
						finally
						{
							Image.setOomHandling(true);
						}
					}

					// Both buffers start each animation empty and undrawn, so contents from an
					// earlier rotation are never shown.
					for (int theIndex = 0; theIndex < sizes.length; ++theIndex)
					{
						sizes[theIndex][0] = sizes[theIndex][1] = 0;
						drawn[theIndex] = false;
					}

					// These seed the starting size pair of the scaling. When the axis is
					// unchanged, the pair is swapped and the canvas is cleared to black, and if no
					// canvas graphics are available the animation is abandoned.
					int theScreen1 = Canvas.getPlatformFlags();
					int theScreen2 = canvas.getUsableHeight();

					// Clear the screen first if the orientation keeps its axis.
					if (lastRotation % 2 == to % 2)
					{
						theScreen2 = Canvas.getPlatformFlags();
						theScreen1 = canvas.getUsableHeight();
						
						Graphics theGraphics = canvas.getGraphics();
						if (theGraphics != null)
						{
							theGraphics.setColorRgb(0, 0, 0);
							theGraphics.fillRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
							canvas.releaseCurrentGraphics();
						}
						// No graphics available, abort.
						else
						{
							animating = false;
							return;
						}
					}

					// The buffer index follows the axis: rotations 0 and 2 use slot 0, and 1 and 3
					// use slot 1. The old layout is rendered here, clipped to its bounds width and
					// height, before any rotation is applied.
					fromIndex = lastRotation % 2;
					toIndex = to % 2;
					drawn[fromIndex] = true;
					Image theImage = images[fromIndex];
					Graphics theGraphics = graphics[fromIndex];
					int[] theCalcRect = sizes[fromIndex];
					int[] theBounds = computeBounds();
					theCalcRect[0] = theBounds[2];
					theCalcRect[1] = theBounds[3];

					theGraphics = canvas.obtainGraphics(theGraphics);
					if (theGraphics != null)
					{
						if (formManager != null)
						{
							formManager.redraw();
						}

						theGraphics.setColorRgb(0, 0, 0);
						theGraphics.fillRect(0.0f, 0.0f, theImage.getWidth(), theImage.getHeight());
						theGraphics.setClipBounds(0, 0, theCalcRect[0], theCalcRect[1]);
						renderSurfaces(theGraphics);
						canvas.releaseGraphics(theGraphics);
						theGraphics.resetAll();
					}

					// --------------------------------------
					// Do rotation.
					// --------------------------------------

					int theStartAngle = lastRotation * 90 - to * 90;
					// The start angle turns the new orientation to look like the old one, and the
					// target undoes it the shorter way, normalized into (-180, 180]. Example: from
					// 0 to 1 gives start -90 and target 90; from 3 to 0 gives start 270 and target
					// -270, wrapped to 90.
					float theTargetAngle = 0 - theStartAngle;
					if (theTargetAngle < 0.0f)
					{
						theTargetAngle += 360.0f;
					}
					if (theTargetAngle > 180.0f)
					{
						theTargetAngle -= 360.0f;
					}

					// Duration scales at 1300 ms per 180 degrees and is capped at 650 ms, so a
					// quarter turn or more takes 650 ms and a 45 degree retarget 325 ms; the first
					// half accelerates and the second decelerates.
					int theTime = (int) Math.abs(theTargetAngle) * 1300 / 180;
					if (theTime > 650)
					{
						theTime = 650;
					}
					int theHalfTime = theTime / 2;

					long theStartTime = System.currentTimeMillis();
					float a = theStartAngle;
					int theFromHeight = theScreen1;
					int theFromWidth = theScreen2;

					// One pass per displayed frame. The loop ends when exit is requested, the app
					// stops, canvas graphics are unavailable, or the elapsed time reaches the
					// duration with no pending rotation change.
					while (true)
					{
						if (formManager == null || !formManager.isExitRequested())
						{
							// Handle more rotation.
							if (to != app.getRotation())
							{
								// A rotation change in mid-animation retargets from the current
								// angle a, restarts the clock and uses the current animated size
								// as the new starting size; when the new target keeps the axis of
								// the previous one, the canvas is cleared first.
								rotation = app.getRotation();

								if (to % 2 == app.getRotation() % 2)
								{
									theGraphics = canvas.getGraphics();
									if (theGraphics == null)
									{
										break;
									}

									theGraphics.setColorRgb(0, 0, 0);
									theGraphics.fillRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
									canvas.releaseCurrentGraphics();
								}

								toIndex = rotation % 2;
								// Example: turning toward 1 and now at a = -40 when the device
								// reaches 2 gives start -40 - 90 = -130 and target 130.
								theStartAngle = (int) a - (rotation - to) * 90;
								theTargetAngle = 0 - theStartAngle;
								if (theTargetAngle < 0.0f)
								{
									theTargetAngle += 360.0f;
								}
								if (theTargetAngle > 180.0f)
								{
									theTargetAngle -= 360.0f;
								}

								theTime = (int) Math.abs(theTargetAngle) * 1300 / 180;
								if (theTime > 650)
								{
									theTime = 650;
								}
								theHalfTime = theTime / 2;
								to = rotation;

								prepareFrame();

								theStartTime = System.currentTimeMillis();
								theFromHeight = theScreen2;
								theFromWidth = theScreen1;
							}

							// The target buffer is rendered after prepareFrame, at most once per
							// rotate call, and only while its stored width is still 0 or less.
							if (!drawn[toIndex])
							{
								prepareFrame();

								// Draw the other frame.
								drawn[toIndex] = true;
								if (sizes[toIndex][0] <= 0)
								{
									theImage = images[toIndex];
									theGraphics = graphics[toIndex];
									theCalcRect = sizes[toIndex];
									theBounds = computeBounds();
									theCalcRect[0] = theBounds[2];
									theCalcRect[1] = theBounds[3];

									theGraphics = canvas.obtainGraphics(theGraphics);
									if (theGraphics != null)
									{
										if (formManager != null)
										{
											formManager.redraw();
										}

										theGraphics.setColorRgb(0, 0, 0);
										theGraphics.fillRect(0.0f, 0.0f, theImage.getWidth(), theImage.getHeight());
										theGraphics.setClipBounds(0, 0, theCalcRect[0], theCalcRect[1]);
										renderSurfaces(theGraphics);
										canvas.releaseGraphics(theGraphics);
										theGraphics.resetAll();
									}
								}
							}

							// If the application has stopped.
							if (app.isStopped())
							{
								break;
							}

							theGraphics = canvas.getGraphics();
							if (theGraphics == null)
							{
								break;
							}

							try
							{
								// Elapsed time picks the phase. Before the half point, the size is
								// interpolated from the start size to the midpoint toward the
								// canvas size (480 toward 800 gives 640), the angle goes to the
								// halfway point and the old buffer is shown. After it, both finish
								// and the new buffer is shown, with fromIndex following it.
								int theTimeLength = (int) (System.currentTimeMillis() - theStartTime);
								int theMiddleIndex;
								// Accelerate.
								if (theTimeLength < theHalfTime)
								{
									theScreen1 = Graph.interpolate(theFromWidth, (canvas.getWidth() - theFromWidth) / 2 + theFromWidth, theHalfTime, theTimeLength, -90);
									theScreen2 = Graph.interpolate(theFromHeight, (canvas.getHeight() - theFromHeight) / 2 + theFromHeight, theHalfTime, theTimeLength, -90);
									a = Graph.interpolate(theStartAngle, theStartAngle + theTargetAngle / 2.0f, theHalfTime, theTimeLength, -90.0f);
									theMiddleIndex = fromIndex;
								}
								// Decelerate.
								else
								{
									theScreen1 = Graph.interpolate((canvas.getWidth() - theFromWidth) / 2 + theFromWidth, canvas.getWidth(), theHalfTime, theTimeLength - theHalfTime, 90);
									theScreen2 = Graph.interpolate((canvas.getHeight() - theFromHeight) / 2 + theFromHeight, canvas.getHeight(), theHalfTime, theTimeLength - theHalfTime, 90);
									a = Graph.interpolate(theStartAngle + theTargetAngle / 2.0f, theStartAngle + theTargetAngle, theHalfTime, theTimeLength - theHalfTime, 90.0f);
									theMiddleIndex = toIndex;
									fromIndex = toIndex;
								}

								// Fall back to the other image if this one was not drawn.
								if (sizes[theMiddleIndex][0] <= 0)
								{
									theMiddleIndex++;
									theMiddleIndex %= 2;
								}

								theCalcRect = sizes[theMiddleIndex];
								theImage = images[theMiddleIndex];

								theGraphics.setColorRgb(0, 0, 0);
								theGraphics.fillRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());

								// Render rotated image.
								android.graphics.Canvas c = (android.graphics.Canvas) theGraphics.getCanvas();
								// The matrix centers the buffer's rendered area on the origin,
								// scales that area (not the whole image) to the animated size,
								// rotates by a and moves it to the canvas center; with bounds
								// 480x800 and an animated size of 640x640 the scale is 1.33 by
								// 0.8.
								Matrix theMatrix = new Matrix();
								theMatrix.postTranslate(-theCalcRect[0] / 2, -theCalcRect[1] / 2);
								theMatrix.postScale((float) theScreen1 / theCalcRect[0], (float) theScreen2 / theCalcRect[1]);
								theMatrix.postRotate(a);
								theMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
								Paint theDrawPaint = new Paint();
								theDrawPaint.setFilterBitmap(true);
								c.drawBitmap((Bitmap) theImage.getNativeImage(), theMatrix, theDrawPaint);

								// A pending rotation change skips the time check so that the next
								// pass retargets.
								if (to != app.getRotation())
								{
									if (to % 2 == app.getRotation() % 2)
									{
										theGraphics = canvas.getGraphics();
										if (theGraphics == null)
										{
											break;
										}
										theGraphics.setColorRgb(0, 0, 0);
										theGraphics.fillRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
										canvas.releaseCurrentGraphics();
									}
									continue;
								}
								if (theTimeLength < theTime)
								{
									continue;
								}
								break;
							}
							finally
							{
								// Runs after every pass, including those ending in break or
								// continue.
								canvas.releaseCurrentGraphics();
							}
						}
						else
						{
							break;
						}
					}
				}
				else
				{
					// From API level 11 on there is no animation, and the buffers are freed.
					releaseImages();
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure simply ends the animation.
		}
		finally
		{
			animating = false;
		}
	}

	public abstract void prepareFrame();

	/**
	 * Finishes a frame with endFrame on each surface, last to first, matching the order of
	 * renderAll.
	 */
	public final void drawOverlay(Graphics p_graphics)
	{
		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex).endFrame(p_graphics);
		}
	}

	public final void updateSurfaces()
	{
		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex).clearComponents();
		}
	}

	/**
	 * Draws surfaces first to last, so later surfaces paint on top; rotate also calls it to fill
	 * its buffers.
	 */
	public void renderSurfaces(Graphics p_graphics)
	{
		for (int theIndex = 0; theIndex < surfaces.size(); ++theIndex)
		{
			surfaces.elementAt(theIndex).onDraw(p_graphics);
		}
	}

	/**
	 * Offers the current touch to components across all surfaces, highest priority first, and
	 * stops at the first one whose surface handles it. beginDispatch and endDispatch bracket every
	 * call, even when there are no components.
	 */
	public final void refreshTouch()
	{
		// 1. Prepare all surfaces for the dispatch.
		for (int theIndex = 0; theIndex < surfaces.size(); ++theIndex)
		{
			surfaces.elementAt(theIndex).beginDispatch();
		}

		// 2. Gather all components in one array.
		int theTotalComponentsCount = 0;
		for (int theIndex = 0; theIndex < surfaces.size(); ++theIndex)
		{
			theTotalComponentsCount += surfaces.elementAt(theIndex).getComponentCount();
		}
		// Renew the array only if it is too short.
		if (touchComponents.length < theTotalComponentsCount)
		{
			// The array only grows; slots past the current total may hold stale components, which
			// the loops below never read because they stop at the total.
			touchComponents = new TouchComponent[theTotalComponentsCount];
		}
		int theComponentOffset = 0;
		for (int theIndex = 0; theIndex < surfaces.size(); ++theIndex)
		{
			SurfaceBase theSurface = surfaces.elementAt(theIndex);
			for (int theComponentsIndex = 0; theComponentsIndex < theSurface.getComponentCount(); ++theComponentsIndex)
			{
				touchComponents[theComponentOffset++] = theSurface.getComponent(theComponentsIndex);
			}
		}

		// 3. Sort array according to the component priorities.
		for (int theIndex = 0; theIndex < theTotalComponentsCount - 1; ++theIndex)
		{
			// Bubble sort, ascending by priority, that swaps only when a value is strictly
			// greater, so equal priorities keep their gathering order; for example, priorities 2,
			// 5, 1 become 1, 2, 5.
			for (int theIndexInt = theTotalComponentsCount - 1; theIndexInt > theIndex; --theIndexInt)
			{
				if (touchComponents[theIndexInt - 1].getPriority() > touchComponents[theIndexInt].getPriority())
				{
					TouchComponent theTemp = touchComponents[theIndexInt];
					touchComponents[theIndexInt] = touchComponents[theIndexInt - 1];
					touchComponents[theIndexInt - 1] = theTemp;
				}
			}
		}

		// 4. Dispatch the touch from the highest priority until one handles it.
		for (int theIndex = theTotalComponentsCount - 1; theIndex >= 0; --theIndex)
		{
			// Walking from the end, 5 is tried before 2; among equal priorities, the component
			// gathered later (from a later surface or at a higher index) goes first.
			TouchComponent theComponent = touchComponents[theIndex];
			if (theComponent.surface.handleComponent(theComponent))
			{
				break;
			}
		}

		// 5. End the dispatch on all surfaces.
		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex).endDispatch();
		}
	}
	
    /**
     * Debug overlay: each component's rectangle is scaled by the surface's scale percent and
     * offset by the surface position, filled cyan under a blend state, then outlined red after
     * resetAlpha. Example: scale 150 and offset x 100 put a component at x 10 width 20 at x 115
     * width 30; the outline is one pixel smaller so it stays inside the fill.
     */
    public void drawTouchAreas(Graphics p_graphics)
    {
        for (int theIndex = 0; theIndex < surfaces.size(); ++theIndex)
        {
            SurfaceBase theSurface = surfaces.elementAt(theIndex);
            double theScale = theSurface.getScalePercent() / 100.0;
            for (int theComponentsIndex = theSurface.getComponentCount() - 1; theComponentsIndex >= 0; --theComponentsIndex)
            {
                TouchComponent theComponent = theSurface.getComponent(theComponentsIndex);
                p_graphics.setColorRgb(0, 255, 255);
                p_graphics.setBlendState(1, 32, 223);
                p_graphics.fillRect(theSurface.getOffsetX() + (int)(theComponent.x * theScale),
                    theSurface.getOffsetY() + (int)(theComponent.y * theScale),
                    (int)(theComponent.width * theScale), (int)(theComponent.height * theScale));
                p_graphics.resetAlpha();
                p_graphics.setColorRgb(255, 0, 0);
                p_graphics.drawRectOutline(theSurface.getOffsetX() + (int)(theComponent.x * theScale),
                    theSurface.getOffsetY() + (int)(theComponent.y * theScale),
                    (int)(theComponent.width * theScale) - 1, (int)(theComponent.height * theScale) - 1);
            }
        }
    }
	
	/**
	 * Animates only when the device rotation differs from the stored one.
	 */
	public final void refreshRotation()
	{
		rotate(false);
	}

	public final void pauseAll()
	{
		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex).onStart();
		}
	}

	public final void flushAll()
	{
		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex);
			SurfaceBase.staticInit();
		}
	}

	public final void resumeAll()
	{
		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex).onDetach();
		}
	}

	public final void stopAll()
	{
		for (int theIndex = surfaces.size() - 1; theIndex >= 0; --theIndex)
		{
			surfaces.elementAt(theIndex).onStop();
		}
	}

	/**
	 * Frees both buffers and their graphics and nulls the slots; it does nothing when slot 0 is
	 * already null, so repeated calls have no further effect.
	 */
	public final void releaseImages()
	{
		if (images != null && images[0] != null)
		{
			for (int theIndex = images.length - 1; theIndex >= 0; --theIndex)
			{
				if (graphics[theIndex] != null)
				{
					graphics[theIndex].releaseCanvas();
				}
				graphics[theIndex] = null;
				if (images[theIndex] != null)
				{
					images[theIndex].dispose();
				}
				images[theIndex] = null;
			}
		}
	}

	/**
	 * True only while the animation inside rotate runs.
	 */
	public final boolean isAnimating()
	{
		return animating;
	}
}
