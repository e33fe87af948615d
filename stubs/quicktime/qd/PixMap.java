//Stand-in for QuickTime for Java: the pixels of a graphics world, 32 bits a pixel,
//each int 0xRRGGBB, getRowBytes() bytes a row
package quicktime.qd;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class PixMap
{
	BufferedImage gImage;
	int[] gPixels;

	PixMap(int width, int height)
	{
		gImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		gPixels = ((DataBufferInt)gImage.getRaster().getDataBuffer()).getData();
	}

	//The image that decoders draw into
	public BufferedImage getImage()
		{ return gImage; }

	//The pixel data lies in the pix map itself
	public PixMap getPixelData()
		{ return this; }

	public int getRowBytes()
		{ return gImage.getWidth() * 4; }

	public void copyToArray(int offset, int[] dest, int destOffset, int length)
		{ System.arraycopy(gPixels, offset, dest, destOffset, length); }
}
