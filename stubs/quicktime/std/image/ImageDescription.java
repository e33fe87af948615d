//Stand-in for QuickTime for Java: describes the frames that a decompression sequence decodes
package quicktime.std.image;

import quicktime.qd.QDRect;
import quicktime.util.QTHandle;

public class ImageDescription
{
	int gCType;
	int gWidth;
	int gHeight;
	int gDepth;
	int gSpatialQuality;
	int gTemporalQuality;
	int gClutID;
	int gFrameCount;
	float gHRes;
	float gVRes;
	int gRevisionLevel;
	int gVendor;
	int gVersion;
	int gExtensionType;
	QTHandle gExtension;

	public ImageDescription(int codecType)
		{ gCType = codecType; }

	public void setCType(int codecType)
		{ gCType = codecType; }

	public void setWidth(int width)
		{ gWidth = width; }

	public void setHeight(int height)
		{ gHeight = height; }

	public void setDepth(int depth)
		{ gDepth = depth; }

	public void setSpatialQuality(int quality)
		{ gSpatialQuality = quality; }

	public void setTemporalQuality(int quality)
		{ gTemporalQuality = quality; }

	public void setClutID(int clutID)
		{ gClutID = clutID; }

	public void setFrameCount(int frameCount)
		{ gFrameCount = frameCount; }

	public void setHRes(float hRes)
		{ gHRes = hRes; }

	public void setVRes(float vRes)
		{ gVRes = vRes; }

	public void setRevisionLevel(int revisionLevel)
		{ gRevisionLevel = revisionLevel; }

	public void setVendor(int vendor)
		{ gVendor = vendor; }

	public void setVersion(int version)
		{ gVersion = version; }

	/**
	 * Only the last extension is kept here, whereas QuickTime adds each extension to the
	 * description.
	 */
	public void addExtension(int extensionType, QTHandle extension)
	{
		gExtensionType = extensionType;
		gExtension = extension;
	}

	public QDRect getBounds()
		{ return new QDRect(gWidth, gHeight); }
}
