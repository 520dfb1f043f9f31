/*
 * Applies bundled font assets to views. Each font type constant maps to an asset path, and
 * getFontTypeface loads that asset once and keeps the Typeface in a static cache keyed by font
 * type. setCustomFont walks a view tree depth-first and gives each TextView the face matching its
 * current bold or italic style. setLogoFont does the same walk with the logo face. The span
 * getters wrap a cached face in a CustomTypefaceSpan.
 */
package caltavio.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Map;

public class FontUtil
{
	public interface FontTypes
	{
		public static final String	REGULAR					= "Regular";
		public static final String	BOLD					= "Bold";
		public static final String	ITALIC					= "Italic";
		public static final String	BOLD_ITALIC				= "BoldItalic";
		public static final String	LOGO					= "Logo";
	}

	private static Map<String, String>		fontAssetPath						= new ArrayMap<>();
	private static Map<String, Typeface>	typefaceCache;

	static
	{
		fontAssetPath.put(FontTypes.REGULAR, "fonts/Roboto/Roboto-Regular.ttf");
		fontAssetPath.put(FontTypes.BOLD, "fonts/Roboto/Roboto-Bold.ttf");
		fontAssetPath.put(FontTypes.ITALIC, "fonts/Roboto/Roboto-Italic.ttf");
		fontAssetPath.put(FontTypes.BOLD_ITALIC, "fonts/Roboto/Roboto-BoldItalic.ttf");
		fontAssetPath.put(FontTypes.LOGO, "fonts/Ubuntu/Ubuntu-R.ttf");

		typefaceCache = new Hashtable<>();
	}

	private static Typeface getFontTypeface(Context aContext, String fontType)
	{
		String fontPath = fontAssetPath.get(fontType);
		// A failed load is not cached, so the next request for the same font type reads the asset
		// and logs again.
		if (!typefaceCache.containsKey(fontType))
		{
			try
			{
				typefaceCache.put(fontType, Typeface.createFromAsset(aContext.getAssets(), fontPath));
			} catch (Exception e)
			{
				L.e("Could not get typeface '" + fontPath + "' because " + e.getMessage());
				return null;
			}
		}

		return typefaceCache.get(fontType);
	}

	private static Typeface getCustomFontTypeface(Context context, Typeface aTypeface)
	{
		// A null typeface, or a style not matched below such as NORMAL, uses the regular font.
		String fontType = FontTypes.REGULAR;
		if (null != aTypeface)
		{
			int styleFlag = aTypeface.getStyle();
			switch (styleFlag)
			{
				case Typeface.BOLD:
					fontType = FontTypes.BOLD;
					break;
				case Typeface.ITALIC:
					fontType = FontTypes.ITALIC;
					break;
				case Typeface.BOLD_ITALIC:
					fontType = FontTypes.BOLD_ITALIC;
					break;
				default:
					break;
			}
		}
		Typeface fontTypeFace = getFontTypeface(context, fontType);
		if (null == fontTypeFace)
		{
			// Keeps the view's own typeface when the asset could not be loaded, so a failed load
			// leaves the text as it was.
			fontTypeFace = aTypeface;
		}

		return fontTypeFace;
	}

	/**
	 * Set a custom font matching the style of the typeface currently assigned to each TextView, descending into ViewGroups.
	 * 
	 * @param context
	 *            Application context.
	 * @param view
	 *            The root view.
	 */
	public static void setCustomFont(Context context, View view)
	{
		if (null != context && null != view)
		{
			if (view instanceof TextView)
			{
				Typeface currentTypeface = ((TextView) view).getTypeface();
				((TextView) view).setTypeface(getCustomFontTypeface(context, currentTypeface));

			}
			else if (view instanceof ViewGroup)
			{
				int len = ((ViewGroup) view).getChildCount();

				for (int i = 0; i < len; i++)
				{
					// Recursion reaches nested ViewGroups at any depth; views that are neither
					// TextView nor ViewGroup are skipped.
					setCustomFont(context, ((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}

	public static void setLogoFont(Context context, View view)
	{
		if (null != context && null != view)
		{
			if (view instanceof TextView)
			{
				((TextView) view).setTypeface(getFontTypeface(context, FontTypes.LOGO));

			}
			else if (view instanceof ViewGroup)
			{
				int len = ((ViewGroup) view).getChildCount();

				for (int i = 0; i < len; i++)
				{
					setLogoFont(context, ((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}

	public static CustomTypefaceSpan getRegularTypefaceSpan(Context aContext)
	{
		Typeface fontTypeFace = getFontTypeface(aContext, FontTypes.REGULAR);
		// The span gets the family name plus the cached face, which is null if the asset failed to
		// load.
		return new CustomTypefaceSpan("roboto", fontTypeFace);
	}

	public static CustomTypefaceSpan getLogoTypefaceSpan(Context aContext)
	{
		Typeface fontTypeFace = getFontTypeface(aContext, FontTypes.LOGO);
		return new CustomTypefaceSpan("ubuntu", fontTypeFace);
	}

}
