/*
 * Runs the insert, update, delete and find rules through MyBatis provider annotations against a
 * MySQL schema. The schema is recreated with four users and three role rows before every test.
 * Each rule's toMap() is the mapper's parameter, the helper's commit or joinWhere builds the
 * statement from it, and rows() reads the whole table back in id order to check the result.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.fenvarix.takujoframework.TestDb;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.base.SqlHelper;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.delete.DeleteRule;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.find.FindField;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.find.FindRule;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.find.Finder;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.insert.InsertRule;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.update.UpdateRule;

/**
 * The four rules served to MyBatis as provider sources, against a table of their own.
 */
class SqlRulesTest {

	private static final String SCHEMA = "takujo_test_rules";

	/**
	 * Empty subclasses give the provider annotations concrete types whose inherited commit and
	 * joinWhere methods build the SQL.
	 */
	public static class UserHelper extends SqlHelper {
	}

	public static class UserFinder extends Finder {
	}

	/**
	 * Every method takes the map produced by a rule's toMap(); the same commit method serves all
	 * four statement kinds.
	 */
	public interface UserMapper {
		@InsertProvider(type = UserHelper.class, method = "commit")
		int insert(Map<String, Object> map);

		@UpdateProvider(type = UserHelper.class, method = "commit")
		int update(Map<String, Object> map);

		@DeleteProvider(type = UserHelper.class, method = "commit")
		int delete(Map<String, Object> map);

		@SelectProvider(type = UserHelper.class, method = "commit")
		List<Map<String, Object>> select(Map<String, Object> map);

		/**
		 * find builds its statement with Finder's joinWhere instead of commit, and
		 * findJoinsConditionsAndSorts expects both to return the same rows.
		 */
		@SelectProvider(type = UserFinder.class, method = "joinWhere")
		List<Map<String, Object>> find(Map<String, Object> map);
	}

	static class UserInsert extends InsertRule<UserForm> {
		UserInsert(UserForm form) {
			super("t_user", form);
		}
	}

	static class UserUpdate extends UpdateRule<UserForm> {
		UserUpdate(UserForm form) {
			super("t_user", form);
		}
	}

	static class UserDelete extends DeleteRule<UserForm> {
		UserDelete(UserForm form) {
			super("t_user", form);
		}
	}

	/** Names like userName and age above age, oldest first. */
	static class UserFind extends FindRule<UserForm> {
		UserFind(UserForm form) {
			// Sorts by the age column, largest first.
			super("t_user", "age", DESC, form);
		}

		@Override
		public String generate() {
			return and(like("user_name", "userName"), greaterThan("age", "age"));
		}
	}

	private static SqlSessionFactory factory;
	private SqlSession session;
	private UserMapper mapper;

