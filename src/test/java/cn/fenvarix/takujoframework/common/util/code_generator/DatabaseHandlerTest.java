/*
 * Checks DatabaseHandler against a schema of its own: table listing, column metadata, the
 * SQL-to-Java type map, and which exceptions connection and query failures raise. The handler
 * reaches the database through DbUtil's static settings, which each test resets first.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.fenvarix.takujoframework.TestDb;

class DatabaseHandlerTest {

	private static final String SCHEMA = "takujo_test_handler";

	@BeforeAll
	static void createSchema() throws Exception {
		TestDb.schema(SCHEMA, "CREATE TABLE t_b (id int primary key)",
				"CREATE TABLE t_a (id bigint primary key, name varchar(10), created datetime)");
	}

	/**
	 * Runs before every test because connectFailures leaves a bad url and password in DbUtil's
	 * shared settings.
	 */
	@BeforeEach
	void connect() {
		DbUtil.setUrl(TestDb.URL + SCHEMA);
		DbUtil.setUser(TestDb.USER);
		DbUtil.setPassword(TestDb.PASSWORD);
	}

	@Test
	void findTableListListsOnlyThatSchema() {
		List<String> tables = new ArrayList<>(new DatabaseHandler(SCHEMA).findTableList());
		// Sorted because the order in which tables are listed is not part of what is checked.
		Collections.sort(tables);
		assertEquals(Arrays.asList("t_a", "t_b"), tables);
	}

	@Test
	void findFieldListGivesColumnsInOrder() {
		List<Map<String, Object>> fields = new DatabaseHandler(SCHEMA).findFieldList("t_a");
		// Rows are keyed by lowercase column_name and column_type and follow the column order of
		// the CREATE TABLE; the types expect the server to report display widths such as
		// bigint(20).
		assertEquals(Arrays.asList("id", "name", "created"), TestDb.column(fields, "column_name"));
		assertEquals(Arrays.asList("bigint(20)", "varchar(10)", "datetime"), TestDb.column(fields, "column_type"));
	}

	@Test
	void javaTypeMapsMysqlTypes() {
		assertEquals(String.class, DatabaseHandler.javaType("varchar(32)"));
		assertEquals(Integer.class, DatabaseHandler.javaType("int(11)"));
		assertEquals(Long.class, DatabaseHandler.javaType("bigint(20)"));
		assertEquals(Double.class, DatabaseHandler.javaType("double"));
		assertEquals(Date.class, DatabaseHandler.javaType("datetime"));
		// Types without a mapping, such as text and geometry, fall back to String.
		assertEquals(String.class, DatabaseHandler.javaType("text"));
		assertEquals(String.class, DatabaseHandler.javaType("geometry"));
	}

	@Test
	void connectFailures() throws Exception {
		int closedPort;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the connect is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		DbUtil.setUrl("jdbc:mysql://localhost:" + closedPort + "/" + SCHEMA);
		assertThrows(ConnectDatabaseFailException.class, () -> new DatabaseHandler(SCHEMA).findTableList());

		DbUtil.setUrl(TestDb.URL + SCHEMA);
		DbUtil.setPassword(TestDb.PASSWORD + "-wrong");
		assertThrows(ConnectDatabaseFailException.class, () -> new DatabaseHandler(SCHEMA).findTableList());
	}

	@Test
	void badStatementThrows() {
		assertThrows(ExeQuerySqlFailException.class,
				() -> new DbUtil().exeQuerySql("select * from no_such_table where id=?", new Object[] { 1 }));
	}
}
