/*
 * Maps label keys and filter block types to a drawable resource id and fixed event description
 * strings; every method compares the argument with equals on a constant, so null or unknown input
 * falls through to the default.
 */
package caltavio.android.util;

import caltavio.android.R;

public class LabelUtils
{
	public static final String	LABEL_KIDS						= "kids";
	public static final String	LABEL_DISCOUNT					= "discount";

	public static int getDrawableResouceId(String labelKey)
	{
		// Only the kids label has a drawable; discount and every other key return 0.
		int resourceId = 0;
		if(LabelUtils.LABEL_KIDS.equals(labelKey))
		{
			resourceId = R.drawable.resource_kids;
		}
		
		return resourceId;
	}

	public static boolean isKidsLabel(String labelKey)
	{
		return LABEL_KIDS.equals(labelKey);
	}
	
	public static boolean isDiscountLabel(String labelKey)
	{
		return LABEL_DISCOUNT.equals(labelKey);
	}

	public static String getEventDetailFromFilterBlockType(String blockFilterType)
	{
		// Unmatched types, null included, return this generic text.
		String eventDetail = "Filter_Option_Button_";
		if ("color".equals(blockFilterType)) {
			eventDetail = "Colour Button";
		} else if ("aux_5".equals(blockFilterType)) {
			eventDetail = "Gender Button";
		} else if ("shop".equals(blockFilterType)) {
			eventDetail = "Shop Searchbox Suggestion";
		} else if ("sub_style".equals(blockFilterType)) {
			eventDetail = "Category_Button";
		} else if ("brand".equals(blockFilterType)) {
			eventDetail = "Brand Searchbox Suggestion";
		} else if ("size".equals(blockFilterType)) {
			eventDetail = "Size Button";
		} else if ("pattern".equals(blockFilterType)) {
			eventDetail = "Pattern Button";
		} else if ("material".equals(blockFilterType)) {
			eventDetail = "Material Button";
		} else if ("merchandise".equals(blockFilterType)) {
			eventDetail = "Merchandise Button";
		} else if ("style".equals(blockFilterType)) {
			eventDetail = "Style";
		}

		return eventDetail;
	}

	public static String getEventDetailFromFilterBlockTypeRemove(String blockFilterType)
	{
		// Same mapping as getEventDetailFromFilterBlockType except that shop gives "Shop_Button_"
		// and style has no case, so style returns the generic default here.
		String eventDetail = "Filter_Option_Button_";
		if ("color".equals(blockFilterType)) {
			eventDetail = "Colour Button";
		} else if ("aux_5".equals(blockFilterType)) {
			eventDetail = "Gender Button";
		} else if ("shop".equals(blockFilterType)) {
			eventDetail = "Shop_Button_";
		} else if ("sub_style".equals(blockFilterType)) {
			eventDetail = "Category_Button";
		} else if ("brand".equals(blockFilterType)) {
			eventDetail = "Brand Searchbox Suggestion";
		} else if ("size".equals(blockFilterType)) {
			eventDetail = "Size Button";
		} else if ("pattern".equals(blockFilterType)) {
			eventDetail = "Pattern Button";
		} else if ("material".equals(blockFilterType)) {
			eventDetail = "Material Button";
		} else if ("merchandise".equals(blockFilterType)) {
			eventDetail = "Merchandise Button";
		}

		return eventDetail;
	}

	public static String getEventDetailForMoreOptions(String filterType){
		// Every filter type other than shop and brand, null included, gets the categories text.
		String eventDetail = "More Categories Button";
		if ("shop".equals(filterType)) {
			eventDetail = "More Shops Button";
		} else if ("brand".equals(filterType)) {
			eventDetail = "More Brands Button";
		}

		return eventDetail;
	}
}
