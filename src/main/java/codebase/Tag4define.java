package codebase;

/**
 * Contains all of the information about a tag that will be created.
 */

final class Tag4define {
	private String name;
	private String expression;
	private String filter;
	private byte unique;
	private byte descending;
	
	/**
	 * Holds the information about a tag that will be created.
	 * 
	 * @exception Error4usage if the tag's name or expression are empty strings,
	 *              if the tag's name is too large, or if the unique setting
	 *              is invalid.
	 * @exception NullPointerException if the tag's name or expression is null.
	 */
	Tag4define(String name, String expression, String filter, byte unique,
			boolean descending) throws Error4usage {
		if (name == null)
			throw new NullPointerException();
		if (name.length() == 0)
			throw new Error4usage("tagName is empty");
		if (name.length() > 10)
			throw new Error4usage("tagName is too large; maximum is 10 characters");
		this.name = new String(name);
		if (expression == null)
			throw new NullPointerException();
		if (expression.length() == 0)
			throw new Error4usage("tagExpression is empty");
		this.expression = new String(expression);

		// Create filter variable; if filter is empty, null is set.
		if (filter != null && filter.length() > 0)
			this.filter = new String(filter);
		
		// Check valid tag unique settings
		switch (unique) {
			case Tag4info.CANDIDATE:
			case Tag4info.UNIQUE:
			case Tag4info.UNIQUE_CONTINUE:
			case Tag4info.DUPLICATE:
				this.unique = unique;
				break;
			default:
				throw new Error4usage("Invalid tag unique setting");
		}
		if (descending)
			this.descending = Tag4info.DESCEND;
		else
			this.descending = Tag4info.ASCEND;
	}

	/**
	 * Returns the tag name.
	 *
	 * @return the tag name.
	 */
	String getName() {
		return name;
	}

	/**
	 * Returns the tag expression.
	 *
	 * @return the tag expression.
	 */
	String getExpression() {
		return expression;
	}

	/**
	 * Returns the tag filter.
	 *
	 * @return the tag filter.
	 */
	String getFilter() {
		return filter;
	}

	/**
	 * Returns the tag's "unique" setting, which defines the unique status of
	 * keys in a tag.
	 *
	 * @return the tag's "unique" setting: {@link Tag4info#CANDIDATE},
	 *         {@link Tag4info#UNIQUE}, {@link Tag4info#UNIQUE_CONTINUE} or
	 *         {@link Tag4info#DUPLICATE}.
	 */
	byte getUnique() {
		return unique;
	}

	/**
	 * Returns the sort order for a tag.
	 *
	 * @return the sort order for the tag: {@link Tag4info#ASCEND} if the tag
	 *         should be sorted in ascending order, or {@link Tag4info#DESCEND}
	 *         if the tag should be sorted in descending order.
	 */
	byte getDescending() {
		return descending;
	}
}
