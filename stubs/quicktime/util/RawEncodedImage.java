//Stand-in for QuickTime for Java: an encoded frame, at the start of its data
package quicktime.util;

public class RawEncodedImage
{
	byte[] gData;

	public RawEncodedImage(byte[] data)
		{ gData = data; }

	//The encoded bytes; the frame may end before them
	public byte[] getBytes()
		{ return gData; }

	public void disposeQTObject()
		{ gData = null; }
}
