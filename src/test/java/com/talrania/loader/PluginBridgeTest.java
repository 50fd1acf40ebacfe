package com.talrania.loader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bridge loads a class through the plug-in loader (Constants' DexClassLoader over the app's
 * plugin folder, parented on the app's class loader) and calls its methods.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest
{
	public static class Plugin
	{
		public String greet(String who)
		{
			return "hello " + who;
		}
	}

	public static class Other
	{
		public int answer()
		{
			return 42;
		}
	}

	@Test
	public void callsTheLoadedClassAndSwitchesToAnother()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		PluginBridge bridge = PluginBridge.getInstance(activity, Plugin.class.getName());
		assertEquals("hello world", bridge.invokeWithArg("greet", "world", String.class));
		// another name resets the loader and loads the new class into the same bridge
		assertEquals(42, PluginBridge.getInstance(activity, Other.class.getName()).invoke("answer"));
		assertEquals(42, bridge.invoke("answer"));
	}
}
