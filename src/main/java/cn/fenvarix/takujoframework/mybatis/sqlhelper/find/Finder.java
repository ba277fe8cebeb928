package cn.fenvarix.takujoframework.mybatis.sqlhelper.find;

import java.util.Map;

public abstract class Finder {
    public String joinWhere(Map<String, Object> param) {
        // The "findRule" key must hold a FindRule; commit is called on it unchecked.
        FindRule<?> rule = (FindRule<?>) param.get("findRule");
        return rule.commit();
    }
}
