/*
 * Unchecked exception for a failed database connection; a null message is stored as the text null.
 */
package cn.fenvarix.takujoframework.common.util.code_generator;

/**
 * 连接数据库失败
 *
 */
public class ConnectDatabaseFailException extends RuntimeException {

	public ConnectDatabaseFailException(String mess) {
		super("" + mess);
	}

	public ConnectDatabaseFailException(Throwable cause) {
		super(cause);
	}

}
