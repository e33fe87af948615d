//Stand-in for QuickTime for Java: its session. This replacement is always present,
//so opening the session succeeds
package quicktime;

public class QTSession
{
	public static void open() throws QTException
		{ }

	public static void close()
		{ }
}
