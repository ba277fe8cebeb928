package cn.fenvarix.takujoframework.common.util.code_generator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 对数据库的数据进行处理
 *
 */
public class DatabaseHandler {

	/**
	 * dbUtil
	 */
	private DbUtil du = new DbUtil();

	/**
	 * 数据库名
	 */
	private String database;

	public DatabaseHandler(String database) {
		this.database = database;
	}

	/**
	 * 把mysql类型转换为java类型
	 *
	 * @param mysqlType mysql类型
	 * @return java类型
	 */
	public static Class<?> javaType(String mysqlType) {
		// Checks are substring matches tried in order, and the first hit wins. So "bigint" is
		// tried before any other type containing "int", which yields Integer.
		if (mysqlType.contains("varchar") || mysqlType.contains("VARCHAR")) {
			return String.class;
		}
		if (mysqlType.contains("bigint") || mysqlType.contains("BIGINT")) {
			return Long.class;
		}
		if (mysqlType.contains("int") || mysqlType.contains("INT")) {
			return Integer.class;
		}
		if (mysqlType.contains("double") || mysqlType.contains("DOUBLE")) {
			return Double.class;
		}
		if (mysqlType.contains("datetime") || mysqlType.contains("date")) {
			return Date.class;
		}
		if (mysqlType.contains("DATETIME") || mysqlType.contains("DATE")) {
			return Date.class;
		}
		if (mysqlType.contains("text") || mysqlType.contains("TEXT")) {
			return String.class;
		}
		// Any type not matched above falls back to String.
		return String.class;
	}

	/**
	 * 获取所有表
	 *
	 * @return 表名列表
	 */
	public List<String> findTableList() {
		// Bound to the database name given at construction, so only that schema's tables are
		// listed.
		final String sql = "select table_name from information_schema.tables where table_schema=?";
		List<Map<String, Object>> list = du.exeQuerySql(sql, new Object[] { database });
		List<String> res = new ArrayList<>();
		for (Map<String, Object> map : list) {
			res.add((String) map.get("table_name"));
		}
		return res;
	}

	/**
	 * 根据表名获取字段列表
	 *
	 * @param table 表名
	 * @return 字段列表
	 */
	public List<Map<String, Object>> findFieldList(String table) {
		// Each row holds column_name and column_type. JavaCodeGenerator.exe reads them by those
		// keys.
		final String sql = "select column_name,column_type from information_schema.columns where table_schema=? and table_name=?";
		return du.exeQuerySql(sql, new Object[] { database, table });
	}

}
