/*
 * Memberless marker bounding the forms whose getters the rules read.
 */
package cn.fenvarix.takujoframework.mybatis.sqlhelper.base;

public interface Form {

}
