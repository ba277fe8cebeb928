/*
 * Contract for a rule producing its SQL text and parameter map.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.base;

import java.util.Map;

public interface Rule {

	public String generate();
	public String commit();
	public Map<String, Object> toMap();
}
