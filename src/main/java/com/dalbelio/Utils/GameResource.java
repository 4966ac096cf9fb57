package com.dalbelio.Utils;

import android.content.Context;

/**
 * This class for extract resource id with using reflection API.
 */
@SuppressWarnings ("unused")
public class GameResource {
	/**
	 * Log tag.
	 */
	private static final String TAG = "GameResource";

	/**
	 * Application context for get association with current application. May
	 * have access to their resource and classes.
	 */
	private Context context;

	/**
	 * For simple tasks. Create small object for use large method. This allows
	 * you to save time to create.
	 * 
	 * @param context
	 *            - Application context.
	 */
	public GameResource(Context context) {
		this.context = context;
	}

	/**
	 * Getting resource id. For use this method need for args send type and key.
	 * Example if you need get id in R class.<br>
	 * <br>
	 * You have "string"(type) and "name"(key)<br>
	 * Return: R.string.name<br>
	 * <br>
	 * You have "drawable"(type) and "some_logo"(key)<br>
	 * Return: R.drawable.some_logo<br>
	 * ...
	 * 
	 * @param type
	 *            - Type.
	 * @param key
	 *            - Key.
	 * @return Returned resource id.
	 */
	public int getResourceId(String type, String key) throws NoSuchFieldException, ClassNotFoundException,
			IllegalArgumentException, IllegalAccessException {
		return getResourceId(context, type, key);
	}

	/**
	 * Getting resource id. For use this method need for args context, type and
	 * key.<br>
	 * But unlike non-static method, this should be passed context. Since it is
	 * possible to apply to other contexts.<br>
	 * <br>
	 * This method works the same as non-static method.
	 * 
	 * @param context
	 *            - You context.
	 * @param type
	 *            - Type.
	 * @param key
	 *            - Key.
	 * @return Returned resource id.
	 * @see GameResource#getResourceId(String, String)
	 */
	public static int getResourceId(Context context, String type, String key) throws NoSuchFieldException,
			ClassNotFoundException, IllegalArgumentException, IllegalAccessException {
		// The class name is built from the package name, so for package "a.b" and type "drawable"
		// it is "a.b.R$drawable". R must therefore be generated under the application's package
		// name.
		String rc = context.getPackageName() + ".R$" + type;

		// The field is static, so the instance argument is null. An unknown type or key throws
		// instead of returning 0.
		return Class.forName(rc).getField(key).getInt(null);
	}

	/**
	 * Getting a string value from XML file.
	 * 
	 * @param key
	 *            - You string key.
	 * @return Returned string from XML or empty string "".
	 */
	public String getString(String key) {
		try {
			int id = getResourceId("string", key);
			return context.getResources().getString(id);
		} catch (Exception e) {
			// Any failure here is logged and becomes "", so callers never see an exception.
			Utils.Logging(Utils.LOG.DEBUG, "Can't get resource \"" + key + "\"\n", e);
			return "";
		}
	}

}
