/*
 * Holds one SELECT-list column with an optional alias; result() gives the column alone, or for
 * user_name with alias name gives "user_name AS name".
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.find;

/**
 * 查询字段：SELECT 列表中的一列，可带别名
 */
public class FindField {

	private String field;
	private String alias;

	public FindField(String field) {
		this.field = field;
	}

	public FindField(String field, String alias) {
		this.field = field;
		this.alias = alias;
	}

	/** "user_name" 或 "user_name AS userName" */
	public String result() {
		if (alias == null) {
			return field;
		}
		return field + " AS " + alias;
	}
}
