/*
 * Topic set ordered newest first by TopicComparator; topics it compares as equal are kept only
 * once.
 */
package net.ralrera.anbound.model;

import java.io.Serializable;
import java.util.TreeSet;

public class TopicList extends TreeSet<Topic> implements Serializable {
	
	private static final long serialVersionUID = 3528149351052045104L;
	
	public TopicList() {
		super( new TopicComparator() );
	}
	
	public void copy( TopicList tl ) {
		if( tl != null ) this.addAll(tl);
	}

}
