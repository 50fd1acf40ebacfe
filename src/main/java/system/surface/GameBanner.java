/*
 * Shows a rotating banner image taken from the "banner.dat" archive and reacts to clicks on it.
 * onDraw loads a banner when none is held or after 20 seconds, picking at random among the
 * archive's images other than the one on screen. It scales the banner to the view height, centres
 * it horizontally and registers a touch component over it. handleEvent then handles clicks on that
 * component: id 0 opens a share chooser with the archive's text, and any other id opens
 * Config.homeUrl. The image is static, while the index, text and timing belong to the single
 * instance that getInstance creates lazily.
 */
package system.surface;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import java.util.Random;
import java.util.Vector;

import ralrarex.android.io.Storage;
import ralrarex.android.surface.SurfaceBase;
import ralrarex.android.surface.SurfaceManagerBase;
import ralrarex.android.surface.TouchComponent;
import ralrarex.android.surface.TouchEvent;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Log;
import ralrarex.common.cfg.Config;

import surface.TouchEffectManager;

import system.RalrarexText;

//----------------------------------------------------------------------------
/**
 *	GameBanner class
 *
 */
//----------------------------------------------------------------------------
public class GameBanner extends SurfaceBase {

	/**
	 * Entry names inside the banner archive; index 0 is the only entry tried while no banner image
	 * is held.
	 */
	protected static final String 		  bannerFiles[] = { "friend_banner_00.png", "park_banner_00.png", 
													    "park_banner_01.png", "park_banner_02.png" };
	protected static GameBanner	  instance;

	/**
	 * Static, so it outlives the instance fields and is freed only through releaseBanner.
	 */
	protected static Image 		  bannerImage;			// PNG形式の画像

	protected IApplication      	    app         = IApplication.getInstance();
	protected Canvas      			canvas		= Canvas.getInstance();
	protected TouchEffectManager      touchEffects = TouchEffectManager.getInstance();

	/**
	 * -1 means no banner is loaded, so the "skip current index" filter in onDraw excludes nothing.
	 */
	protected int						bannerIndex	= -1;
	protected String					bannerText;

	protected Random 					random		= new Random();
	protected long 					startTime 	= System.currentTimeMillis();
	/**
	 * Computed during construction, so it depends on app being declared above it; moving this
	 * field earlier would call canShowBanner on a null app.
	 */
	protected boolean					enabled 	= !isDisabled();
	protected long 					lastLoadTime;

