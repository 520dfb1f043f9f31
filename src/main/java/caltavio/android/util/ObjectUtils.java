/*
 * Static null checks; the private constructor stops the class being instantiated.
 */
package caltavio.android.util;

public class ObjectUtils
{
	private ObjectUtils()
	{
		// Do nothing
	}

	
	public static boolean isNull(Object instance)
	{
		return null == instance;
	}
	
	public static boolean isNotNull(Object instance)
	{
		return !isNull(instance);
	}
}
