/*
 * Runs a parameterised SQL query over JDBC and returns each row as a map from column label to
 * value. The connection settings are static and shared by every instance, so the setters must be
 * called before exeQuerySql, and a later set changes what all callers connect to.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库工具，通过JDBC执行查询
 *
 */
public class DbUtil {

	/**
	 * 数据库连接url
	 */
	private static String url;

	/**
	 * 数据库用户名
	 */
	private static String user;

	/**
	 * 数据库密码
	 */
	private static String password;

	public static void setUrl(String url) {
		DbUtil.url = url;
	}

	public static void setUser(String user) {
		DbUtil.user = user;
	}

	public static void setPassword(String password) {
		DbUtil.password = password;
	}

	/**
	 * 执行查询sql
	 *
	 * @param sql    查询sql
	 * @param params 按顺序绑定的参数
	 * @return 结果列表，每行一个以列标签为键的Map
	 */
	public List<Map<String, Object>> exeQuerySql(String sql, Object[] params) {
		// Connecting stays outside the try-with-resources so a connect failure becomes
		// ConnectDatabaseFailException, while any later error becomes ExeQuerySqlFailException.
		Connection connection;
		try {
			connection = DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			throw new ConnectDatabaseFailException(e);
		}
		try (Connection conn = connection; PreparedStatement ps = conn.prepareStatement(sql)) {
			// params must not be null; pass an empty array when the sql has no placeholders. JDBC
			// placeholders are numbered from 1.
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<Map<String, Object>> res = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new HashMap<>();
					for (int i = 1, count = meta.getColumnCount(); i <= count; i++) {
						// If two columns share a label, the later column's value replaces the
						// earlier one in the row map.
						row.put(meta.getColumnLabel(i), rs.getObject(i));
					}
					res.add(row);
				}
			}
			return res;
		} catch (SQLException e) {
			throw new ExeQuerySqlFailException(e);
		}
	}

}
