package com.talrania.loader;

import android.content.Context;

import com.talrania.config.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Single shared bridge to one class loaded through PluginLoader. It holds one instance of that
 * class and forwards reflective calls to it.
 */
public final class PluginBridge
{
  public static String proxyClassName = Constants.dexFileName;
  static String pendingPrefix = "";
  private static PluginBridge instance;
  private String currentName;
  private PluginLoader loader;
  private Class targetClass;
  private Object targetInstance;

  /**
   * Reuses the bridge while the name matches. A different name calls init on the loader and then
   * reloads the target, so every holder of the bridge sees the new target.
   */
  public static PluginBridge getInstance(Context activity, String name)
  {
    if (instance == null)
    {
        instance = new PluginBridge();
        instance.initLoader(activity);
        instance.loadTarget(name);
    }
    else if (!instance.currentName.equals(name))
    {
        instance.loader.init();
        instance.initLoader(activity);
        instance.loadTarget(name);
    }
    return instance;
  }

  private void initLoader(Context activity)
  {
    try
    {
      loader = PluginLoader.getInstance(activity);
    }
    catch (Exception e)
    {
    }
  }

  private void loadTarget(String name)
  {
    currentName = name;
    try
    {
      targetClass = loader.loadClass(name);
      targetInstance = ReflectUtil.newInstance(targetClass);
    }
    catch (Exception e1)
    {
    }
  }

  public final Object invoke(String methodName)
  {
    return invokeWith(methodName, new Object[0], new Class[0]);
  }

  public final Object invokeWithArg(String methodName, Object arg, Class type)
  {
    return invokeWith(methodName, new Object[] { arg }, new Class[] { type });
  }

  public final Object invokeWith(String methodName, Object[] args, Class[] types)
  {
    return ReflectUtil.invokeMethod(methodName, args, types, targetClass, targetInstance);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
public final Object invokeDeclared(String methodName, Object[] args, Class[] types)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    Class cls = targetClass;
    Object obj = targetInstance;
    // getDeclaredMethod finds private methods of targetClass itself but not inherited ones.
    // setAccessible lets invoke reach them.
    Method method = cls.getDeclaredMethod(methodName, types);
    method.setAccessible(true);
    return method.invoke(obj, args);
  }
}
