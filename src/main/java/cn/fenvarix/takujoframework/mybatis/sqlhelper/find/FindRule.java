/*
 * Builds a SELECT statement for one table. base lists the selected columns, and subclasses
 * override generate to return the WHERE body built with and, or and andor. commit adds "WHERE "
 * only when that body is non-blank, then an ORDER BY when a sort is set. Conditions whose first
 * #{key} resolves to a null form property are dropped, so optional filters vanish instead of
 * binding null. toMap places the rule under "myRule" beside the non-null form properties, so one
 * map serves both SqlHelper.commit and the parameter bindings.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.find;

import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Condition;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Form;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Rule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FindRule<T extends Form> extends Condition implements Rule{

	/**
	 * Direction values with surrounding spaces, meant as sortBy, which commit appends directly
	 * after the sort column.
	 */
	public static final String DESC = " DESC ";
	public static final String ASC = " ASC ";
	
	private String table;
	private String sort;
	private String sortBy;
	private T form;
	private Class<? extends Form> cla;
	/**
	 * Select items, set only by base. commit passes the field back to base, so a list given once
	 * is reused, and null selects *.
	 */
	private List<FindField> fields;
	
	
	public FindRule(String table,T form) {
		this.table = table;
		this.form = form;
		this.cla = form.getClass();
	}
	public FindRule(String table, String sort, String sortBy,T form) {
		this.table = table;
		this.sort = sort;
		this.sortBy = sortBy;
		this.form = form;
		this.cla = form.getClass();
	}
	
	/**
	 * Default returns blank, so commit emits no WHERE clause.
	 */
	public String generate(){return " ";}

	/**
	 * A null or empty list gives *. Otherwise each FindField's result() is joined with " , ", e.g.
	 * two items a and b give "SELECT a , b FROM t ".
	 */
	public String base(List<FindField> listFields){
		this.fields = listFields;
		String filed = null;
		if(listFields == null){
			filed = "* ";
		}else{
			int length = listFields.size();
			if(length == 0) filed = "* ";
			else if(length == 1){
				filed = listFields.get(0).result() + " ";
			}else{
				StringBuffer sb = new StringBuffer();
				for(int i = 0; i < length; i ++){
					String result = listFields.get(i).result();
					if(i != (length - 1)){sb.append(result+" , ");}
					else{sb.append(result+" ");}
				}
				filed = sb.toString();
			}
			

		}
		return "SELECT " + filed + "FROM " + this.table + " " ;
	}

	
	/**
	 * e.g. with no fields, generate "age>#{a} ", sort "age" and sortBy DESC give "SELECT * FROM t
	 * WHERE age>#{a} ORDER BY age DESC ".
	 */
	public String commit(){
		String base = base(this.fields);
		String generate = generate();
		// A blank body, such as an and() whose conditions were all dropped, keeps WHERE out of the
		// statement.
		if( ! generate.trim().isEmpty()){
			generate = "WHERE " + generate;
		}
		if(sort != null && ! sort.trim().isEmpty() ){
			return base + generate + "ORDER BY " + this.sort + this.sortBy;
		}else{return base + generate;}
	}
	
	/**
	 * A single condition is returned alone with a trailing space. Multiple ones are joined by AND
	 * after dropping those whose #{key} getter returns null, and "@" fragments are kept raw unless
	 * blank.
	 */
	public String and(String... con){
		int length = con.length;
		if(length == 0){return " ";}
		if(length == 1){String name = con[0];
			if(isDefine(name)){return name.substring(1)+" ";}
			Object o = fieldValueIsExist(name);
			if(o != null){
				return name + " ";
			}else{return " ";}
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < length; i ++){
			String s = con[i];
			if( isDefine(s) ){
				String subs = s.substring(1);
				if ( ! subs.trim().isEmpty() ) sb.append( subs + " AND " );
			}else{
				Object o = fieldValueIsExist(s);
				if(o != null){
					sb.append( s + " AND ");
				}
			}
		}
		int lastIndexOf = sb.lastIndexOf("AND");
		if(lastIndexOf != -1)sb.delete(lastIndexOf, lastIndexOf+3);
		return sb.toString();
	}
	public String or(String... con){
		int length = con.length;
		if(length == 0){return " ";}
		if(length == 1){String name = con[0];
			if(isDefine(name)){return name.substring(1)+" ";}
			Object o = fieldValueIsExist(name);
			if(o != null){
				return name + " ";
			}else{return " ";}
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < length; i ++){
			String s = con[i];
			if( isDefine(s) ){
				String subs = s.substring(1);
				if ( ! subs.trim().isEmpty() ) sb.append( subs + " OR " );
			}else{
				Object o = fieldValueIsExist(s);
				if(o != null){
					sb.append( s + " OR ");
				}
			}
		}
		// lastIndexOf finds the trailing " OR " added by the loop, and deleting three characters
		// removes OR and the space after it.
		int lastIndexOf = sb.lastIndexOf("OR");
		if(lastIndexOf != -1)sb.delete(lastIndexOf, lastIndexOf+3);
		return sb.toString();
	}
	/**
	 * Joins groups and connectors exactly as passed, dropping only a last element that trims to
	 * AND or OR, so a dangling connector cannot end the clause.
	 */
	public String andor(String... con){
		int length = con.length;
		if(length == 0){return " ";}
		if(length == 1){String name = con[0];
			String trim = name.trim();
			if(trim.equals("AND") || trim.equals("OR") ){return " ";}
			else{return name + " ";}
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < length; i ++){
			String s = con[i];
			if(i != (length - 1)){
				sb.append(s);
			}else{
				String trim = s.trim();
				if(trim.equals("AND") || trim.equals("OR") ){
				}else{
					sb.append(s);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 将此实体对象封装为 Map
	 * */
	public Map<String,Object> toMap(){
		// Besides the rule under "myRule", each declared form field that is not static final and
		// has a non-null getter value is added under its own name.
		Map<String,Object> map = new HashMap<>();
		map.put("myRule",this);
		for ( Field field : cla.getDeclaredFields() ) {
			String fieldName = field.getName();
			int modifiers = field.getModifiers();
			if( ! isSerializableField(modifiers) ){
				Object fieldValue = fieldGetMethodInvoke(fieldName);
				if( fieldValue != null ){
					map.put(fieldName, fieldValue);
				}
			}
		}
		return map;
	}
	
	/** 判断 字段是否为需序列化字段, 若不是返回 true */
	private boolean isSerializableField(int modifiers){
		if( Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers) ){
			return true;
		}else{return false;}
	}
	
	/** 根据字段名 ,获取 get方法  并 反射 调用get方法，获得此实体对象 此属性的对应值 */
	private Object fieldGetMethodInvoke( String fieldName ){
		try {
			// The getter name is "get" plus the field name with its first letter upper-cased.
			// getMethod only finds public methods, inherited ones included.
			String method_name = "get"+fieldName.substring(0,1).toUpperCase()+fieldName.substring(1);
			Method method = cla.getMethod(method_name);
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
	/** 判断 sql 中第一个 #{key} 对应 form 表单是否不为 null; 无 #{key} 的条件 (如无参数的嵌套查询) 原样返回 */
	private Object fieldValueIsExist( String target ){
		try {
			// Only the first placeholder is checked, so in "a=#{x} OR b=#{y}" only getX decides
			// whether the fragment stays.
			int indexOf = target.indexOf("{");
			if(indexOf == -1){return target;}
			int lastIndexOf = target.indexOf("}", indexOf);
			return fieldGetMethodInvoke(target.substring(indexOf+1,lastIndexOf));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/** 获得Sql 表元素 */
	public String getTable(){return table;}
	

	/** 获得排序依据 */
	public String getSort() {return sort;}

	
	/** 获得排序方向 */
	public String getSortBy() {return sortBy;}

	
}
