package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import game.Camera;
import game.Staff;

import main.AppData;

import net.pelratra.android.snsdev_ja.Main;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ralrarex.android.form.FormBase;

/**
 * Starts Main the way Android does and plays the host: it gives the game's view a surface, runs
 * the main looper while the game's own thread runs, replays taps, prints the top form whenever it
 * changes and saves the screen as PNG.
 *
 * Arguments (space separated): seconds=N (how long to run after the last tap, default 8),
 * fresh (start without the save kept from the last start), server=HOST:PORT (the game server's
 * stand-in running on its own, instead of one in this start), player=NAME (the nickname the boot's
 * friend registration is given, default 测试; the save and the screens go to target/start/NAME),
 * then taps and shots in order:
 * x,y (a tap in screen pixels; x,y,S a touch held S seconds), wait=S (seconds to wait),
 * shot=NAME (save target/start/NAME.png), type=TEXT (type into the open text field),
 * press=LABEL (press the open panel's button by its label), hold=KEY,S (hold a key, named as
 * KeyEvent's KEYCODE_KEY, for S seconds), back (the back key, through the activity), drag=X,Y,X2,Y2
 * (a drag in screen pixels). debug
 * before them sets the game.debug setting.
 */
public class Host
{
	private static File OUT = new File("target/start");
	private static File SAVE = new File(OUT, "data");
	/** The friend nickname registered when the boot asks for one. */
	private static String player = "测试";

	public final Main main;
	private final ActivityController<Main> controller;
	private final View view;
	private String lastTop = "";

	private Host(ActivityController<Main> controller, View view)
	{
		this.main = controller.get();
		this.controller = controller;
		this.view = view;
	}

