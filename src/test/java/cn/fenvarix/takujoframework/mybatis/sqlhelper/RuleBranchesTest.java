/*
 * Builds SQL from anonymous rule subclasses over UserForm and compares the strings. The tests
 * cover which conditions are dropped, how or, andor and the sign markers join what is left, nested
 * finds inside IN and NOT IN, and the SET and VALUES lists.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import cn.fenvarix.takujoframework.mybatis.sqlhelper.find.FindField;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.find.FindRule;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.insert.InsertRule;
import cn.fenvarix.takujoframework.mybatis.sqlhelper.update.UpdateRule;

/**
 * The SQL the rules build, without a database. White space is folded before comparing.
 */
class RuleBranchesTest {

	/**
	 * Trims and turns every run of white space into one space, so spacing in the built SQL does
	 * not affect the comparison.
	 */
	private static String sql(String sql) {
		return sql.trim().replaceAll("\\s+", " ");
	}

	@Test
	void defineIsKeptAndBlankOrNullConditionsAreDropped() {
		FindRule<UserForm> rule = new FindRule<UserForm>("t_user", new UserForm(null, "ann", null)) {
			@Override
			public String generate() {
				// The blank define and the equal on id, whose form value is null, produce nothing,
				// so only two conditions remain.
				return and(define("age > 3"), define(" "), equal("id", "id"), equal("user_name", "userName"));
			}
		};
		assertEquals("SELECT * FROM t_user WHERE age > 3 AND user_name=#{userName}", sql(rule.commit()));
	}

	@Test
	void orAndAndorJoinConditions() {
		FindRule<UserForm> rule = new FindRule<UserForm>("t_user", new UserForm(1, "ann", null)) {
			@Override
			public String generate() {
				// age is null, so the OR group keeps two conditions; the trailing attachOrSign has
				// nothing after it and is not written.
				return andor("(", or(equal("user_name", "userName"), equal("age", "age"), like("user_name", "userName")),
						")", attachAndSign(), equal("id", "id"), attachOrSign());
			}
		};
		assertEquals("SELECT * FROM t_user WHERE (user_name=#{userName} OR user_name LIKE CONCAT('%',#{userName},'%') )"
				+ " AND id=#{id}", sql(rule.commit()));
	}

	@Test
	void inTakesANestedFind() {
		final FindRule<UserForm> roles = new FindRule<UserForm>("t_role", new UserForm(null, "admin", null)) {
			@Override
			public String generate() {
				return and(equal("role_name", "userName"));
			}
		};
		// base sets the nested SELECT list to user_id in place of *.
		roles.base(Arrays.asList(new FindField("user_id")));
		FindRule<UserForm> rule = new FindRule<UserForm>("t_user", new UserForm(null, "admin", null)) {
			@Override
			public String generate() {
				// nesting copies the inner SELECT, along with its #{userName} placeholder, into
				// the outer statement.
				return and(in("id", nesting(roles)));
			}
		};
		assertEquals("SELECT * FROM t_user WHERE id IN (SELECT user_id FROM t_role WHERE role_name=#{userName} )",
				sql(rule.commit()));

		final FindRule<UserForm> admins = new FindRule<UserForm>("t_role", new UserForm(null, null, null)) {
			@Override
			public String generate() {
				return and(define("role_name = 'admin'"));
			}
		};
		admins.base(Arrays.asList(new FindField("user_id")));
		FindRule<UserForm> both = new FindRule<UserForm>("t_user", new UserForm(null, "ann", null)) {
			@Override
			public String generate() {
				return and(equal("user_name", "userName"), notIn("id", nesting(admins)));
			}
		};
		assertEquals("SELECT * FROM t_user WHERE user_name=#{userName} AND id NOT IN (SELECT user_id FROM t_role WHERE "
				+ "role_name = 'admin' )", sql(both.commit()));
	}

	@Test
	void updateWithoutIdStillHasWhere() {
		UpdateRule<UserForm> one = new UpdateRule<UserForm>("t_user", new UserForm(null, "ann", null)) {
		};
		// With id null, the SET list holds only userName and the statement ends at WHERE with no
		// condition.
		assertEquals("UPDATE t_user SET user_name=#{userName} WHERE", sql(one.commit()));
		UpdateRule<UserForm> two = new UpdateRule<UserForm>("t_user", new UserForm(null, "ann", 3)) {
		};
		// Several assignments are joined by a comma with a space on each side.
		assertEquals("UPDATE t_user SET user_name=#{userName} , age=#{age} WHERE", sql(two.commit()));
	}

	@Test
	void insertValuesTakesExplicitPairs() {
		InsertRule<UserForm> rule = new InsertRule<UserForm>("t_user", new UserForm(7, "ann", null)) {
		};
		// A pair is kept only when its form value is non-null, and the id pair is left out even
		// when it is set, here to 7.
		assertEquals("(name_col) VALUES(#{userName})", rule.values(InsertRule.value("name_col", "userName"),
				InsertRule.value("age", "age"), InsertRule.value("id", "id")));
		// With every pair dropped, both lists are empty.
		assertEquals("() VALUES()", rule.values(InsertRule.value("age", "age")));
	}
}
