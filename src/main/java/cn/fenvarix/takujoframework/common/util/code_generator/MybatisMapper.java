/*
 * Derives the values a Mapper template needs from a JavaBean. These are the interface name (the
 * bean name unless one is given), the target package, the table name, the bean's simple and
 * qualified type names, and ready-made SQL fragments for insert and update. The constructor copies
 * the bean's fields into a new list and drops the column named id. It then builds both fragments
 * from the remaining fields in column order. toMap exposes these values with the table name
 * upper-cased.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.fenvarix.takujoframework.common.util.code_generator.JavaBean.PrivateField;
import lombok.Data;

/**
 * MybatisMapper
 *
 */
@Data
public class MybatisMapper {

	private String interfaceName;
	private String packName;
	private String tableName;
	private String beanTypeStr;
	private String insert;
	private String update;
	private String beanQualifiedPackName;

	public MybatisMapper(String interfaceName, String packName, JavaBean bean) {

		if (interfaceName != null) {
			this.interfaceName = interfaceName;
		} else {
			this.interfaceName = bean.getBeanName();
		}
		this.packName = packName;
		this.tableName = bean.getTableName();
		this.beanTypeStr = bean.getBeanName();
		this.beanQualifiedPackName = bean.getPackName() + "." + beanTypeStr;

		PrivateField<?>[] fields = bean.getFields();
		// The copy is needed because the list from Arrays.asList cannot shrink, and removing from
		// the copy leaves the bean's own array intact.
		List<PrivateField<?>> asList = new ArrayList<>(Arrays.asList(fields));

		// 去除id字段，不存在时不移除任何字段
		int size = asList.size();
		int j = -1;
		for (int i = 0; i < size; i++) {
			PrivateField<?> pf = asList.get(i);
			// The match is exact and case-sensitive, so a column named ID is kept; if several
			// matched, only the last would be removed.
			if (pf.getColumn().equals("id")) {
				j = i;
			}
		}
		if (j >= 0) {
			asList.remove(j);
		}

		insert(asList);
		update(asList);
	}

	public void insert(List<PrivateField<?>> fields) {

		StringBuffer columnsSb = new StringBuffer("(");
		StringBuffer valuesSb = new StringBuffer(" VALUES(");
		for (int i = 0, length = fields.size(); i < length; i++) {
			PrivateField<?> field = fields.get(i);
			String column = field.getColumn();
			String name = field.getName();

			// Only the last element has no trailing comma. Columns user_name and age give
			// "(user_name,age) VALUES(#{userName},#{age})", and an empty list gives "() VALUES()".
			if (i == (length - 1)) {
				columnsSb.append(column);
				valuesSb.append("#{" + name + "}");
			} else {
				columnsSb.append(column + ",");
				valuesSb.append("#{" + name + "},");
			}
		}
		this.insert = columnsSb.toString() + ")" + valuesSb.toString() + ")";
	}

	public void update(List<PrivateField<?>> fields) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0, length = fields.size(); i < length; i++) {
			PrivateField<?> field = fields.get(i);
			String column = field.getColumn();
			String name = field.getName();

			// Columns user_name and age give user_name=#{userName},age=#{age}, and an empty list
			// gives an empty string.
			if (i == (length - 1)) {
				sb.append(column + "=#{" + name + "}");
			} else {
				sb.append(column + "=#{" + name + "},");
			}
		}
		this.update = sb.toString();
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("interfaceName", interfaceName);
		map.put("packName", packName);
		// For example, t_user becomes T_USER.
		map.put("tableName", tableName.toUpperCase());
		map.put("beanTypeStr", beanTypeStr);
		map.put("insert", insert);
		map.put("update", update);
		map.put("beanQualifiedPackName", beanQualifiedPackName);
		return map;
	}
}
