package codebase;

import java.util.Vector;

/**
 * Holds the definitions of tags to be created.
 */

public class Tag4info {
	private Vector createTags = new Vector();

	/**
	 * Create tag's "unique" setting: the tag may contain duplicate keys.
	 */
	public final static byte DUPLICATE = 0;

	/**
	 * Create tag's "unique" setting:
	 * throw an error if any tag has a non-unique entry.
	 */
	public final static byte CANDIDATE = 15;

	/**
	 * Create tag's "unique" setting: only keeps a single key in the index file
	 * for the note if more than one exists.
	 */
	public final static byte UNIQUE = 20;

	/**
	 * Create tag's "unique" setting: continue on to the next entry.
	 */
	public final static byte UNIQUE_CONTINUE = 25;

	/**
	 * Sort order: sort ascending
	 */
	protected final static byte ASCEND = 0;

	/**
	 * Sort order: sort descending
	 */
	protected final static byte DESCEND = 10;

	/**
	 * Returns the vector containing the tag definitions.
	 *
	 * @return the vector containing the tag definitions.
	 */
	protected Vector getTags() {
		return createTags;
	}

	synchronized Tag4define[] getTagArray() {
		if (createTags == null)
			return null;
		int numTags = createTags.size();
		Tag4define tagArray[];
		tagArray = new Tag4define[numTags];
		for (int i = 0; i < numTags; i++)
			tagArray[i] = (Tag4define) createTags.elementAt(i);
		return tagArray;
	}

	/**
	 * Appends the definition of a single tag to this Tag4info.
	 *
	 * @param tagName the tag name.
	 * @param tagExpression the tag expression.
	 * @param tagFilter a guideline for which records to include in the tag
	 *          file. If null or empty, all of the records will be included.
	 * @param tagUnique the tag uniqueness setting.
	 * @param tagDescending if the value is true, order results in descending
	 *          order; if false, order in ascending order.
	 * @exception Error4usage
	 */
	synchronized public void add(String tagName, String tagExpression,
			String tagFilter, byte tagUnique, boolean tagDescending)
			throws Error4usage {
		createTags.addElement(new Tag4define(tagName, tagExpression, tagFilter,
				tagUnique, tagDescending));
	}
}
