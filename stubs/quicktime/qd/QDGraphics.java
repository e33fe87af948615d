//Stand-in for QuickTime for Java: an off-screen graphics world that holds the pixels
//that a decompression sequence draws into
package quicktime.qd;

public class QDGraphics
{
	PixMap gPixMap;

	public QDGraphics(int pixelFormat, QDRect bounds)
	{
		gPixMap = new PixMap(bounds.getWidth(), bounds.getHeight());
	}

	public PixMap getPixMap()
		{ return gPixMap; }
}
