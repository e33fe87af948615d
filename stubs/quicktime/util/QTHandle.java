//Stand-in for QuickTime for Java: a block of data handed to QuickTime
package quicktime.util;

public class QTHandle
{
	byte[] gData;

	public QTHandle(byte[] data)
		{ gData = data; }
}
