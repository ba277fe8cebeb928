package cn.fenvarix.takujoframework;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server the tests use: a system property or an environment variable, else MariaDB on this machine.
 */
public final class TestDb {

	public static final String URL = setting("takujo.db.url", "TAKUJO_DB_URL", "jdbc:mysql://127.0.0.1:3306/");
	public static final String USER = setting("takujo.db.user", "TAKUJO_DB_USER", "root");
	public static final String PASSWORD = setting("takujo.db.password", "TAKUJO_DB_PASSWORD", "");

	private static String setting(String property, String env, String def) {
		String value = System.getProperty(property, System.getenv(env));
		return value != null ? value : def;
	}

	/**
	 * Creates the schema anew and runs the statements in it.
	 */
	public static void schema(String schema, String... sql) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
				Statement st = conn.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + schema);
			st.execute("CREATE DATABASE " + schema);
			st.execute("USE " + schema);
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	/**
	 * The values of one column, row by row.
	 */
	public static List<Object> column(List<Map<String, Object>> rows, String key) {
		List<Object> res = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			res.add(row.get(key));
		}
		return res;
	}
}
