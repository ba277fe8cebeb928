/*
 * Holds what one generated bean class is built from: class name, package, source table and an
 * array of typed fields. When no class name is given, it is derived from the table name by
 * dropping a leading t_ or T_ and turning the underscore-separated parts into capitalised words.
 * Nested field objects likewise derive a lower-camel name from their column. toMap passes the
 * name, package, Lombok flag and fields to a template but leaves out the table name. The field
 * getters recompute the type name, qualified name and capitalised name on each call.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * JavaBean
 */
@Data
public class JavaBean {

	private String beanName;
	private String packName;
	private String tableName;
	private PrivateField<?>[] fields;
	private boolean isLombok = false;

	/**
	 * Same as the five-argument constructor, but isLombok keeps its default of false.
	 */
	public JavaBean(String beanName, String tableName, String packName, PrivateField<?>[] fields) {
		// 取默认值
		if (beanName != null) {
			this.beanName = beanName;
		} else {
			String original = tableName;
			// 去除开头的t_
			if (original.startsWith("t_") || original.startsWith("T_")) {
				// For example, t_user_info becomes user_info here and then UserInfo after toHump.
				original = original.substring(2);
			}
			// 下划线转驼峰
			this.beanName = toHump(original);
		}
		this.packName = packName;
		this.fields = fields;
		this.tableName = tableName;
	}

	public JavaBean(String beanName, String tableName, String packName, PrivateField<?>[] fields, boolean isLombok) {
		// 取默认值
		if (beanName != null) {
			this.beanName = beanName;
		} else {
			String original = tableName;
			// 去除开头的t_
			if (original.startsWith("t_") || original.startsWith("T_")) {
				original = original.substring(2);
			}
			// 下划线转驼峰
			this.beanName = toHump(original);
		}
		this.packName = packName;
		this.fields = fields;
		this.isLombok = isLombok;
		this.tableName = tableName;
	}

	/**
	 * 下划线转驼峰
	 * 
	 * @param original 原始字符串
	 * @return 下划线转驼峰后的字符串
	 */
	private String toHump(String original) {
		String[] split = original.split("_");
		StringBuffer sb = new StringBuffer();
		for (String string : split) {
			// An empty part, as from a leading or doubled underscore, makes substring(0, 1) throw
			// StringIndexOutOfBoundsException; trailing underscores are dropped by split and do no
			// harm.
			sb.append(string.substring(0, 1).toUpperCase() + string.substring(1));
		}
		return sb.toString();
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("beanName", beanName);
		map.put("packName", packName);
		map.put("isLombok", isLombok);
		map.put("fields", fields);
		return map;
	}

	/**
	 * Private Field
	 * 
	 * @param <T> T
	 */
	@Data
	static class PrivateField<T> {

		// 类型
		private Class<T> type;
		// 名称
		private String name;
		// 数据库字段
		private String column;
		// 首字母大写字段
		private String firstCase;

		// 类型字符串
		private String typeStr;
		// 限定包名
		private String qualifiedPackName;

		public PrivateField(Class<T> type, String name, String column) {
			this.type = type;
			this.column = column;
			// 取默认值
			if (name != null) {
				this.name = name;
			} else {
				// 下划线转驼峰
				String[] split = column.split("_");
				// The first part keeps its case, so user_name gives userName but USER_NAME gives
				// USERNAME.
				StringBuffer sb = new StringBuffer(split[0]);
				for (int i = 1, len = split.length; i < len; i++) {
					String string = split[i];
					sb.append(string.substring(0, 1).toUpperCase() + string.substring(1));
				}
				this.name = sb.toString();
			}
		}

		/**
		 * 获取类型字符串
		 * 
		 * @return 类型字符串
		 */
		public String getTypeStr() {
			typeStr = type.getSimpleName();
			return typeStr;
		}

		/**
		 * 获取限定包名
		 * 
		 * @return 限定包名
		 */
		public String getQualifiedPackName() {
			// For example, a Long field gives java.lang.Long and a java.util.Date field gives
			// java.util.Date.
			qualifiedPackName = packName() + "." + this.getTypeStr();
			return qualifiedPackName;
		}

		/**
		 * 是否为lang包下的类
		 * 
		 * @return isLangPack
		 */
		public boolean isLangPack() {
			return "java.lang".equals(packName());
		}

		/**
		 * 首字母大写
		 * 
		 * @return 首字母大写
		 */
		public String getFirstCase() {
			firstCase = this.name.substring(0, 1).toUpperCase() + this.name.substring(1);
			return firstCase;
		}

		/**
		 * 获取包名
		 * 
		 * @return 包名
		 */
		private String packName() {
			// Relies on type having a package, which holds for the wrapper and Date classes that
			// DatabaseHandler.javaType returns.
			return type.getPackage().getName();
		}
	}
}
