package net.ralrera.anbound.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Kept serializable so a TopicList using it can be serialized.
 */
public class TopicComparator implements Comparator<Topic>, Serializable {
	
	private static final long serialVersionUID = -4736886335288061065L;

	// Newest first: by added time when both have different ones, otherwise by id
	@Override
	public int compare( Topic t1, Topic t2 ) {
		// Zero added means never stored, and topics stored in the same millisecond must not
		// collapse into one, so the id order is used instead.
		if( t1.getAdded() > 0 && t2.getAdded() > 0 && t1.getAdded() != t2.getAdded()) {
			return (t1.getAdded() < t2.getAdded()) ? 1 : (t1.getAdded() == t2.getAdded()) ? 0 : -1;
		}
		return (t1.getId() < t2.getId()) ? 1 : (t1.getId() == t2.getId()) ? 0 : -1;
	}

}
