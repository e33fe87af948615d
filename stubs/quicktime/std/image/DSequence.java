//Stand-in for QuickTime for Java: a decompression sequence. It decodes each frame
//('jpeg' through javax.imageio, 'mp4v' through org.jcodec's MPEG-4 part 2 decoder)
//and draws it, scaled, into the pixels of its graphics world
package quicktime.std.image;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import quicktime.QTException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.util.RawEncodedImage;

public class DSequence
{
	static final int kJPEGCodecType = 1785750887;
	static final int kMPEG4CodecType = 1836070006;

	BufferedImage gDestination;
	MPEG4Decoder gMPEG4Decoder = null;
	int gPlaneSize;

	public DSequence(ImageDescription desc, QDGraphics port, QDRect srcRect, Object matrix, Object mask,
		int flags, int accuracy, CodecComponent codec) throws QTException
	{
		gDestination = port.getPixMap().getImage();
		if(desc.gCType == kMPEG4CodecType)
		{
			//Size of the decoded planes, whole macroblocks of 16x16 pixels
			gPlaneSize = ((desc.gWidth + 15) & ~15) * ((desc.gHeight + 15) & ~15);
			gMPEG4Decoder = new MPEG4Decoder();
		}
		else if(desc.gCType != kJPEGCodecType)
			throw new QTException("Unsupported codec type " + desc.gCType);
	}

	public void decompressFrameS(RawEncodedImage data, int flags) throws QTException
	{
		BufferedImage frame;
		try
		{
			if(gMPEG4Decoder != null)
				frame = DecodeMPEG4(ByteBuffer.wrap(data.getBytes()));
			else
				frame = ImageIO.read(new MemoryCacheImageInputStream(new ByteArrayInputStream(data.getBytes())));
		}
		catch(Exception e)
		{
			throw new QTException("Unable to decode frame: " + e);
		}
		if(frame == null)
			throw new QTException("Unable to decode frame");

		//Draw the frame into the graphics world
		Graphics g = gDestination.getGraphics();
		g.drawImage(frame, 0, 0, gDestination.getWidth(), gDestination.getHeight(), null);
		g.dispose();
	}

	private BufferedImage DecodeMPEG4(ByteBuffer data)
	{
		//New planes each frame: the decoder keeps the last ones as its reference
		Picture yuv = gMPEG4Decoder.decodeFrame(data, new byte[3][gPlaneSize]);
		if(yuv == null)
			return null;

		//Convert YUV 4:2:0 to RGB, whose bytes hold each value less 128
		Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
		byte[] rgbData = rgb.getPlaneData(0);
		BufferedImage frame = new BufferedImage(yuv.getCroppedWidth(), yuv.getCroppedHeight(), BufferedImage.TYPE_INT_RGB);
		for(int y = 0; y < frame.getHeight(); y++)
		{
			for(int x = 0; x < frame.getWidth(); x++)
			{
				int i = (y * rgb.getWidth() + x) * 3;
				frame.setRGB(x, y, ((rgbData[i] + 128) << 16) | ((rgbData[i + 1] + 128) << 8) | (rgbData[i + 2] + 128));
			}
		}
		return frame;
	}
}