	/** Starts the program and gives its view a surface. */
	public static Host start(boolean fresh) throws IOException
	{
		if (System.getProperty("game.server") == null)
			System.setProperty("game.server", server.GameServer.start());
		else // a stand-in running on its own: the game trusts its certificate, as GameServer.start does
			HttpsURLConnection.setDefaultSSLSocketFactory(server.GameServer.sslContext().getSocketFactory());
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
		Main main = controller.get();
		if (!fresh)
		{
			copy(SAVE, main.getFilesDir());
		}
		controller.setup();
		controller.windowFocusChanged(true);
		long end = System.currentTimeMillis() + 10000;
		View view = ralrarex.android.ui.Canvas.getInstance();
		while (view.getWidth() == 0 && System.currentTimeMillis() < end)
		{
			idle(50);
		}
		HostSurfaceView.holder.create(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1));
		Host host = new Host(controller, view);
		// a new client's first login asks for a friend nickname (FriendForm 0) before the title
		while (!(host.topForm() instanceof form.TitleForm || host.topForm() instanceof system.form.FriendForm) && System.currentTimeMillis() < end + 30000)
		{
			host.run(0.1);
			// a later boot may show a recommended app (LineupForm): 「前往标题画面」 under its bar
			if (host.topForm() instanceof system.form.LineupForm)
				host.tap(160, 300);
		}
		if (host.topForm() instanceof system.form.FriendForm)
		{
			host.enter(119, player);
			host.tapForm(120, 178);
		}
		return host;
	}

	/**
	 * Starts fresh and, once the title is up, sets a new game in the office on the game's thread,
	 * between two frames: a company made as the new game makes it (its platforms started, its
	 * avatar's slots reset, three staff on its first floor), the camera at its home height, and the in-game forms as TitleForm
	 * installs them. Returns when the game form is on top.
	 */
	public static Host startInOffice() throws IOException
	{
		Host host = start(true);
		if (!host.runUntilTop(form.TitleForm.class, 30))
		{
			throw new AssertionError("title");
		}
		AppData appData = AppData.getInstance();
		appData.frameHandler = () -> {
			appData.frameHandler = null;
			appData.resetGame();
			for (data.PlatformData platform : data.DataManager.getInstance().platforms)
				platform.checkStart();
			appData.player.initCompany("测试");
			appData.player.avatar.resetSlots();
			for (int i = 0; i < 3; i++)
				appData.player.getRoom(0).addStaff(Staff.create(i));
			form.FormManager forms = form.FormManager.getInstance();
			Camera.getInstance().setPositionX(0);
			forms.setRootForm(appData.gameForm);
			try
			{
				forms.setRealTimeForm(appData.infoForm);
				forms.setMenuForm(appData.menuForm);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		};
		if (!host.runUntilOffice(10))
		{
			throw new AssertionError("office");
		}
		return host;
	}

	/**
	 * Runs until the office is in play, the game form on top and advancing, answering the popups
	 * over it (the first staff's talks as a new company starts, a friend's reward) with the confirm
	 * key as a player does; true if it came within the given time.
	 */
	public boolean runUntilOffice(double seconds)
	{
		AppData appData = AppData.getInstance();
		long end = System.currentTimeMillis() + (long)(seconds * 1000);
		while (System.currentTimeMillis() < end)
		{
			run(0.2);
			FormBase top = topForm();
			if (top instanceof form.GameForm && appData.player.tickCount > 2)
				return true;
			if ((top instanceof form.SubForm || top instanceof system.form.FriendForm) && appData.frameHandler == null)
				appData.frameHandler = () -> {
					appData.frameHandler = null;
					ralrarex.android.ui.Canvas.getInstance().tapButtons(1 << 20);
				};
		}
		return false;
	}

	/** Runs the main looper for the given time while the game's thread runs. */
	public void run(double seconds)
	{
		long end = System.currentTimeMillis() + (long)(seconds * 1000);
		while (System.currentTimeMillis() < end)
		{
			idle(20);
			reportTop();
		}
	}

	/** Runs until a form of the given class is on top, for at most the given time; true if it came. */
	public boolean runUntilTop(Class<?> formClass, double seconds)
	{
		long end = System.currentTimeMillis() + (long)(seconds * 1000);
		while (!formClass.isInstance(topForm()) && System.currentTimeMillis() < end)
		{
			run(0.1);
		}
		return formClass.isInstance(topForm());
	}

	/** A tap on the game's view at x,y in screen pixels. */
	public void tap(float x, float y)
	{
		tap(x, y, 0.15);
	}

	/** A touch on the game's view at x,y in screen pixels, held for the given seconds. */
	public void tap(float x, float y, double seconds)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		run(seconds);
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		run(0.15);
	}

	/** A drag on the game's view from x,y to x2,y2 in screen pixels (the office's view moves with it). */
	public void drag(float x, float y, float x2, float y2)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
		{
			run(0.05);
			view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 10, y + (y2 - y) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
		run(0.15);
	}

	/**
	 * A tap at x,y of the forms drawn in a 240x240 box (FriendForm, MailForm): the box sits 24
	 * pixels lower than the game's view origin, and the surfaces read a touch 18 pixels higher.
	 */
	public void tapForm(int x, int y)
	{
		surface.GameView gameView = surface.SurfaceManager.gameView;
		tap(gameView.getOffsetX() + x * gameView.getScalePercent() / 100f, gameView.getOffsetY() + (y + 24) * gameView.getScalePercent() / 100f + 18);
	}

	/** Taps the text box at form y and types the text into the input panel that opens. */
	public void enter(int y, String text)
	{
		EditText box = null;
		for (int i = 0; i < 10 && box == null; i++)
		{
			tapForm(120, y);
			run(0.5);
			box = find(EditText.class, null);
		}
		type(text);
		press("决定");
		run(1);
	}

	/** Types the text into the open text field (the panel over the game's view, or a dialog's). */
	public void type(String text)
	{
		EditText field = find(EditText.class, null);
		if (field == null)
			throw new AssertionError("no open text field");
		field.setText(text);
		run(0.15);
	}

	/** Presses the open panel's (or dialog's) button that shows the label. */
	public void press(String label)
	{
		TextView button = find(android.widget.Button.class, label);
		if (button == null)
			throw new AssertionError("no button " + label);
		button.performClick();
		run(0.3);
	}

	/** Holds the key (a KeyEvent key code) down on the game's view for the given time. */
	public void hold(int keyCode, double seconds)
	{
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(seconds);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(0.15);
	}

	/** The back key pressed and let go, through the activity as Android delivers it. */
	public void back()
	{
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0.3);
	}

	/** The first shown view of the type (with the label unless it is null): the open dialog's first, then the activity's; waits up to 5 seconds for one. */
	public <T extends TextView> T find(Class<T> type, String label)
	{
		T found = findShown(type, label);
		for (int i = 0; i < 50 && found == null; i++)
		{
			run(0.1);
			found = findShown(type, label);
		}
		return found;
	}

	private <T extends TextView> T findShown(Class<T> type, String label)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		T found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), type, label) : null;
		return found != null ? found : find(main.getWindow().getDecorView(), type, label);
	}

	private static <T extends TextView> T find(View view, Class<T> type, String label)
	{
		if (type.isInstance(view) && view.isShown() && (label == null || label.equals(((TextView)view).getText().toString())))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
		{
			T found = find(((ViewGroup)view).getChildAt(i), type, label);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The form on top of the game's form stack, or null. */
	public FormBase topForm()
	{
		form.FormManager formManager = form.FormManager.getInstance();
		return formManager.getFormCount() == 0 ? null : formManager.getTopForm();
	}

	/** Saves the screen as target/start/NAME.png. */
	public File shot(String name) throws IOException
	{
		OUT.mkdirs();
		File file = new File(OUT, name + ".png");
		Bitmap bitmap = HostSurfaceView.holder.snapshot();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[host] screen saved: " + file);
		return file;
	}

	/** Sends the app to the background (where the game saves itself), keeps its files for the next start, and ends the game's thread. */
	public void stop() throws IOException
	{
		controller.pause();
		run(0.5);
		copy(main.getFilesDir(), SAVE);
		main.terminate();
		idle(100);
	}

	private void reportTop()
	{
		FormBase top = topForm();
		String name = top == null ? "none" : top.getClass().getName();
		if (!name.equals(lastTop))
		{
			lastTop = name;
			System.out.println("[host] top form: " + name);
		}
	}

	private static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idle();
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private static void copy(File from, File to) throws IOException
	{
		File[] files = from.listFiles();
		if (files == null)
		{
			return;
		}
		to.mkdirs();
		for (File file : files)
		{
			File target = new File(to, file.getName());
			if (file.isDirectory())
			{
				copy(file, target);
			}
			else
			{
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Runs the start with the given arguments. */
	public static void main(String args) throws IOException
	{
		List<String> steps = new ArrayList<String>();
		double seconds = 8;
		boolean fresh = false;
		for (String arg : args.trim().split("\\s+"))
		{
			if (arg.isEmpty())
				continue;
			if (arg.equals("fresh"))
				fresh = true;
			else if (arg.equals("debug"))
				System.setProperty("game.debug", "true");
			else if (arg.startsWith("seconds="))
				seconds = Double.parseDouble(arg.substring(8));
			else if (arg.startsWith("server="))
				System.setProperty("game.server", arg.substring(7));
			else if (arg.startsWith("player="))
			{
				player = arg.substring(7);
				OUT = new File("target/start", player);
				SAVE = new File(OUT, "data");
			}
			else
				steps.add(arg);
		}
		if (fresh)
		{
			deleteAll(SAVE);
		}
		Host host = start(fresh);
		host.run(seconds);
		for (String step : steps)
		{
			if (step.startsWith("wait="))
				host.run(Double.parseDouble(step.substring(5)));
			else if (step.startsWith("shot="))
				host.shot(step.substring(5));
			else if (step.startsWith("type="))
				host.type(step.substring(5));
			else if (step.startsWith("press="))
				host.press(step.substring(6));
			else if (step.equals("back"))
				host.back();
			else if (step.startsWith("drag="))
			{
				String[] xy = step.substring(5).split(",");
				host.drag(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
			}
			else if (step.startsWith("hold="))
			{
				String[] key = step.substring(5).split(",");
				host.hold(KeyEvent.keyCodeFromString("KEYCODE_" + key[0]), Double.parseDouble(key[1]));
			}
			else
			{
				String[] xy = step.split(",");
				System.out.println("[host] tap " + step);
				host.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), xy.length > 2 ? Double.parseDouble(xy[2]) : 0.15);
			}
		}
		if (!steps.isEmpty())
			host.run(seconds);
		host.shot("screen");
		host.stop();
	}

	private static void deleteAll(File file)
	{
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				deleteAll(f);
		file.delete();
	}
}
