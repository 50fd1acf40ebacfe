package com.talrania.loader;

import android.content.Context;

import com.talrania.config.Constants;

import java.lang.reflect.Method;

/**
 * Wraps a class-loader object built by reflection. loadClass and init are called on it by method
 * name.
 */
public final class PluginLoader
{
  private static PluginLoader instance;

  public static String dexPath = Constants.dexFileName;

  public static String loaderClassName = Constants.loaderClassName;

  public static String proxyClassName = Constants.loadClassMethod;

  public static String initMethodName = Constants.initMethod;

  public static String constructorClassName = Constants.classLoaderClassName;

  private Object loaderInstance;

  private Class loaderClass;

  /**
   * Built once per process, and later calls ignore the context passed. If construction throws, the
   * instance stays with a null loaderInstance and is not retried.
   */
  public static PluginLoader getInstance(Context activity)
  {
    if (instance == null)
    {
      instance = new PluginLoader();
      try
      {
        // The loader is constructed reflectively from the jar in the app's private directory.
        String str = getDirPath(activity) + dexPath;
        instance.loaderClass = Class.forName(loaderClassName);
        
        Class[] paramTypes = new Class[4];
        paramTypes[0] = String.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = Class.forName(constructorClassName);
        
        // The arguments are the jar path, its directory, an empty string and the app's own class
        // loader, matching the four parameter types above.
        instance.loaderInstance = instance.loaderClass.getConstructor(paramTypes).newInstance(str, getDirPath(activity), "", activity.getClassLoader());
      }
      catch (Exception localException)
      {
      }
    }
    return instance;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object invokeMethod(Class cls, Object obj, String methodName, Object[] args, Class[] types)
  {
    Object object = null;
    try
    {
        // getMethod finds only public methods, inherited ones included. Any failure leaves the
        // result null.
        Method method = cls.getMethod(methodName, types);
        method.setAccessible(true);
        object = method.invoke(obj, args);
    }
    catch (Exception e)
    {
    }
    return object;
  }

  private Object invokeOnLoader(String methodName, Object[] args, Class[] types)
  {
    return invokeMethod(loaderClass, loaderInstance, methodName, args, types);
  }

  private static String getDirPath(Context activity)
  {
    // Mode 0 is private to the app. The trailing slash lets dexPath be appended directly.
    return activity.getDir(Constants.dexDirName, 0).getAbsolutePath() + "/";
  }

  @SuppressWarnings("rawtypes")
public final Class loadClass(String name)
  {
    return (Class)invokeOnLoader(proxyClassName, new Object[] { name }, new Class[] { String.class });
  }

  public final void init()
  {
    invokeOnLoader(initMethodName, new Object[0], new Class[0]);
  }
}
