//Stand-in for QuickTime for Java: the error that its calls throw
package quicktime;

public class QTException extends Exception
{
	public QTException(String message)
	{
		super(message);
	}
}
