/*
 * Writes one debug message as a line to standard error.
 */
package garlatia.handwriting.tool;

/**
 * 调试信息，输出到标准错误
 */
public class MyLog {

	public static void logPrint(String message) {
		System.err.println(message);
	}
}
