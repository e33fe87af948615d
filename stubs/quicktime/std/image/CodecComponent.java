//Stand-in for QuickTime for Java: a choice of decompressor
package quicktime.std.image;

public class CodecComponent
{
	public static final CodecComponent bestSpeedCodec = new CodecComponent();
}
