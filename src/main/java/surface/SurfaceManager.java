/*
 * Builds one surface manager that owns the game view, game pad and banner surfaces, and recomputes
 * their sizes and offsets before each frame. computeBounds must run first: it creates the
 * instance, records the screen's natural shape, loads images for the view and pad, and registers
 * the three surfaces. prepareFrame then picks a pad mode from the free vertical space and sizes
 * the pad. It fits the game view above the pad, places the banner below the usable height, and
 * clears touch effects on any surface whose size changed. renderSurfaces clears the canvas to
 * black, then draws the surfaces and then the touch effects.
 */
package surface;

import form.FormManager;

import ralrarex.android.form.FormBase;
import ralrarex.android.io.Storage;
import ralrarex.android.surface.SurfaceManagerBase;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.util.JarInflater;
import ralrarex.common.cfg.Config;

import main.AppData;

import system.RalrarexService;
import system.billing.MyBilling;
import system.surface.GameBanner;

public class SurfaceManager extends SurfaceManagerBase {

	/**
	 * Created once by computeBounds; prepareFrame and the static surface fields rely on it having
	 * run.
	 */
	protected static SurfaceManager instance;

	public static GameView gameView;
	public static GamePad gamePad;
	public static GameBanner gameBanner;

	/**
	 * Set once at startup: true when the screen is wider than tall without rotation, or taller
	 * than wide with rotation; prepareFrame compares the current shape against it to choose which
	 * dimension counts as available height.
	 */
	protected boolean reverseLayout;

	private SurfaceManager() { super(); }

	public static void computeBounds() {
		if (instance == null) {
			instance = new SurfaceManager();

			// 判断手机是横向为主，还是纵向为主
			IApplication application = IApplication.getInstance();
			if (!application.isRotated())
				instance.reverseLayout = application.getScreenWidth() > application.getScreenHeight();
			else
				instance.reverseLayout = application.getScreenWidth() < application.getScreenHeight();

			Canvas.getInstance().setSurfaceManager(instance);

			// Any exception while loading images is swallowed and setup continues; the inflater is
			// released in both cases.
			JarInflater jarInflater = null;
			try {
				jarInflater = new JarInflater(Storage.load("system.dat"));
				GameView.loadImages(jarInflater);
				GamePad.loadImages(jarInflater);
			} catch (Exception e) {
				// 读取失败时忽略
			} finally {
				if (jarInflater != null) jarInflater.release();
			}

			// The order of adding fixes the order of the surface list: view, pad, banner.
			gameView = GameView.getInstance();
			instance.surfaces.add(gameView);

			gamePad = GamePad.getInstance();
			instance.surfaces.add(gamePad);

			gameBanner = GameBanner.getInstance();
			instance.surfaces.add(gameBanner);
		}
	}

