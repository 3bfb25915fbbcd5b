/*
 * Carries an employee's id, name, age, salary and hire date as read-write bean properties with no
 * logic of their own; only age is a primitive, so it reads 0 rather than null until set.
 */
package com.calvitro.struts.autoValidator;

import java.util.Date;

/** The plain bean behind the validator plug-in tests' form-bean. */
public class Employee {
	private Integer id;
	private String name;
	private int age;
	private Double salary;
	private Date hired;
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public Double getSalary() { return salary; }
	public void setSalary(Double salary) { this.salary = salary; }
	public Date getHired() { return hired; }
	public void setHired(Date hired) { this.hired = hired; }
}
