/*
 * Returns the SQL of the Rule that toMap stored under "myRule".
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.base;

import java.util.Map;

public abstract class SqlHelper {

	public String commit(Map<String,Object> param){
		Rule rule = (Rule) param.get("myRule");
		return rule.commit();
	}
}
