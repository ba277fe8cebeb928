package cn.fenvarix.takujoframework.mybatis.sqlhelper.find;

/**
 * 查询Form标记接口
 */
public interface FindForm {
}
