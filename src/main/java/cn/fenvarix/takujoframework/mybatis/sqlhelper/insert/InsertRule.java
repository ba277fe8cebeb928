/*
 * Builds the text of a MyBatis INSERT statement and its parameter map from a form object by
 * reflection. commit joins base() with generate(), which turns each declared field of the form's
 * runtime class into a snake_case column and a #{property} placeholder. It then keeps only the
 * pairs whose getter returns non-null. values lets a caller pass its own pairs, built with
 * value(), in place of the reflected ones. toMap supplies the matching parameter values keyed by
 * property name, plus the rule itself under myRule.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.insert;

import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Form;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Rule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class InsertRule<T extends Form> implements Rule {

	private String table;
	private T form;
	/**
	 * Runtime class of the form; reflection reads only the fields this class declares itself, not
	 * inherited ones.
	 */
	private Class<? extends Form> cla;

	public InsertRule(String table, T form) {
		this.table = table;
		this.form = form;
		cla = form.getClass();
	}

	public String base() {
		return "INSERT INTO " + table + " ";
	}

	@Override
	public String generate() {
		return lengthNotEqualZero(lengthEqualZero());
	}

	@Override
	public String commit() {
		return base() + generate();
	}

	public static String[] value(String column, String property) {
		String[] s = new String[2];
		s[0] = column;
		s[1] = "#{" + property + "}";
		return s;
	}

	/**
	 * With no pairs it falls back to every eligible field of the form, giving the same text as
	 * generate(); otherwise only the given pairs are filtered by their getter values.
	 */
	public String values(String[]... value) {
		int length = value.length;
		if (length == 0) {
			return lengthNotEqualZero(lengthEqualZero());
		} else {
			return lengthNotEqualZero(value);
		}
	}

	private String lengthNotEqualZero(String[][] value) {
		int length = value.length;
		StringBuffer l = new StringBuffer("(");
		StringBuffer v = new StringBuffer("VALUES(");
		Object o;
		for (int i = 0; i < length; i++) {
			String[] s = value[i];
			String s1 = s[0];
			String s2 = s[1];
			// Pairs whose column is id are skipped, so the id column is never listed.
			if (s1.equals("id") || s2.equals("id")) {
				continue;
			} else {
				o = fieldValueIsExist(s2);
			}
			// A null getter result leaves the column out: with userName set and age null the
			// result is (user_name) VALUES(#{userName}), and with nothing set it is () VALUES().
			if (o != null) {
				l.append(s1 + ",");
				v.append(s2 + ",");
			}
		}
		// Each append ends with a comma, so only the last one is trailing and removed; the earlier
		// ones separate the entries.
		int lastIndexOf = l.lastIndexOf(",");
		int lastIndexOf2 = v.lastIndexOf(",");
		if (lastIndexOf != -1) {
			l.deleteCharAt(lastIndexOf);
		}
		if (lastIndexOf2 != -1) {
			v.deleteCharAt(lastIndexOf2);
		}
		l.append(")");
		v.append(")");
		return l.toString() + " " + v.toString();
	}

	private String[][] lengthEqualZero() {
		List<String[]> p = new ArrayList<String[]>();
		// 获得类属性
		Field[] declaredFields = cla.getDeclaredFields();
		for (Field field : declaredFields) {
			String name = field.getName();
			int modifiers = field.getModifiers();
			// Static final constants and the field named id never become columns.
			if (isSerializableField(modifiers) || name.equals("id")) {
				continue;
			} else {
				String[] ss = new String[2];
				ss[1] = "#{" + name + "}";
				// camelCase 属性名转 snake_case 列名
				char[] array = name.toCharArray();
				StringBuffer sb = new StringBuffer();
				// Each upper-case letter becomes an underscore plus its lower case: userName gives
				// user_name, and URL gives _u_r_l.
				for (char c : array) {
					if (Character.isUpperCase(c)) {
						sb.append('_');
						sb.append(Character.toLowerCase(c));
					} else {
						sb.append(c);
					}
				}
				ss[0] = sb.toString();
				p.add(ss);
			}
		}
		String[][] ss = new String[p.size()][];
		p.toArray(ss);
		return ss;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The rule itself sits under myRule beside the values; only non-null, non-id properties
		// are added, matching the placeholders that generate() keeps.
		map.put("myRule", this);
		Field[] declaredFields = cla.getDeclaredFields();
		for (Field field : declaredFields) {
			String name = field.getName();
			int modifiers = field.getModifiers();
			if (isSerializableField(modifiers)) {
				continue;
			}
			if (name.equals("id")) {
				continue;
			} else {
				Object o1 = fieldGetMethodInvoke(name);
				if (o1 != null) {
					map.put(name, o1);
				}
			}
		}
		return map;
	}

	private boolean isSerializableField(int modifiers) {
		if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only a get-prefixed getter is looked up, with the first letter of the name upper-cased; any
	 * reflection failure is printed and becomes null, so the field counts as unset.
	 */
	private Object fieldGetMethodInvoke(String field) {
		Method method;
		try {
			method = cla.getMethod("get" + field.substring(0, 1).toUpperCase() + field.substring(1));
			return method.invoke(form);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Object fieldValueIsExist(String field) {
		try {
			// Takes the text between the first { and the last }; a string without braces throws in
			// substring, which is caught, so the pair yields null and is dropped.
			int indexOf = field.indexOf("{");
			int lastIndexOf = field.lastIndexOf("}");
			return fieldGetMethodInvoke(field.substring(indexOf + 1, lastIndexOf));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getTable() {
		return table;
	}

}
