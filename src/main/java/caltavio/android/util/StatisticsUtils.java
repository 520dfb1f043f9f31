/*
 * Computes sums, averages, percentages, maxima and minima of long values, rounding averages and
 * percentages up.
 */
package caltavio.android.util;

import java.util.List;

public class StatisticsUtils
{
	public static long average(int elements, final long sum)
	{
		long result = sum;
		if(0 != elements)
		{
			// Rounds up: a sum of 10 over 4 elements gives 2.5 and returns 3; with zero elements
			// the sum itself comes back.
			result = (long) Math.ceil((sum * 1.0) / elements);
		}
		
		return result;
	}
	
	public static int calculatePercentage(long count, long total)
	{
		int result = 0;
		if(0 != total)
		{
			// For example 1 of 3 gives 33.33 and returns 34; a zero total returns 0.
			float percentage = (count / (float) total) * 100;
			result = (int) Math.ceil(percentage);
		}
		
		return result;
	}
	
	public static long sum(List<Long> elemements)
	{
		long result = 0;
		if(ArrayUtils.isEmptyOrNull(elemements))
		{
			return result;
		}
		
		for(Long n : elemements)
		{
			result+= n;
		}
		
		return result;
	}
	
	public static long average(List<Long> elemements)
	{
		long result = 0;
		if(ArrayUtils.isEmptyOrNull(elemements))
		{
			return result;
		}
		
		return average(elemements.size(), sum(elemements));
	}
	
	public static long max(List<Long> elements)
	{
		// With no elements to compare, Long.MIN_VALUE is returned, just as min returns
		// Long.MAX_VALUE.
		long result = Long.MIN_VALUE;
		if(ArrayUtils.isNotEmptyOrNull(elements))
		{
			for(Long n1 : elements)
			{
				if(n1 > result)
				{
					result = n1;
				}
			}
		}
		
		return result;
	}
	
	public static long min(List<Long> elements)
	{
		long result = Long.MAX_VALUE;
		if(ArrayUtils.isNotEmptyOrNull(elements))
		{
			for(Long n1 : elements)
			{
				if(n1 < result)
				{
					result = n1;
				}
			}
		}
		
		return result;
	}
	
}
