/*
 * Holds one named row for the filter tests; the name constructor leaves id null, and the empty
 * constructor lets Hibernate build loaded rows.
 */
package com.calvitro.filter;

/** The entity that the filter tests store. */
public class Item {
	private Long id;
	private String name;
	public Item() {
	}
	public Item(String name) {
		this.name = name;
	}
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
