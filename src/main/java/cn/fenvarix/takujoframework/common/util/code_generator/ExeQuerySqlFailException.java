/*
 * Unchecked exception for a failed SQL query; a null message is stored as the text null.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

/**
 * 查询sql失败
 *
 */
public class ExeQuerySqlFailException extends RuntimeException {

	public ExeQuerySqlFailException(String mess) {
		super("" + mess);
	}

	public ExeQuerySqlFailException(Throwable cause) {
		super(cause);
	}

}
