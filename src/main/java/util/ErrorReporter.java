package util;

// The dialog's name for Reporter.report.
public class ErrorReporter {
	public static void report(Exception e) {
		Reporter.report(e);
	}
}
