/*
 * Tests BeanHelper sorting by an order spec and its lookups along dotted property paths, and also
 * BeanUtils.getProperty. It uses a small Person tree: Ann has no boss, Bob and Dee report to Ann,
 * Cy reports to Bob, and Cy has no age.
 */
package com.calvitro.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BeanHelperTest {

	public static class Person {
		private String name;
		private Integer age;
		private Person boss;
		public Person(String name, Integer age, Person boss) {
			this.name = name;
			this.age = age;
			this.boss = boss;
		}
		public String getName() { return name; }
		public Integer getAge() { return age; }
		public Person getBoss() { return boss; }
		public String toString() { return name; }
	}

	private final Person ann = new Person("Ann", new Integer(30), null);
	private final Person bob = new Person("Bob", new Integer(30), ann);
	private final Person cy = new Person("Cy", null, bob);
	private final Person dee = new Person("Dee", new Integer(40), ann);

	@Test
	public void sortsByAnOrderSpec() {
		List people = new ArrayList(Arrays.asList(new Person[] { bob, cy, dee, ann }));
		// Dee (40) comes first, then Ann and Bob (both 30) in name order, and Cy with a null age
		// comes last.
		BeanHelper.sort(people, "age desc, name");
		assertEquals("[Dee, Ann, Bob, Cy]", people.toString());
		// Spaces and the trailing comma are ignored. In ascending order the null age puts Cy
		// first, then Bob before Ann by descending name, then Dee.
		BeanHelper.sort(people, " age , name desc ,");
		assertEquals("[Cy, Bob, Ann, Dee]", people.toString());
		// Ann has no boss and comes first, Bob and Dee (boss Ann) follow in name order, then Cy
		// (boss Bob). sortToList leaves the list passed to it in its previous order.
		assertEquals("[Ann, Bob, Dee, Cy]", BeanHelper.sortToList(people, "boss.name, name").toString());
		assertEquals("[Cy, Bob, Ann, Dee]", people.toString());
		// An unknown direction word and a missing comma are both rejected.
		try {
			BeanHelper.sort(people, "age down");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			BeanHelper.sort(people, "age desc name");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void propertyTypesAndValuesAlongDottedPaths() throws Exception {
		assertEquals(String.class, BeanHelper.getProperyType(Person.class, "boss.boss.name"));
		// An unknown property on the path gives null, not an exception. Dee's boss has no boss, so
		// that path value is also null.
		assertNull(BeanHelper.getProperyType(Person.class, "boss.salary"));
		assertEquals("Ann", BeanHelper.getBeanPropertyValue(cy, "boss.boss.name"));
		assertNull(BeanHelper.getBeanPropertyValue(dee, "boss.boss.name"));

		// BeanUtils returns the value as a String, and null for a null link or a null value.
		assertEquals("30", BeanUtils.getProperty(bob, "boss.age"));
		assertNull(BeanUtils.getProperty(dee, "boss.boss.name"));
		assertNull(BeanUtils.getProperty(cy, "age"));
	}
}
