package cn.fenvarix.takujoframework.common.util.code_generator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * JavaCodeGenerator
 *
 */
public class JavaCodeGenerator {

	/**
	 * All settings are static, so init must run before exe, and every init replaces them for all
	 * callers.
	 */
	private static DatabaseHandler databaseHandler;
	private static boolean isGenMapper = false;
	private static boolean isLombok = false; // 是否使用lombok
	private static String mainPackName; // 主包名

	// 表名含有的字符串，用于生成哪些表的JavaCode
	private static String[] tableLikes;

	/**
	 * 生成代码
	 * 
	 * @param url        数据库连接url
	 * @param user       数据库用户名
	 * @param password   数据库密码
	 * @param database   数据库名
	 * @param mainPackName       主包名
	 * @param isGenMapper 是否生成Mybatis Mapper
	 * @param isLombok   是否使用Lombok
	 * @param tableLikes 包含下列任意字符串的表，都会生成，如果为null，则生成所有
	 */
	public static void gen(final String url, final String user, final String password, final String database,
			String mainPackName, boolean isGenMapper, boolean isLombok, final String[] tableLikes) {
		init(url, user, password, database, mainPackName, isGenMapper, isLombok, tableLikes);
		exe();
	}

	/**
	 * 初始化
	 * 
	 * @param url        数据库连接url
	 * @param user       数据库用户名
	 * @param password   数据库密码
	 * @param database   数据库名
	 * @param mainPackName       主包名
	 * @param isGenMapper 是否生成Mybatis Mapper
	 * @param isLombok   是否使用Lombok
	 * @param tableLikes 包含下列任意字符串的表，都会生成，如果为null，则生成所有
	 */
	public static void init(final String url, final String user, final String password, final String database,
			String mainPackName, boolean isGenMapper, boolean isLombok, final String[] tableLikes) {
		DbUtil.setUrl(url);
		DbUtil.setUser(user);
		DbUtil.setPassword(password);
		databaseHandler = new DatabaseHandler(database);
		JavaCodeGenerator.isGenMapper = isGenMapper;
		JavaCodeGenerator.isLombok = isLombok;
		JavaCodeGenerator.mainPackName = mainPackName;
		JavaCodeGenerator.tableLikes = tableLikes;
	}

	/**
	 * 执行JavaCode生成
	 */
	public static void exe() {
		List<String> findTableList = databaseHandler.findTableList();
		for (final String tableName : findTableList) {
			// 是否生成此表
			if (!isGen(tableName)) {
				continue;
			}
			// 获取Bean字段
			List<Map<String, Object>> findFieldList = databaseHandler.findFieldList(tableName);
			// Array positions follow the row order of the column query.
			JavaBean.PrivateField<?>[] fields = new JavaBean.PrivateField<?>[findFieldList.size()];
			for (int i = 0, size = findFieldList.size(); i < size; i++) {
				Map<String, Object> map = findFieldList.get(i);
				String ct = (String) map.get("column_type");
				String col = (String) map.get("column_name");
				JavaBean.PrivateField<?> pf = new JavaBean.PrivateField<>(DatabaseHandler.javaType(ct), null, col);
				fields[i] = pf;
			}
			// javaBean
			JavaBean bean = new JavaBean(null, tableName, mainPackName + ".bean", fields, isLombok);
			bean(bean);
			// 生成mybatisMapper
			if (isGenMapper) {
				// The mapper reads its interface name, table and fields from the bean, so the bean
				// must be built first.
				MybatisMapper mapper = new MybatisMapper(null, mainPackName + ".mapper",
						bean);
				mapper(mapper);
			}
		}
	}

	/**
	 * 执行生成Bean
	 * 
	 * @param bean JavaBean
	 */
	public static void bean(JavaBean bean) {
		try {
			JavaTemplate.process(bean.toMap(), "bean/Bean", "bean/" + bean.getBeanName() + "Bean");
		} catch (IOException e) {
			// An IO failure is only printed, and the loop goes on with the next table.
			e.printStackTrace();
		}
	}

	/**
	 * 执行生成Mybatis Mapper
	 * 
	 * @param mapper MybatisMapper
	 */
	public static void mapper(MybatisMapper mapper) {
		try {
			JavaTemplate.process(mapper.toMap(), "mapper/Mapper",
					"mapper/" + mapper.getInterfaceName() + "Mapper");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否生成此表代码
	 * 
	 * @param tableName 表名
	 * @return isGen
	 */
	private static boolean isGen(String tableName) {
		if (tableLikes != null) {
			for (String tableLike : tableLikes) {
				// Case-sensitive substring match: "user" selects both "t_user" and "t_user_role".
				if (tableName.contains(tableLike)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

}
