package cn.fenvarix.takujoframework.mybatis.sqlhelper.find;

import java.util.Map;

public abstract class Finder {
    public String joinWhere(Map<String, Object> param) {
        // The "myRule" key, which FindRule.toMap fills, must hold a FindRule; commit is called on it unchecked.
        FindRule<?> rule = (FindRule<?>) param.get("myRule");
        return rule.commit();
    }
}
