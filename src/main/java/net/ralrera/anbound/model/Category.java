package net.ralrera.anbound.model;

/**
 * A category term, with its own id and its parent's.
 */
public class Category extends Taxomony {
	/**
	 * Changing this makes Category objects serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long parentId;

	public void setId(long id) {
		this.id = id;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
}
