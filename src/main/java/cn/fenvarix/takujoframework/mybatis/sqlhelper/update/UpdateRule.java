/*
 * Builds the text of a MyBatis UPDATE statement and its parameter map from a form object by
 * reflection. commit joins base(), the SET list from set() and a WHERE clause from generate(),
 * which by default conditions on id. set() turns each declared field with a non-null getter value
 * into column=#{property}, with the column in snake_case. values, and, or and andor let a subclass
 * compose its own lists from entries such as those built by value(). toMap supplies the matching
 * values, id included, keyed by property name.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.update;

import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Condition;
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

public abstract class UpdateRule<T extends Form> extends Condition implements Rule {

	private String table;
	private T form;
	/**
	 * Runtime class of the form; only the fields this class declares itself are read.
	 */
	private Class<? extends Form> cla;

	public UpdateRule(String table, T form) {
		this.table = table;
		this.form = form;
		cla = form.getClass();
	}

	/**
	 * Calls values() with no entries, so the SET list is derived from the form's own fields.
	 */
	public String set() {
		return values();
	}

	/**
	 * Each entry must look like column=#{property}, because isId splits it on = and }; an entry
	 * without = throws from substring. Entries for id and entries whose getter gives null are left
	 * out.
	 */
	public String values(String... value) {
		int length = value.length;
		if (length == 0) {
			return lengthEqualZero();
		} else if (length == 1) {
			String name = value[0];
			if (isId(name)) {
				return " ";
			}
			Object o = fieldValueIsExist(name);
			if (o != null) {
				return name + " ";
			}
			return " ";
		} else {
			// Entries are joined with ' , ' and the last comma is removed, so a=#{a} and b=#{b}
			// give 'a=#{a} , b=#{b}  ', with the trailing spaces left from the separator.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				String s = value[i];
				if (isId(s)) {
					continue;
				}
				Object o = fieldValueIsExist(s);
				if (o != null) {
					sb.append(s + " , ");
				}
			}
			int lastIndexOf = sb.lastIndexOf(",");
			if (lastIndexOf != -1) {
				sb.deleteCharAt(lastIndexOf);
			}
			return sb.toString();
		}
	}

	/**
	 * value("user_name", "userName") gives user_name=#{userName}.
	 */
	public static String value(String column,String property) {
		return column + "=#{" + property + "}";
	}

	/**
	 * Each getter is called here and again inside values, which filters the same entries; when no
	 * field is non-null the SET list is a single space.
	 */
	private String lengthEqualZero() {
		List<String> p = new ArrayList<String>();
		// 获得类属性
		Field[] declaredFields = cla.getDeclaredFields();
		for (Field field : declaredFields) {
			String name = field.getName();
			int modifiers = field.getModifiers();
			if (isSerializableField(modifiers) || name.equals("id")) {
				continue;
			} else {
				Object o = fieldGetMethodInvoke(name);
				if (o != null) {
					String value = "=#{" + name + "}";
					// camelCase 属性名转 snake_case 列名
					char[] array = name.toCharArray();
					StringBuffer sb = new StringBuffer();
					for (char c : array) {
						if (Character.isUpperCase(c)) {
							sb.append('_');
							sb.append(Character.toLowerCase(c));
						} else {
							sb.append(c);
						}
					}
					p.add(sb.toString() + value);
				}
			}
		}
		int size = p.size();
		if(size != 0) {
			String[] ss = new String[size];
			p.toArray(ss);
			return values(ss);
		} else {			
			return " ";
		}
	}

	public String base() {
		return "UPDATE " + table + " SET ";
	}

	@Override
	public String generate() {
		// A single-argument and() returns blank when the id getter yields null, and commit then
		// emits a bare WHERE.
		return and(equal("id", "id"));
	}

	@Override
	public String commit() {
		String generate = generate();
		// WHERE is always prefixed, so a blank condition fails as bad SQL instead of updating
		// every row.
		return base() + set() + "WHERE " + generate;
	}

	/**
	 * Entries accepted by isDefine are emitted without their first character, and in the
	 * multi-entry case a blank one is dropped. Other entries are kept when the getter for their
	 * #{} key is non-null, or always when they have no placeholder.
	 */
	public String and(String... con) {
		int length = con.length;
		if (length == 0) {
			return " ";
		} else if (length == 1) {
			String name = con[0];
			if (isDefine(name)) {
				return name.substring(1) + " ";
			}
			Object o = fieldValueIsExist(name);
			if (o != null) {
				return name + " ";
			}
			return " ";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				String s = con[i];
				if (isDefine(s)) {
					String subs = s.substring(1);
					if(!subs.trim().isEmpty()) {						
						sb.append(subs + " AND ");
					}
				} else {
					Object o = fieldValueIsExist(s);
					if (o != null) {
						sb.append(s + " AND ");
					}
				}
			}
			// Removes only the word of the final separator, leaving two trailing spaces: a=#{a}
			// AND b=#{b} followed by two spaces.
			int lastIndexOf = sb.lastIndexOf("AND");
			if (lastIndexOf != -1) {
				sb.delete(lastIndexOf, lastIndexOf + 3);
			}
			return sb.toString();
		}
	}

	public String or(String... con) {
		int length = con.length;
		if (length == 0) {
			return " ";
		} else if (length == 1) {
			String name = con[0];
			if (isDefine(name)) {
				return name.substring(1) + " ";
			}
			Object o = fieldValueIsExist(name);
			if (o != null) {
				return name + " ";
			}
			return " ";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				String s = con[i];
				if (isDefine(s)) {
					String subs = s.substring(1);
					if(!subs.trim().isEmpty()) {						
						sb.append(subs + " OR ");
					}
				} else {
					Object o = fieldValueIsExist(s);
					if (o != null) {
						sb.append(s + " OR ");
					}
				}
			}
			// Deletes OR and the space after it, so 'a=#{a} OR b=#{b} OR ' becomes 'a=#{a} OR
			// b=#{b} '.
			int lastIndexOf = sb.lastIndexOf("OR");
			if (lastIndexOf != -1) {
				sb.delete(lastIndexOf, lastIndexOf + 3);
			}
			return sb.toString();
		}
	}

	/**
	 * Joins the pieces as given without adding separators, so each piece must carry its own
	 * spacing; only a last piece that trims to AND or OR is dropped, and a single such piece
	 * yields a blank.
	 */
	public String andor(String... con) {
		int length = con.length;
		if (length == 0) {
			return " ";
		} else if (length == 1) {
			String name = con[0];
			String trim = name.trim();
			if (trim.equals("AND") || trim.equals("OR")) {
				return " ";
			}
			return name + " ";
		} else {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				String s = con[i];
				if (i == length - 1) {
					String trim = s.trim();
					if (trim.equals("AND") || trim.equals("OR")) {
						continue;
					}
				}
				sb.append(s);
			}
			return sb.toString();
		}
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("myRule", this);
		Field[] declaredFields = cla.getDeclaredFields();
		for (Field field : declaredFields) {
			String name = field.getName();
			int modifiers = field.getModifiers();
			// Unlike the insert map, id is not skipped, so its value is available to the
			// conditions.
			if (isSerializableField(modifiers)) {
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
	 * Looks up only get plus the capitalised name; any reflection failure is printed and gives
	 * null, which callers treat as an unset field.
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

	/**
	 * Reads the first #{key} only. An entry without one, such as IN with a nested find that takes
	 * no value, is returned as it is.
	 */
	private Object fieldValueIsExist(String field) {
		try {
			int indexOf = field.indexOf("{");
			if (indexOf == -1) {
				return field;
			}
			// A { with no following } makes substring throw; the catch turns that into null, so
			// the entry is dropped.
			int lastIndexOf = field.indexOf("}", indexOf);
			return fieldGetMethodInvoke(field.substring(indexOf + 1, lastIndexOf));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean isId(String value) {

		// id=#{id} gives column id and returns true, while user_id=#{userId} returns false; both =
		// and } must be present or substring throws.
		int indexOf = value.indexOf("=");
		int lastIndexOf = value.lastIndexOf("}");

		String column = value.substring(0, indexOf);
		String property = value.substring(indexOf + "=#{".length(), lastIndexOf);

		if (column.equals("id") || property.equals("id")) {
			return true;
		}
		return false;
	}

	public String getTable() {
		return table;
	}

}