	@Override
	public final void prepareFrame() {

		AppData appData = AppData.getInstance();
		Canvas canvas = Canvas.getInstance();
		TouchEffectManager touchEffectManager = TouchEffectManager.getInstance();
		FormManager formManager = FormManager.getInstance();
		FormBase rootForm = formManager.formAt(0);

		// Captured before the pad is resized, so a pad hidden on the previous frame (height 0)
		// triggers the short pause after a redraw-mode change below.
		boolean hasHide = gamePad.getViewHeight() == 0;

		Canvas layoutCanvas = Canvas.getInstance();

		RalrarexService ralrarexService = RalrarexService.getAgent();
		MyBilling billing = MyBilling.getInstance();

		boolean oldSoundOn = Config.soundOn;

		// When the service is ready, Config.soundOn becomes the inverse of the first billing
		// item's availability; a false-to-true change recomputes the orientation slot ints[13].
		if (ralrarexService.isReady()) {
			Config.soundOn = !billing.getFirstItem().isAvailable();
		}

		if (Config.soundOn && !oldSoundOn) {
			AppData appDataLocal = AppData.getInstance();
			IApplication application = IApplication.getInstance();
			appDataLocal.systemData.ints[13] = 0;

			application.refreshOrientation();
			int currLevel = application.getOrientation();

			// 判断当前游戏为宽屏还是竖屏游戏
			boolean isWideScreen = application.getScreenWidth() > application.getScreenHeight();

			// Wide screens shift the orientation value one step and take it modulo 4, so 3 becomes
			// 0 and 1 becomes 2.
			if (isWideScreen) {
				currLevel++;
				currLevel %= 4;
			}
			appDataLocal.systemData.ints[13] = currLevel;
		}

		// 更新画布大小
		layoutCanvas.initAfterLayout();

		// 底部按钮本身的大小
		if (FormManager.getInstance().getCurrentForm().getKind() != 1001) {
			// Except on form kind 1001, the pad's current size is 65 with sound on and 90
			// otherwise; it feeds gamePadViewHeight below.
			GamePad.currentSize = Config.soundOn ? 65 : 90;
		}

		// Called only for their effect when not cached; the returned values are discarded here.
		if (!canvas.isStatusBarCached())
			canvas.getStatusBarHeight();
		if (!canvas.isScreenModeCached())
			canvas.getScreenMode();

		IApplication app = IApplication.getInstance();
		int screenW = app.getScreenWidth();
		int screenH = app.getScreenHeight();
		int appWidth = Canvas.getPlatformFlags();   // 以0点开始, 应有的宽度
		int appHeight = canvas.getUsableHeight();  // 以0点开始, 应有的高度
		// 此后 screenW 作为可用的高度
		if ((!reverseLayout && ((!app.isRotated()) ? screenW > screenH : screenW < screenH)) ||
				(reverseLayout && ((!app.isRotated()) ? screenW < screenH : screenW > screenH)))
		{
			// When the current shape matches what reverseLayout expects, appHeight takes the
			// platform value and screenW stays the screen width; otherwise screenW takes the
			// screen height. From here on screenW is the space that the view height is measured
			// against.
			appHeight = appWidth;
		}
		else
			screenW = screenH;

		// ----------------- Game View ----------------
		// 游戏视窗大小, 基于240的画布上的坐标
		int scalePercentage = app.getScalePercentage();

		// Example: at 150% scale the game view base is 360, and the pad's scale percent is
		// 360*100/320 = 112.
		int gameViewWidth = 240 * scalePercentage / 100;
		int gamePadViewMinWidth = gameViewWidth * 100 / 320;

		gameView.setScalePercent(scalePercentage);
		gamePad.setScalePercent(gamePadViewMinWidth);

		// 计算原先大小
		int gameViewOldWidth = gameView.getViewWidth();
		int gameViewOldHeight = gameView.getViewHeight();
		int gamePadViewOldWidth = gamePad.getViewWidth();
		int gamePadViewOldHeight = gamePad.getViewHeight();

		// 使用默认的宽高
		int scale = gameView.getScalePercent();
		int gamePadScale = gamePad.getScalePercent();
		// The view starts as a 240 square scaled by its own percent; its height is replaced
		// further down.
		gameView.setViewSize(240 * scale / 100, 240 * scale / 100);

		// ----------------- Game Pad -----------------
		gamePad.setViewSize(gameView.getViewWidth(), appHeight);

		// 底部UI基准高度
		int gamePadViewBaseHeight = GamePad.baseSize * gamePadScale / 100;

		// 底部UI的实际大小(具体显示情况)
		int gamePadViewHeight = GamePad.currentSize * gamePadScale / 100;

		// 底部UI的最小大小
		int gamePadViewMinHeight = 40 * gamePadScale / 100;

		// 可用的空间
		int freeSpaceHeight = screenW - gameView.getViewHeight();

		gamePad.getMode();

		// 底部UI类型
		int newGamePadViewType = 0;

		// 小于最小大小
		if (freeSpaceHeight < gamePadViewMinHeight) {
			// Mode 2 hides the pad and mode 1 squeezes it into the free space; otherwise the
			// stored preference ints[15] is used, or 0 when system data is missing.
			newGamePadViewType = 2;
		} else if (freeSpaceHeight < gamePadViewBaseHeight) {
			// 小于标准大小，使用常驻视图
			newGamePadViewType = 1;
		} else {
			// 大于标准大小，使用用户配置
			if (appData.systemData == null || appData.systemData.ints == null) {
				newGamePadViewType = 0;
			} else {
				newGamePadViewType = appData.systemData.ints[15];
			}
		}

		if (newGamePadViewType != gamePad.getMode()) {
			gamePad.setMode(newGamePadViewType);
		}

		// 默认为基准高度
		int gamePadViewNewHeight = gamePadViewBaseHeight;

		if (newGamePadViewType != 0) {
			if (newGamePadViewType == 1) {
				// Mode 1 height is the free space less the status bar, capped at the current size;
				// e.g. free 80, status bar 24, current 65 gives min(56, 65) = 56.
				gamePadViewNewHeight = freeSpaceHeight - canvas.getStatusBarHeight();
				gamePadViewNewHeight = gamePadViewNewHeight < gamePadViewHeight ?
										gamePadViewNewHeight :
										gamePadViewHeight;
			} else {
				gamePadViewNewHeight = 0;
			}
		}

		gamePad.setViewHeight(gamePadViewNewHeight);

		boolean isFullScreen = false;

		if (newGamePadViewType == 2) {
			isFullScreen = true;
		} else {
			// A full-screen redraw is needed when the pad is hidden, when view, pad and status bar
			// together exceed the available height, or while the form manager is paused.
			if ((gameView.getViewHeight() + gamePadViewNewHeight + canvas.getStatusBarHeight()) > screenW)
				isFullScreen = true;
		}

		if (formManager.isPaused())
			isFullScreen = true;

		// Redraw is requested only when the full-screen state changes; if the pad was hidden last
		// frame, the thread then sleeps 100 ms, blocking this frame's preparation.
		if (isFullScreen != canvas.isFullRedraw()) {
			canvas.requestRedraw(isFullScreen);

			if (hasHide)
				try {
					Thread.sleep(100);
				} catch (Exception ex) {}
		}

		// Reassigned to the platform width and the usable height for final placement.
		screenW = Canvas.getPlatformFlags();  // 以0点开始, 应有的宽度
		screenH = canvas.getUsableHeight(); // 以0点开始, 应有的高度

		if (newGamePadViewType == 2) {
			gameView.setViewSize(screenW, screenH);
			gameView.setOffset(0, 0);
		} else {
			// game view 最多显示 310 高度(按缩放)
			int gameViewMaxHeight = scale * 310 / 100;
			// The view gets all the height above the pad, capped at 310 scaled unless the root
			// form kind is 2. It is bottom-aligned over the pad and centred horizontally; e.g.
			// scale 100, screenH 600, pad 56 gives 544, capped to 310, with offsetY 600 - (56 +
			// 310) = 234.
			gameView.setViewHeight(screenH - gamePadViewNewHeight);

			if (rootForm.getKind() != 2 &&
					gameView.getViewHeight() > gameViewMaxHeight)
			{
				gameView.setViewHeight(gameViewMaxHeight);
			}

			gameView.setOffset((screenW - gameView.getViewWidth()) / 2,
					screenH - (gamePadViewNewHeight + gameView.getViewHeight()));
		}

		gamePad.setViewSize(screenW, screenH);
		// The pad is centred horizontally using the width it ends up with after setViewSize.
		gamePad.setOffset((screenW - gamePad.getViewWidth()) / 2, 0);

		// 纵坐标不能为负
		if (gameView.getOffsetY() < 0) {
			gameView.setOffset(gameView.getOffsetX(), 0);
		}

		// 大小发生了变化时, 清除该视图上的触摸效果
		if (gamePadViewOldWidth != gamePad.getViewWidth() ||
				gamePadViewOldHeight != gamePad.getViewHeight())
		{
			touchEffectManager.removeEffectsFor(gamePad);
		}

		if (gameViewOldWidth != gameView.getViewWidth() ||
				gameViewOldHeight != gameView.getViewHeight())
		{
			touchEffectManager.removeEffectsFor(gameView);
		}

		// Starts one pixel below the usable area so it doesn't overlap the usable area's last row.
		gameBanner.setOffset(0, screenH + 1);
		// and fills the rest of the screen under it
		gameBanner.setViewSize(screenW, app.getScreenHeight() - screenH - 1);
	}

	@Override
	public final void renderSurfaces(Graphics g) {
		Canvas canvas = Canvas.getInstance();
		TouchEffectManager touchEffectManager = TouchEffectManager.getInstance();
		// Effects are drawn over the surfaces, and updateAll runs after drawing, so an effect that
		// expires this frame is still drawn once.
		g.setColorRgb(0, 0, 0);
		g.fillRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight());
		super.renderSurfaces(g);
		touchEffectManager.drawAll(g);
		touchEffectManager.updateAll();
	}

	/**
	 * Touch areas are drawn only while the pad's option is toggled and either the pad or the view
	 * is marked dirty.
	 */
	@Override
	public final void drawTouchAreas(Graphics g) {
		// 发生了某些变化才 paints
		if (gamePad.optionToggled && (gamePad.dirty || gameView.dirty))
			super.drawTouchAreas(g);
	}
}
