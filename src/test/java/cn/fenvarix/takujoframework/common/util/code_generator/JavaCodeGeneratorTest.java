/*
 * Generates beans and mappers from two tables and checks the written sources. Table and column
 * names become class and property names, so t_user and user_name become UserBean and userName, and
 * the id column stays out of the insert list and the SET list. Plain beans and mappers must
 * compile against MyBatis, Lombok beans must carry @Data, and tableLikes must limit which tables
 * are read. Each test starts from an emptied output directory.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.ibatis.annotations.Insert;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.fenvarix.takujoframework.TestDb;

/**
 * Runs the generator against a schema of its own. Surefire's working directory is target/, where
 * JavaTemplate writes.
 */
class JavaCodeGeneratorTest {

	private static final String SCHEMA = "takujo_test_gen";
	/**
	 * Relative, so it resolves against the working directory the tests run in.
	 */
	private static final Path OUT = Paths.get("src/main/resources/code/java");

	@BeforeAll
	static void createSchema() throws Exception {
		TestDb.schema(SCHEMA,
				"CREATE TABLE t_user (id int primary key, user_name varchar(32), age int, create_time datetime)",
				"CREATE TABLE t_user_role (id int primary key, role_name varchar(20))");
	}

	@BeforeEach
	void clean() throws IOException {
		if (Files.exists(OUT)) {
			try (Stream<Path> paths = Files.walk(OUT)) {
				// Reverse order visits children before their directories, which must be empty
				// before File.delete can remove them.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/**
	 * A null tableLikes generates every table in the schema.
	 */
	private static void gen(boolean isLombok, String[] tableLikes) {
		JavaCodeGenerator.gen(TestDb.URL + SCHEMA, TestDb.USER, TestDb.PASSWORD, SCHEMA, "com.example", true,
				isLombok, tableLikes);
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(OUT.resolve(file)), StandardCharsets.UTF_8);
	}

	/**
	 * Returns an empty string for any entry that is not a readable link, so that entry never
	 * matches the output path.
	 */
	private static String target(Path fd) {
		try {
			return Files.readSymbolicLink(fd).toString();
		} catch (IOException e) {
			return "";
		}
	}

	@Test
	void writesBeansAndMappersThatCompile(@TempDir Path classes) throws Exception {
		gen(false, null);
		// Lists this process's open descriptors through the Linux /proc filesystem; one that links
		// into OUT means the generator left a written file open.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertFalse(fds.map(JavaCodeGeneratorTest::target).anyMatch(t -> t.startsWith(OUT.toAbsolutePath().toString())),
					"a generated file is still open");
		}
		String bean = read("bean/UserBean.java");
		assertTrue(bean.contains("package com.example.bean;"));
		assertTrue(bean.contains("import java.util.Date;"));
		assertTrue(bean.contains("public class UserBean {"));
		assertTrue(bean.contains("private Integer age;"));
		assertTrue(bean.contains("private Date createTime;"));
		assertTrue(bean.contains("public String getUserName() {"));
		assertTrue(bean.contains("public void setUserName(String userName) {"));
		String mapper = read("mapper/UserMapper.java");
		assertTrue(mapper.contains("import com.example.bean.UserBean;"));
		assertTrue(mapper.contains("public interface UserMapper {"));
		assertTrue(mapper.contains("@Insert(\"INSERT INTO T_USER(user_name,age,create_time) "
				+ "VALUES(#{userName},#{age},#{createTime})\")"));
		assertTrue(mapper.contains("@Update(\"UPDATE T_USER SET user_name=#{userName},age=#{age},"
				+ "create_time=#{createTime} WHERE id=#{id}\")"));

		// Finds the MyBatis jar through the code source of its Insert annotation, so the generated
		// mappers compile with it on the classpath.
		String mybatis = Paths.get(Insert.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.toString();
		// The beans are generated without Lombok, so only MyBatis is needed on the classpath; the
		// compiler returns 0 when all four files compile.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), "-cp",
				mybatis, OUT.resolve("bean/UserBean.java").toString(), OUT.resolve("bean/UserRoleBean.java").toString(),
				OUT.resolve("mapper/UserMapper.java").toString(), OUT.resolve("mapper/UserRoleMapper.java").toString());
		assertEquals(0, rc);
	}

	@Test
	void lombokBeanHasNoAccessors() throws IOException {
		gen(true, null);
		String bean = read("bean/UserBean.java");
		assertTrue(bean.contains("import lombok.Data;"));
		// The newline checks that @Data sits directly above the class line.
		assertTrue(bean.contains("@Data\npublic class UserBean {"));
		assertFalse(bean.contains("getUserName"));
	}

	@Test
	void tableLikesSelectsTables() {
		// Of the two tables, only t_user_role contains "role", so only its two files are written.
		gen(false, new String[] { "role" });
		assertTrue(Files.exists(OUT.resolve("bean/UserRoleBean.java")));
		assertTrue(Files.exists(OUT.resolve("mapper/UserRoleMapper.java")));
		assertFalse(Files.exists(OUT.resolve("bean/UserBean.java")));
		assertFalse(Files.exists(OUT.resolve("mapper/UserMapper.java")));
	}
}
