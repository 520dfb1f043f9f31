/*
 * Holds an optional Item and string properties for an event: UTM source, medium and campaign,
 * category, style, gender, and the category and style ids. Every string setter returns this so
 * calls can be chained, while setItem returns void and so ends a chain. toString joins six of the
 * values with " -- " and leaves out both ids and the item.
 */
package caltavio.android.model;

public class AppBoyEventDetails {

	private Item item;
	private String UTM_SOURCE;
	private String UTM_MEDIUM;
	private String UTM_CAMPAIGN;
	private String CATEGORY;
	private String STYLE;
	private String GENDER;
	private String CATEGORY_ID;
	private String STYLE_ID;

	public String getUTM_SOURCE() {
		return UTM_SOURCE;
	}

	/**
	 * Returns the same instance, so a chain such as setUTM_SOURCE(a).setUTM_MEDIUM(b) fills both
	 * fields on one object.
	 */
	public AppBoyEventDetails setUTM_SOURCE(String uTM_SOURCE) {
		UTM_SOURCE = uTM_SOURCE;
		return this;
	}

	public String getUTM_MEDIUM() {
		return UTM_MEDIUM;
	}

	public AppBoyEventDetails setUTM_MEDIUM(String uTM_MEDIUM) {
		UTM_MEDIUM = uTM_MEDIUM;
		return this;
	}

	public String getUTM_CAMPAIGN() {
		return UTM_CAMPAIGN;
	}

	public AppBoyEventDetails setUTM_CAMPAIGN(String uTM_CAMPAIGN) {
		UTM_CAMPAIGN = uTM_CAMPAIGN;
		return this;
	}


	public String getCATEGORY() {
		return CATEGORY;
	}

	public AppBoyEventDetails setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
		return this;
	}

	public String getSTYLE() {
		return STYLE;
	}

	public AppBoyEventDetails setSTYLE(String sTYLE) {
		STYLE = sTYLE;
		return this;
	}

	public String getGENDER() {
		return GENDER;
	}

	public AppBoyEventDetails setGENDER(String gENDER) {
		GENDER = gENDER;
		return this;
	}

	public String getCATEGORY_ID() {
		return CATEGORY_ID;
	}

	public AppBoyEventDetails setCATEGORY_ID(String cATEGORY_ID) {
		CATEGORY_ID = cATEGORY_ID;
		return this;
	}

	public String getSTYLE_ID() {
		return STYLE_ID;
	}

	public AppBoyEventDetails setSTYLE_ID(String sTYLE_ID) {
		STYLE_ID = sTYLE_ID;
		return this;
	}

	public Item getItem() {
		return item;
	}

	/**
	 * Unlike the string setters this returns nothing, so it cannot sit in the middle of a chain.
	 */
	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public String toString() {
		// Order is category, gender, style, then source, medium and campaign; unset fields print
		// as the text null.
		return "AppBoy event properties: " 
				+ getCATEGORY() + " -- " 
				+ getGENDER() + " -- " 
				+ getSTYLE() + " -- " 
				+ getUTM_SOURCE() + " -- " 
				+ getUTM_MEDIUM() + " -- " 
				+ getUTM_CAMPAIGN();
	}
	
}