	//------------------------------------------------------------------------
	/**
	 *   Constructor 
	 */
	private GameBanner() {
	}
	//------------------------------------------------------------------------
	/**
	 *	Accessor
	 */
	public static GameBanner getInstance() {
		if (instance == null)
			instance = new GameBanner();
		return instance;
	}
	//------------------------------------------------------------------------
	@Override
	public final boolean isEnabled() { return enabled; }
	//------------------------------------------------------------------------
	/**
	 *  バナーを表示しない端末かどうか
	 */
	private boolean isDisabled() {
		String  str = "端末名 = " + Build.MODEL;
		Log.debug(); 
		String DISABLE_MODEL_LIST[] = {
		};
		for(int i = 0; i < DISABLE_MODEL_LIST.length; i++) {
			if (Build.MODEL.equals(DISABLE_MODEL_LIST[i]))
				return true;
		}
		// Any model not on the list is governed only by the application's own canShowBanner
		// answer.
		return !app.canShowBanner();
	}
	//------------------------------------------------------------------------
	/** 
	*	バナー画像を解放
	*/
	private void releaseBanner() {
		if (bannerImage != null) bannerImage.dispose();
		bannerImage = null;
		// Keeps index and image in step: every path that drops the image also forgets which entry
		// it came from.
		bannerIndex = -1;
	}
	//------------------------------------------------------------------------
	/** 
	 *	イベント発生 (サーフェス上」 
	 */
	@Override
	protected final void handleEvent(TouchEvent touch) {

		TouchComponent comp = touch.component;

		// クリック
		if (touch.type == 5) {

			// Component 0 is the banner registered in onDraw; a click there shares the archive
			// text plus a fixed link.
			if (comp.id == 0) {

				// テキスト
				String 	message = bannerText +  "\nhttp://banner.example/friend/?gm=99&dl=store\n\n";

				IApplication 	app = IApplication.getInstance();
				Intent 		intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, message);
				// If no activity can take the chooser, the exception is swallowed and the click
				// simply does nothing.
				try {
					app.startActivity(Intent.createChooser(intent, RalrarexText.localize("お友達にこのアプリを紹介")));
				} catch(ActivityNotFoundException e){}

			} else {
				Canvas.openUri(Config.homeUrl);
			}
		}
	}
	//------------------------------------------------------------------------
	/** 
	*	更新処理
	*/
	@Override
	public final void onUpdate() {

		return;
	}
	//------------------------------------------------------------------------
	/** 
	*	描画処理 
	*/
	@Override
	public final void onDraw(Graphics g) {
	  SurfaceManagerBase manager = canvas.getSurfaceManager();
	  // While the surface manager is animating, this surface draws nothing at all, not even its
	  // background.
	  if (manager != null && 
		  manager.isAnimating())
	    return;

		// Only draws while the surface top lies above the screen bottom; otherwise the banner is
		// freed to release its memory.
		boolean     isDrawable = app.getScreenHeight() > getOffsetY();
		if (isDrawable) {

			// 画像が無いか20秒経過したらバナー切り替え
			if (bannerImage == null ||
			   (System.currentTimeMillis() - lastLoadTime) > 20000) {
				// lastLoadTime starts at 0, so the first visible frame always loads; after an
				// empty or failed load the image stays null and loading is retried every frame.
				JarInflater	jarFile = null;
				try {
					jarFile = new JarInflater(Storage.load("banner.dat"));
					bannerText = new String(jarFile.readBytes("friend_banner.txt"));
					//===================================================
					// ロード可能なバナー画像のインデックス一覧を作成
					Vector  bannerList = new Vector();
					for (int i = 0; i < bannerFiles.length; i++) {
						// With no image held, only entry 0 is a candidate; with one held, every
						// existing entry except the current one is. Example: showing entry 2 with
						// all four present gives candidates 0, 1 and 3.
						if (bannerImage != null || i == 0) {
							
							if (i != bannerIndex && jarFile.getSize(bannerFiles[i]) != -1) {
								bannerList.addElement(new Integer(i));
							}

						}
					}
					//===================================================
					// ロード可能なバナー画像をロード
					releaseBanner();

					// The old banner is already released here, so an empty candidate list leaves
					// nothing on screen until a later frame finds entry 0.
					if (bannerList.size() > 0) {
					    // The remainder lies between -(size-1) and size-1, and abs maps it into
					    // 0..size-1; e.g. nextInt -7 with size 3 gives -1, then index 1.
					    bannerIndex  = (Integer) bannerList.elementAt
									  (Math.abs(random.nextInt() % bannerList.size()));
					bannerImage = Image.createImage(jarFile.readBytes(bannerFiles[bannerIndex]));

					lastLoadTime = System.currentTimeMillis();
					}
				} catch (Throwable e) {
					// Also clears an index chosen just before image creation failed, so index and
					// image never disagree.
					releaseBanner();
				} finally {
				    // The archive is released whether loading succeeded or threw.
				    if (jarFile != null) jarFile.release();
				}
			}

			g.setColorRgb(0, 0, 0);
			g.fillRect(getOffsetX(), getOffsetY(), getViewWidth(), getViewHeight());
			if (bannerImage != null) {
				float     height = getViewHeight();

				// Fits the banner to the view height and keeps its aspect ratio: a 480x60 image in
				// a 90-high view gets ratio 1.5 and is drawn 720x90, overhanging both sides
				// equally if the view is narrower.
				float     scaleRatio = (float)height / (float)bannerImage.getHeight();

				float bannerWith = (bannerImage.getWidth() * scaleRatio);
				float bannerHeight = (bannerImage.getHeight() * scaleRatio);
				float bannerPosX = getOffsetX() + (getViewWidth() - bannerWith) / 2;
				float bannerPosY = getOffsetY();
				  	
    			// A hovered banner is drawn plainly; any other uses a blend state that is reset
    			// right after so later drawing is unaffected.
    			if (hasHoverAt(0, bannerIndex)) {
	    			g.drawImageScaled(bannerImage, bannerPosX, bannerPosY, 
		    				          bannerWith, bannerHeight,
		    			              0, 0, bannerImage.getWidth(), bannerImage.getHeight());
    			} else {
	    			g.setBlendState(1, 240, 15);
		    		g.drawImageScaled(bannerImage, bannerPosX, bannerPosY, 
		    	    		          bannerWith, bannerHeight,
		    	    	              0, 0, bannerImage.getWidth(), bannerImage.getHeight());
	    			g.resetAlpha();
    			}
		  	
    			// Coordinates are relative to the surface offset, matching the drawn banner, and
    			// the banner index is passed along with it.
    			addComponent(0, (int)(bannerPosX - getOffsetX()), (int)(bannerPosY - getOffsetY()), 
    	    		         (int)bannerWith, (int)bannerHeight, bannerIndex, null);
    		}
		} else {
			// Off-screen surfaces free the banner, so it is reloaded from entry 0 when visible
			// again.
			releaseBanner();
		}
	}
}
