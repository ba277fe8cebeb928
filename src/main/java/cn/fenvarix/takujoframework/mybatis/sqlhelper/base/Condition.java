/*
 * Static helpers turn a column name and a parameter key into SQL fragments with MyBatis #{key}
 * placeholders, e.g. greaterOrEqual("age","minAge") gives age>=#{minAge}, and the rule classes
 * then join these with their and/or methods. define marks a fragment as raw SQL with a leading "@"
 * that isDefine detects, and nesting wraps another find rule's full statement in parentheses for
 * in and notIn.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.base;

import cn.fenvarix.takujoframework.mybatis.sqlhelper.find.FindRule;

public abstract class Condition {
	
	public static String greaterThan(String field , String keys){
		return field + ">#{" + keys + "}";
	}
	public static String greaterOrEqual(String field , String keys){
		return field + ">=#{" + keys + "}";
	}
	public static String equal(String field , String keys){
		return field + "=#{" + keys + "}";
	}
	public static String notEqual(String field , String keys){
		return field + "!=#{" + keys + "}";
	}
	public static String lessThan(String field , String keys){
		return field + "<#{" + keys + "}";
	}
	public static String lessOrEqual(String field , String keys){
		return field + "<=#{" + keys + "}";
	}
	/**
	 * The bound value is wrapped in % on both sides through SQL CONCAT, so it matches anywhere in
	 * the column.
	 */
	public static String like(String field , String keys){
		return field + " LIKE CONCAT('%',#{" + keys + "},'%')";
	}
	public static String notLike(String field , String keys){
		return field + " NOT LIKE CONCAT('%',#{" + keys + "},'%')";
	}
	/**
	 * The front forms match values ending with the key's value, and the back forms match values
	 * starting with it.
	 */
	public static String frontLike(String field , String keys){
		return field + " LIKE CONCAT('%',#{" + keys + "})";
	}
	public static String notFrontLike(String field , String keys){
		return field + " NOT LIKE CONCAT('%',#{" + keys + "})";
	}
	public static String backLike(String field , String keys){
		return field + " LIKE CONCAT(#{" + keys + "},'%')";
	}
	public static String notBackLike(String field , String keys){
		return field + " NOT LIKE CONCAT(#{" + keys + "},'%')";
	}
	/**
	 * The second argument is appended verbatim, typically the parenthesised subquery from nesting.
	 */
	public static String in(String field , String nesting){
		return field + " IN " + nesting;
	}
	public static String notIn(String field , String nesting){
		return field + " NOT IN " + nesting;
	}
	public static String define(String sql){
		return "@"+ sql;
	}
	
	public static String nesting(FindRule<? extends Form> find){
		return "(" + find.commit() + ") ";
	}
	
	public static String attachAndSign(){return " AND ";}
	
	public static String attachOrSign(){return " OR ";}
	
	
	public boolean isDefine(String sql){
		if(sql.startsWith("@")){return true;}else{return false;}
	}
}
