package com.talrania.loader;

import java.lang.reflect.Method;

/**
 * Reflective helpers for PluginBridge. Any failure gives null, as in PluginLoader.
 */
public final class ReflectUtil
{
  /**
   * Creates an instance through the public no-argument constructor.
   */
  @SuppressWarnings("rawtypes")
  public static Object newInstance(Class cls)
  {
    Object object = null;
    try
    {
      object = cls.getConstructor().newInstance();
    }
    catch (Exception e)
    {
    }
    return object;
  }

  /**
   * Calls the public method methodName(types) of cls on obj (null for a static method) and returns
   * its result.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static Object invokeMethod(String methodName, Object[] args, Class[] types, Class cls, Object obj)
  {
    Object object = null;
    try
    {
      Method method = cls.getMethod(methodName, types);
      method.setAccessible(true);
      object = method.invoke(obj, args);
    }
    catch (Exception e)
    {
    }
    return object;
  }
}
