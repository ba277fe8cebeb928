/*
 * Holds the parameters for t_user; the property names match the #{id}, #{userName} and #{age}
 * placeholders, and null fields are left out of the SQL the rules build.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper;

import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Form;

/**
 * The form of the test table t_user(id, user_name, age).
 */
public class UserForm implements Form {

	private Integer id;
	private String userName;
	private Integer age;

	public UserForm(Integer id, String userName, Integer age) {
		this.id = id;
		this.userName = userName;
		this.age = age;
	}

	public Integer getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public Integer getAge() {
		return age;
	}
}
