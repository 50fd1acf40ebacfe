/*
 * Runs the application. It loads softkey and text translation tables from record 1, then drives
 * the form manager's loop until no forms remain, and finally terminates. A static sound slot and
 * countdown, set by applySound, decide when channel 0 gets its saved volume back after a sound
 * ends. Any Throwable that escapes the loop is appended to a saved error log and a dialog is
 * shown, after which an error form may run its own loop. Activity resume and pause set or clear
 * the activity held in Notifier.
 */
package net.pelratra.android.snsdev_ja;

import android.os.Bundle;

import ext.util.Notifier;

import form.FormManager;
import form.SpForm;

import ralrarex.android.io.RecordStore;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.SoundBase;
import ralrarex.android.ui.SoundPlayer;
import ralrarex.android.ui.UIException;
import ralrarex.android.util.JarInflater;
import ralrarex.android.util.Language;
import ralrarex.android.util.StringUtil;

import main.AppData;
import surface.SurfaceManager;

public class Main extends IApplication
{
	/**
	 * Starts with the saved channel-0 volume: the activity itself is no sound to wait for, so no
	 * sound is passed in.
	 */
	public Main(){applySound(null);}

	public static SoundBase soundBase; //currently playing sound
	/**
	 * Passes of the loop left after the sound stops before the volume is restored. Every
	 * applySound call resets it to 20.
	 */
	public static int soundCountdown;

	/**
	 * Stores the given sound and restarts the countdown. With null, channel 0 gets
	 * systemData.ints[3] times 51 (a stored 5 gives 255); otherwise channel 0 is set to 0.
	 */
	public static void applySound(SoundBase sound)
	{
		AppData appData = AppData.getInstance();
		SoundPlayer sp = SoundPlayer.getInstance();
		soundBase = sound;
		soundCountdown = 20;
		if(soundBase == null)
		{
			sp.setVolume(0, appData.systemData.ints[3] * 51);
		}
		else
		{
			sp.setVolume(0, 0);
		}
	}
	@Override
	protected final void runMain()
	{
		AppData appData = AppData.getInstance();
		Canvas canvas = Canvas.getInstance();
		canvas.setMode(Graphics.toOpaqueColor(70,28,142));
		FormManager formManager = FormManager.getInstance();

		canvas.attachToApplication(this);
		SurfaceManager.computeBounds();

		formManager.setRootForm(appData.mainForm);

		JarInflater jar = null;
		try
		{
			// Record 1 holds the archive for both tables. Any failure while reading leaves the
			// remaining translations unset and start-up goes on, and the finally block still
			// releases the archive.
			jar = new JarInflater(RecordStore.readRecord(1,0));
			String[] lines = StringUtil.readLines(jar,"softkey.txt");
			if(lines != null)
			{
				String[][] translations = new String[lines.length][];
				for(int i = 0; i < translations.length; i++)
				{
					// Each line becomes one row of the table, with its cells split on tabs.
					translations[i] = StringUtil.split(lines[i],"\t",false,false);
				}
				Language.setTranslations(translations);
			}
			lines = StringUtil.readLines(jar,"text.txt");
			if(lines != null)
			{
				String[][] translations = new String[lines.length][];
				for(int i = 0; i < translations.length; i++)
				{
					// Turns the two-character sequence backslash-n into a real newline before
					// splitting, so text entries can hold line breaks.
					lines[i] = StringUtil.replaceAll(lines[i], "\\n", "\n");
					translations[i] = StringUtil.split(lines[i],"\t",false,false);
				}
				Language.indexTranslations(translations);
			}
		}
		catch(Exception e){}
		finally
		{
			if(jar != null)
			{
				jar.release();
			}
		}

		try
		{
			int fps;
			while(formManager.getFormCount() > 0)
			{
				try
				{
					// The target fps is read before each pass and written back after a pass that
					// completes, undoing any change mainLoop made to it.
					fps = formManager.getTargetFps();
					formManager.mainLoop();
					formManager.setTargetFps(fps);
				}
				catch(UIException ue)
				{
				}

				// The countdown only ticks while the sound reports state 3 or 0. Starting from 20,
				// the test passes on the 21st such loop, and applySound(null) restores the volume.
				if(soundBase != null && (soundBase.getState() == 3 || soundBase.getState() == 0) && soundCountdown-- <= 0)
				{
					applySound(null);
				}
			}
		}
		catch(Throwable t)
		{
			// the error form is shown only while key 0x800 is held
			boolean showErrorForm = true;
			if(appData.systemData == null)
			{
				// Without system data there is nowhere to log the error, so only the dialog is
				// shown.
				Dialog fe = new Dialog(0,"\u9519\u8bef");
				fe.setText("\u53d1\u751f\u4e86\u9519\u8bef\u3002");
				fe.show();
				if((canvas.getButtonState() & 0x800) == 0)
				{
					showErrorForm = false;
				}
			}
			else
			{
				String forms = "";
				for(int i = 0; i < formManager.getFormCount(); i++)
					forms += formManager.formAt(i) + "\n";
				// Appends the throwable and the text of each open form, keeps only the last 1024
				// characters, then saves; a failed save is ignored.
				appData.systemData.strings[6] += t.toString() + ":" + forms;
				if(appData.systemData.strings[6].length() > 1024)
				{
					appData.systemData.strings[6] = appData.systemData.strings[6].substring(appData.systemData.strings[6].length() - 1024);
				}
				try
				{
					appData.save();
				}
				catch(Exception ignored){}

				Dialog e = new Dialog(0,"\u9519\u8bef");
				e.setText("\u53d1\u751f\u4e86\u9519\u8bef\u3002");
				e.show();
				if((canvas.getButtonState() & 0x800) == 0)
				{
					showErrorForm = false;
				}
			}
			if(showErrorForm)
			{
				// Replaces every open form with an error form built from the throwable, then loops
				// until it closes, ignoring exceptions.
				formManager.closeAllForms();
				formManager.pushForm(new SpForm(t));
				while(formManager.getFormCount() > 0)
				{
					try
					{
						formManager.mainLoop();
					}
					catch(Exception ignored){}
				}
			}
		}
		terminate();
	}

	@Override
	public final void releaseSurfaces()
	{
		FormManager fm = FormManager.getInstance();
		fm.releaseSurfaces();
	}

	@Override
	public final ralrarex.android.form.FormManager getFormManager()
	{
		return FormManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
	}

	/** While the game is in front, Notifier's alarms post no notification. */
	@Override
	protected void onResume()
	{
		super.onResume();
		Notifier.currentActivity = this;
	}

	@Override
	protected void onPause()
	{
		// Cleared before super.onPause so Notifier no longer holds the paused activity.
		Notifier.currentActivity = null;
		super.onPause();
	}
}
