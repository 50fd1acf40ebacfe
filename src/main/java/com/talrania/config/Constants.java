package com.talrania.config;

/**
 * Names that PluginLoader and PluginBridge use to build the plug-in's class loader by reflection.
 */
public final class Constants
{
  /** Folder in the app's private storage (Context.getDir) that holds the plug-in file. */
  public static final String dexDirName = "plugin";

  /** The plug-in file, a jar holding classes.dex, inside dexDirName. */
  public static final String dexFileName = "plugin.jar";

  /** Built with (dexPath, optimizedDirectory, librarySearchPath, parent). */
  public static final String loaderClassName = "dalvik.system.DexClassLoader";

  /** Type of the loader's fourth constructor parameter, the parent loader. */
  public static final String classLoaderClassName = "java.lang.ClassLoader";

  /** Loader method that takes a class name and returns the class. */
  public static final String loadClassMethod = "loadClass";

  /** Public no-argument loader method called before the bridge switches to another class. */
  public static final String initMethod = "clearAssertionStatus";
}
