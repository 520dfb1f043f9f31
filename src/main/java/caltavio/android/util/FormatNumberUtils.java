/*
 * Formats and parses numbers with the device's default locale, so the same text can parse
 * differently by locale, e.g. "1.234,5" is 1234.5 under German conventions.
 */
package caltavio.android.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class FormatNumberUtils
{
	public static String formatNumber(int number)
	{
		NumberFormat numberFormatter = null;
		numberFormatter = NumberFormat.getNumberInstance(Locale.getDefault());

		return numberFormatter.format(number);
	}
	
	public static float parseNumber(String data) throws ParseException
	{
		NumberFormat numberFormatter = null;
		numberFormatter = NumberFormat.getNumberInstance(Locale.getDefault());
		Number number = numberFormatter.parse(data);

		return number.floatValue();
	}
}
