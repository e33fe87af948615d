//Stand-in for QuickTime for Java: the byte order of this machine
package quicktime.util;

import java.nio.ByteOrder;

public class EndianOrder
{
	public static boolean isNativeLittleEndian()
		{ return ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN; }
}
