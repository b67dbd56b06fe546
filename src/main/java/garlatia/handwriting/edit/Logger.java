/*
 * A single shared logger that prints an exception's toString to standard error, without a stack
 * trace.
 */
package garlatia.handwriting.edit;

/**
 * 错误日志，输出到标准错误
 */
public class Logger {

	public static final Logger logger = new Logger();

	private Logger() {
	}

	public void log(Exception e) {
		System.err.println(e);
	}
}
