/*
 * Maps gender values between a string form, an integer id and the enum constant; the lookups
 * return null on no match, and getDefaultGender gives NOT_SPECIFIED.
 */
package caltavio.android.model.enums;

public enum Gender {

	NOT_SPECIFIED("not-specified", 0), // $NON-NLS-1$
	FEMALE("female", 1), // $NON-NLS-1$
	MALE("male", 2); // $NON-NLS-1$

	private final String value;
	private final int id;

	private Gender(String value, int id) {
		this.value = value;
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public int getIntId() {
		return id;
	}
	
	/**
	 * 
	 * @param genderStr
	 * @return falls genderStr ungültig in {@code null}
	 */
	public static Gender getFromStr(String genderStr) {
		// Null or blank input returns null early; matching is case-sensitive, so "Female" returns
		// null.
		if (genderStr == null || genderStr.trim().isEmpty()) {
			return null;
		}

		for (Gender g : Gender.values()) {
			if (g.getValue().equals(genderStr)) {
				return g;
			}
		}

		return null;
	}
	
	/**
	 * Ids other than 0, 1 and 2 return null.
	 */
	public static Gender getFromId(int id) {
		for(Gender g : Gender.values()) {
			if (g.getIntId() == id) {
				return g;
			}
		}
		
		return null;
	}
	
	public static Gender getDefaultGender() {
		return NOT_SPECIFIED;
	}
}
