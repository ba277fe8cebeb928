/*
 * Builds a DELETE statement for one table from conditions that survive a null check against the
 * form. Subclasses override generate to combine Condition fragments with and, or and andor. The
 * first #{key} of each fragment is read through the form's public getter, and the fragment is
 * dropped when that value is null. commit joins the fixed DELETE ... WHERE prefix with generate,
 * and toMap packs the rule under "myRule" with the non-null form properties for binding.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.delete;

import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Condition;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Form;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.Rule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public abstract class DeleteRule<T extends Form> extends Condition implements Rule {
	
	private String table;
	private T form;
	/**
	 * Runtime class of the form, used for every reflective getter lookup.
	 */
	private Class<? extends Form> cla;
	
	public DeleteRule(String table,T form) {
		super();
		this.table = table;
		this.form = form;
		this.cla = form.getClass();
	}


	public String base(){return "DELETE FROM " + table + " WHERE ";}
	
	/**
	 * Default condition id=#{id}, kept only when the form's getId returns non-null.
	 */
	public String generate(){return and( equal("id","id") );}
	
	public String commit(){return base() + generate();}
	
	/**
	 * With one argument, an "@" fragment is returned without the mark, and any other is returned
	 * only if its key resolves. With several, each kept fragment gets " AND ", then the last AND
	 * is cut, e.g. ("a=#{a}","b=#{b}") with b null gives "a=#{a}  ". If none are kept, the result
	 * is empty.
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
		// Cutting three characters from the last OR removes it with the space after it, e.g.
		// "a=#{a} OR " becomes "a=#{a} ".
		int lastIndexOf = sb.lastIndexOf("OR");
		if(lastIndexOf != -1)sb.delete(lastIndexOf, lastIndexOf+3);
		return sb.toString();
	}
	/**
	 * Concatenates already built groups and the caller's connector strings without adding
	 * separators. A final element that trims to AND or OR is dropped, e.g. (x, " OR ", y, " AND ")
	 * gives x + " OR " + y.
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
		// The rule itself goes under "myRule" for SqlHelper.commit. Form values are added only
		// when non-null, so their keys are absent otherwise.
		Map<String,Object> map = new HashMap<>();
		map.put("myRule",this);
		// getDeclaredFields covers the form's own class only, not inherited fields.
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
			// e.g. field userName gives getUserName. Any reflection failure is printed and returns
			// null, which callers treat like a null value.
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
			int indexOf = target.indexOf("{");
			if(indexOf == -1){return target;}
			// With no "}" after the "{", this is -1 and substring throws, which the catch turns
			// into null, so the condition is dropped.
			int lastIndexOf = target.indexOf("}", indexOf);
			return fieldGetMethodInvoke(target.substring(indexOf+1,lastIndexOf));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/** 获得Sql 表元素 */
	public String getTable(){return table;}
	
	
}
