package net.ralrera.anbound.model;

import java.io.Serializable;

/**
 * A term of the site's taxonomy (a tag or a category), with the number of posts carrying it.
 */
public class Taxomony implements Serializable {
	/**
	 * Category extends this class, so changing this also makes stored Category objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long termTaxonomyId;
	/**
	 * Empty, not null, when no title is set.
	 */
	private String title = "";
	/**
	 * The number of posts that carry this term.
	 */
	private int count;

	public long getTermTaxonomyId() {
		return termTaxonomyId;
	}

	public void setTermTaxonomyId(long termTaxonomyId) {
		this.termTaxonomyId = termTaxonomyId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