	@BeforeAll
	static void build() {
		// An unpooled data source opens a new JDBC connection for each session, using the MySQL
		// driver class named here.
		Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(),
				new UnpooledDataSource("com.mysql.cj.jdbc.Driver", TestDb.URL + SCHEMA, TestDb.USER, TestDb.PASSWORD)));
		configuration.addMapper(UserMapper.class);
		factory = new SqlSessionFactoryBuilder().build(configuration);
	}

	@BeforeEach
	void seed() throws Exception {
		// Recreating the schema before each test resets the rows and the auto_increment counter,
		// so a row inserted in a test gets id 5.
		TestDb.schema(SCHEMA, "CREATE TABLE t_user (id int auto_increment primary key, user_name varchar(32), age int)",
				"INSERT INTO t_user (id, user_name, age) VALUES (1, 'ann', 10), (2, 'joanne', 30), (3, 'anna', 40), (4, 'bob', 50)",
				"CREATE TABLE t_role (user_id int, role_name varchar(20))",
				"INSERT INTO t_role VALUES (2, 'admin'), (3, 'admin'), (4, 'guest')");
		// Autocommit is on, so writes need no commit before rows() reads them.
		session = factory.openSession(true);
		mapper = session.getMapper(UserMapper.class);
	}

	@AfterEach
	void close() {
		session.close();
	}

	private List<Object> rows() {
		// An all-null form gives no conditions, so this selects every row, ordered by id
		// ascending.
		FindRule<UserForm> all = new FindRule<UserForm>("t_user", "id", FindRule.ASC, new UserForm(null, null, null)) {
		};
		List<Object> res = new ArrayList<>();
		for (Map<String, Object> row : mapper.select(all.toMap())) {
			res.add(Arrays.asList(row.get("id"), row.get("user_name"), row.get("age")));
		}
		return res;
	}

	@Test
	void insertWritesNonNullColumnsButNeverId() {
		// The form's id 2 is not inserted, and age, being null, is left out, so the new row gets
		// the next auto_increment id, 5, and a null age.
		assertEquals(1, mapper.insert(new UserInsert(new UserForm(2, "cid", null)).toMap()));
		assertEquals(Arrays.asList(5, "cid", null), rows().get(4));
	}

	@Test
	void findJoinsConditionsAndSorts() {
		// LIKE on "an" matches ann, joanne and anna; age above 15 drops ann at 10; descending age
		// then gives anna (40) before joanne (30).
		UserFind rule = new UserFind(new UserForm(null, "an", 15));
		List<String> expected = Arrays.asList("anna", "joanne");
		assertEquals(expected, TestDb.column(mapper.select(rule.toMap()), "user_name"));
		assertEquals(expected, TestDb.column(mapper.find(rule.toMap()), "user_name"));
	}

	@Test
	void findSelectsOnlyTheFindFields() {
		UserFind rule = new UserFind(new UserForm(null, "anna", null));
		// age is null, so only the LIKE on anna applies; the two FindFields make each row map hold
		// just name and age.
		rule.base(Arrays.asList(new FindField("user_name", "name"), new FindField("age")));
		List<Map<String, Object>> found = mapper.find(rule.toMap());
		assertEquals(1, found.size());
		assertEquals(2, found.get(0).size());
		assertEquals("anna", found.get(0).get("name"));
		assertEquals(40, found.get(0).get("age"));
	}

	@Test
	void updateByIdSetsOnlyNonNullFields() {
		// With id 2 and a null userName, only age is set, to 31, on row 2.
		assertEquals(1, mapper.update(new UserUpdate(new UserForm(2, null, 31)).toMap()));
		// Without an id, the built statement ends at WHERE; MyBatis reports the failed execution
		// as PersistenceException, and every row stays as it was.
		assertThrows(PersistenceException.class, () -> mapper.update(new UserUpdate(new UserForm(null, "x", 1)).toMap()));
		assertEquals(Arrays.asList(Arrays.asList(1, "ann", 10), Arrays.asList(2, "joanne", 31),
				Arrays.asList(3, "anna", 40), Arrays.asList(4, "bob", 50)), rows());
	}

	@Test
	void deleteByIdRemovesThatRowOnly() {
		// Only the id is used: userName "ignored" and age 0 do not stop row 3, anna at 40, from
		// being deleted.
		assertEquals(1, mapper.delete(new UserDelete(new UserForm(3, "ignored", 0)).toMap()));
		assertEquals(Arrays.asList(Arrays.asList(1, "ann", 10), Arrays.asList(2, "joanne", 30),
				Arrays.asList(4, "bob", 50)), rows());
	}

	@Test
	void deleteKeepsANestedInBesideOtherConditions() {
		final UserForm form = new UserForm(2, "admin", 20);
		final FindRule<UserForm> admins = new FindRule<UserForm>("t_role", form) {
			@Override
			public String generate() {
				// Both rules share one form, so this nested find selects admin roles with user_id
				// above 2, which is only user 3.
				return and(equal("role_name", "userName"), greaterThan("user_id", "id"));
			}
		};
		admins.base(Arrays.asList(new FindField("user_id")));
		DeleteRule<UserForm> rule = new DeleteRule<UserForm>("t_user", form) {
			@Override
			public String generate() {
				// Age above 20 and an id in that set leave only row 3, which is the row deleted.
				return and(greaterThan("age", "age"), in("id", nesting(admins)));
			}
		};
		assertEquals(1, mapper.delete(rule.toMap()));
		assertEquals(Arrays.asList(Arrays.asList(1, "ann", 10), Arrays.asList(2, "joanne", 30),
				Arrays.asList(4, "bob", 50)), rows());
	}
}
