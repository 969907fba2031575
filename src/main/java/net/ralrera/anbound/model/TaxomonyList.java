/*
 * List of Taxomony items, with a fixed serial version for serialization.
 */
package net.ralrera.anbound.model;

import java.util.ArrayList;

public class TaxomonyList extends ArrayList<Taxomony> {
	private static final long serialVersionUID = 5042021458746445250L;
}
