package caltavio.android.model.enums;

/**
 * Constants for the possible values of the filter template field of a filter block.
 */
public enum FilterTemplate {

	/**
	 * Default list template. Used when the filters template value is missing or unknown.
	 */
	DEFAULT("list"), // $NON-NLS-1$
	/** Color template. */
	COLOR("color"), // $NON-NLS-1$
	/** Price template. */
	PRICE("price"), // $NON-NLS-1$
	/** Grid template with two columns. */
	GRID_TWO_COLUMN("grid_two_column"), // $NON-NLS-1$
	/** Grid template with small fixed cells. */
	GRID_SMALL_FIXED("grid_small_fixed"), // $NON-NLS-1$
	/** Grid template with automatic layout. */
	GRID_AUTO("grid_auto"), // $NON-NLS-1$
	/** Hidden template. */
	HIDDEN("hidden"),
	/** List template. */
	LIST("list");

	private String template;

	/**
	 * Main constructor.
	 * 
	 * @param templateType
	 *            the template type string
	 */
	private FilterTemplate(String templateType) {
		this.template = templateType;
	}

	/**
	 * Get the item corresponding to a template type string.
	 * 
	 * @param template
	 * @return the filter template corresponding to the parameter, or {@link #DEFAULT} otherwise
	 */
	public static FilterTemplate fromString(String template) {
		if (template != null) {
			for (FilterTemplate i : FilterTemplate.values()) {
				// DEFAULT and LIST share "list", and values() runs in declaration order, so "list"
				// always resolves to DEFAULT, never LIST.
				if (template.equalsIgnoreCase(i.template)) {
					return i;
				}
			}
		}
		// Null, empty or unknown strings all fall back to DEFAULT. Matching ignores case, so
		// "COLOR" gives COLOR.
		return DEFAULT;
	}
}
