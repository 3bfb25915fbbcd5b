package example;

import java.util.Date;

/**
 * The example's entity, mapped by Employee.hbm.xml and edited through a BeanFormConfig form-bean.
 */
public class Employee {
	/**
	 * A null id marks an employee not yet saved; checkUnique and insert both rely on that.
	 */
	private Long id;
	private String name;
	private Integer age;
	private Date hired;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Date getHired() {
		return hired;
	}

	public void setHired(Date hired) {
		this.hired = hired;
	}
}
