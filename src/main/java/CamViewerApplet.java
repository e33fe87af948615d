import com.sun.net.ssl.internal.ssl.Provider;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import net.iharder.Base64;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.image.CodecComponent;
import quicktime.std.image.DSequence;
import quicktime.std.image.ImageDescription;
import quicktime.util.EndianOrder;
import quicktime.util.QTHandle;
import quicktime.util.RawEncodedImage;

public class CamViewerApplet extends Applet implements Runnable
{
	Image gImage = null;
	int[] gPixelData;
	QDGraphics gGrafWorld;
	DSequence gSeq = null;
	URL gMainURL = null;
	int gPort;
	Thread gRunner = null;
	String gErrorString = null;
	Toolkit gToolkit = Toolkit.getDefaultToolkit();
	Socket gSocketV = null;
	SSLSocket gSSLSocketV = null;
	Socket gSocketA = null;
	SSLSocket gSSLSocketA = null;
	String gUsername = null;
	String gPassword = null;
	String gCameraName = null;
	String gRequestStringV = null;
	String gRequestStringA = null;
	String gAuthParamString = null;
	String gAuthRequiredString = null;
	short gVideoWidth = 0;
	short gVideoHeight = 0;
	byte gVideoDepth = 0;
	boolean gDrawingVideoFlag = false;
	boolean gAudioFlag = false;
	boolean gQTFlag = false;

	public void init()
	{
		//Get url/port of main page, required to open connections
		gMainURL = getCodeBase();
		gPort = gMainURL.getPort();
		if(gPort == -1)
			gPort = gMainURL.getDefaultPort();
		if(gPort == -1)
			gPort = 80;
	    
		//Get parameters used to form HTTP request
		gCameraName = getParameter("CameraName");
		gAuthParamString = getParameter("Auth");
		gAuthRequiredString = getParameter("Authrequired");
		if(getParameter("Audioavailable") != null)
			gAudioFlag = true;
		
		gRequestStringV = "GET /++video?cameraNum=" + getParameter("CameraNum") + "&codec=" + getParameter("Codec") 
			 + "&req_fps=" + getParameter("FPS") + " HTTP/1.0\r\n"
		 	 + "User-Agent: CamViewerApplet\r\n";
		
		if(gAudioFlag)
			gRequestStringA = "GET /++audio?cameraNum=" + getParameter("CameraNum") + " HTTP/1.0\r\n"
			 + "User-Agent: CamViewerApplet\r\n";
	    
		//Initialize QuickTime for Java (if available)
		try
		{
			QTSession.open();
			gQTFlag = true;
		}
		catch(QTException qte)
		{
			//QuickTime not available
		}
	}

	private void GetUsernameAndPassword()
	{
		//Create prompt string
		String promptString = "  Authentication required";
		if(gCameraName != null)
			promptString += " for \"" + gCameraName + "\"";
		promptString += ":";
		
		//Create dialog
		final Dialog jd = new Dialog(findParentFrame(), "Authentication", true);
		jd.setResizable(false);
		jd.setLayout(new BorderLayout(10, 10));
		Panel promptPanel = new Panel();
		Panel dataPanel = new Panel();
		Panel buttonPanel = new Panel();
		promptPanel.setLayout(new GridLayout(2, 1));
		dataPanel.setLayout(new GridLayout(2, 2, 4, 4));
		promptPanel.add(new Label(""));
		promptPanel.add(new Label(promptString));
		
		//Add prompt text fields
		final TextField usernameTextField = new TextField(20);
		final TextField passwordTextField = new TextField(20);
		passwordTextField.setEchoChar('*');
		dataPanel.add(new Label("  Username:"));
		dataPanel.add(usernameTextField);
		dataPanel.add(new Label("  Password:"));
		dataPanel.add(passwordTextField);
		
		//Add Ok & Cancel buttons
		Button cancelButton = new Button("Cancel");
		Button okButton = new Button("OK");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
				{ jd.dispose(); }
		});
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				gUsername = usernameTextField.getText();
				gPassword = passwordTextField.getText();
				jd.dispose();
			}
		});
		
		//If user closes the window
		jd.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
				{ jd.dispose(); }
		});
		
		//Show dialog
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);
		jd.add(promptPanel, BorderLayout.NORTH);
		jd.add(dataPanel, BorderLayout.CENTER);
		jd.add(buttonPanel, BorderLayout.SOUTH);
		jd.add(new Label(""), BorderLayout.WEST);
		jd.add(new Label(""), BorderLayout.EAST);
	    	jd.pack();
	    	jd.show();
	    	usernameTextField.requestFocus();
	}
	
	//Used to find parent frame for username/password dialog
	private Frame findParentFrame()
	{
		Container c = this;
		while(c != null)
		{
			if(c instanceof Frame)
				return (Frame) c;
			c = c.getParent();
		}
		return null;
	}

	public void destroy()
	{
		//Stop the thread that reads the camera: it gives up once gRunner is cleared
		Thread runner = gRunner;
		gRunner = null;
		if(runner != null)
			runner.interrupt();
		try
		{
			//Close connection to server
			if(gSocketV != null)
				gSocketV.close();
			gSocketV = null;
			if(gSSLSocketV != null)
				gSSLSocketV.close();
			gSSLSocketV = null;
			if(gSocketA != null)
				gSocketA.close();
			gSocketA = null;
			if(gSSLSocketA != null)
				gSSLSocketA.close();
			gSSLSocketA = null;
			
			//Close QuickTime
			if(gQTFlag)
				QTSession.close();
			gQTFlag = false;
		}
		catch(Exception e)
			{ }
	}

	public void start()
	{
		if(gRunner == null)
		{
			gRunner = new Thread(this);
			gRunner.start();
		}
	}

	public void run()
	{
		DataInputStream inStreamV = null;
		DataOutputStream outStreamV = null;
		DataOutputStream outStreamA = null;
		boolean connectedFlag = false;
		boolean authRequiredFlag = false;
		boolean authRequestedFlag = false;
		MediaTracker mTracker = new MediaTracker(this);
		byte[] videoData = null;
		byte[] audioData = null;
		SourceDataLine audioLine = null;
		AudioInputStream ais = null;
		int frameSize = 0;
		int framePos = 0;
		
		while(true)
		{
			try
			{
				//Pause before retrying after a lost connection
				if(connectedFlag)
				{
					//Reset flags
					gDrawingVideoFlag = false;
					authRequiredFlag = false;
					authRequestedFlag = false;
					frameSize = 0;
					framePos = 0;
					
					//Close the lost connections
					if(gSocketV != null)
						gSocketV.close();
					if(gSSLSocketV != null)
						gSSLSocketV.close();
					if(gSocketA != null)
						gSocketA.close();
					if(gSSLSocketA != null)
						gSSLSocketA.close();
					
					//Sleep for 10 seconds
					Thread.sleep(10000);
					
					//Reset error string
					gErrorString = null;
					
					//Update graphics
					paint(getGraphics());
				}
				
				//Send request for video stream to camera
				while(true)
				{
					//Build this attempt's request from the base request
					String requestV = gRequestStringV;
					
					//Determine username/password
					if(gAuthParamString != null)
						requestV += "Authorization: Basic " + gAuthParamString + "\r\n";
					else if(gAuthRequiredString != null || authRequiredFlag)
					{
						//Get username/password
						GetUsernameAndPassword();
						authRequestedFlag = true;
						
						//Form auth parameter
						String upString = gUsername + ":" + gPassword;
						gAuthParamString = Base64.encodeBytes(upString.getBytes());
						
						//Add to request
						requestV += "Authorization: Basic " + gAuthParamString + "\r\n";
					}
					requestV += "\r\n";
					
					//Open a connection to camera
					
					//Use SSLSocket
					if(gMainURL.getProtocol().equals("https"))
					{
						//Create SSL context that uses the default trust store
						SSLContext sc=SSLContext.getInstance("SSL");
						sc.init(null, null, new SecureRandom());
						
						//Make sure SSL provider was added
						Security.addProvider(new Provider());
						
						//Create socket factory
						SSLSocketFactory factory = sc.getSocketFactory();
						
						//Create SSL socket
						gSSLSocketV=(SSLSocket)factory.createSocket(gMainURL.getHost(), gPort);
						SSLParameters paramsV = gSSLSocketV.getSSLParameters();
						paramsV.setEndpointIdentificationAlgorithm("HTTPS");
						gSSLSocketV.setSSLParameters(paramsV);
						outStreamV = new DataOutputStream(gSSLSocketV.getOutputStream());
						inStreamV = new DataInputStream(new PumpedInputStream(gSSLSocketV));
					}

					//Use regular socket
					else
					{
						gSocketV = new Socket(gMainURL.getHost(), gPort);
						outStreamV = new DataOutputStream(gSocketV.getOutputStream());
						inStreamV = new DataInputStream(new PumpedInputStream(gSocketV));
					}
				
					//Send request to server
					outStreamV.writeBytes(requestV);
					
					//Skip "HTTP/1.x " before the status code
					inStreamV.skipBytes(9);
					
					//Get digits of return code
					byte byte1 = inStreamV.readByte();
					byte byte2 = inStreamV.readByte();
					byte byte3 = inStreamV.readByte();
					
					//Throw error on 404 code (file not found)
					if(byte1 == '4' && byte2 == '0' && byte3 == '4')
						throw new Exception("File not found");
					
					//On 401 code (authentication error), supply correct username/password
					else if(byte1 == '4' && byte2 == '0' && byte3 == '1')
					{
						//Throw error if they've already been asked for a password
						if(authRequestedFlag)
							throw new Exception("Incorrect username or password");
							
						//Close current connection, retry with username/password in header
						if(gSocketV != null)
							gSocketV.close();
						if(gSSLSocketV != null)
							gSSLSocketV.close();
						gSocketV = null;
						gSSLSocketV = null;
						gAuthParamString = null;
						authRequiredFlag = true;
					}
					
					//On success, exit loop
					else
						break;
				}

				//Parse header of hcam video stream
				int b;

				//Skip to start of stream header
				while(true)
				{
					b = inStreamV.readByte();
					if(b == '*')
						break;
				}

				//Get signature word (#31409)
				short s = inStreamV.readShort();
				if(s != 31409)
					throw new Exception("Unknown video stream type");

				//Get video stream type
				byte videoStreamType = inStreamV.readByte();

				//Get pixel depth
				gVideoDepth = inStreamV.readByte();

				//Get video width
				gVideoWidth = inStreamV.readShort();

				//Get video height
				gVideoHeight = inStreamV.readShort();

				//Drop the last connection's decompression sequence, so that a failed setup leaves none
				gSeq = null;
				
				//Set up decompression if we are reading an mpeg4 stream
				if(videoStreamType == 1)
				{
					//MPEG-4 requires QuickTime for Java
					if(!gQTFlag)
						throw new Exception("MPEG-4 video requires QuickTime for Java");

					//Throw an error if the complete stream header info is invalid
					if(gVideoDepth == 0)
						throw new Exception("No video depth supplied");
					else if(gVideoWidth == 0)
						throw new Exception("No video width supplied");
					else if(gVideoHeight == 0)
						throw new Exception("No video height supplied");

					//Set up mpeg4 decompression
					SetUpMPEG4Decompression();
					if(gSeq == null)
						throw new Exception("Unable to set up MPEG-4 decompression sequence");
				}

				//Any other stream type is treated as M-JPEG
				else
				{
					//Set up JPEG decompression, if QuickTime for Java is available
					if(gQTFlag)
						SetUpJPEGDecompression();
					if(gSeq == null)
						gQTFlag = false;
				}
				
				//Connect to audio stream if enabled
				if(gAudioFlag)
				{
					//Send request for audio stream to camera
					String requestA = gRequestStringA;
					if(gAuthParamString != null)
						requestA += "Authorization: Basic " + gAuthParamString + "\r\n";
					requestA += "\r\n";
					
					InputStream theInputStream;
					
					//Use SSLSocket
					if(gMainURL.getProtocol().equals("https"))
					{
						//Create SSL context that uses the default trust store
						SSLContext sc=SSLContext.getInstance("SSL");
						sc.init(null, null, new SecureRandom());
						
						//Make sure SSL provider was added
						Security.addProvider(new Provider());
						
						//Create socket factory
						SSLSocketFactory factory = sc.getSocketFactory();
						
						//Create SSL socket
						gSSLSocketA=(SSLSocket)factory.createSocket(gMainURL.getHost(), gPort);
						SSLParameters paramsA = gSSLSocketA.getSSLParameters();
						paramsA.setEndpointIdentificationAlgorithm("HTTPS");
						gSSLSocketA.setSSLParameters(paramsA);
						outStreamA = new DataOutputStream(gSSLSocketA.getOutputStream());
						theInputStream = new PumpedInputStream(gSSLSocketA);
					}

					//Use regular socket
					else
					{
						gSocketA = new Socket(gMainURL.getHost(), gPort);
						outStreamA = new DataOutputStream(gSocketA.getOutputStream());
						theInputStream = new PumpedInputStream(gSocketA);
					}
					
					//Send request to server
					outStreamA.writeBytes(requestA);
					
					//Create byte buffer
					audioData = new byte[8000];
					
					//Create input stream to read audio data
					AudioFormat aFormatC = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
					ais = new AudioInputStream(theInputStream, aFormatC, -1);
					ais = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, ais);
					ais.skip(100);
				
					//Set up audio stream for playback
					DataLine.Info info = new DataLine.Info(SourceDataLine.class, ais.getFormat());
					audioLine = (SourceDataLine) AudioSystem.getLine(info);
					audioLine.open(ais.getFormat());
					audioLine.start();
				}
				
				//Read frame data
				while(true)
				{
					//Get size of next frame
					if(frameSize == 0 && inStreamV.available() >= 4)
					{
						frameSize = inStreamV.readInt();
						if(frameSize < 0)
							throw new Exception("Invalid frame size");
						
						//Create buffer with 50k of extra room. Only
						//create if old buffer is too small; otherwise, reuse
						//old buffer
						if(videoData == null || videoData.length < frameSize)
							videoData = new byte[frameSize+1024*50];
					}
					
					//Read current frame
					if(frameSize > 0)
					{
						//Read frame data. Only read as much data as is available
						//So, dont read past end of current frame
						int bytesAvailable = inStreamV.available();
						if(bytesAvailable > 0)
						{
							int bytesToRead;
							if(bytesAvailable > (frameSize - framePos))
								bytesToRead = (frameSize - framePos);
							else
								bytesToRead = bytesAvailable;
                        				
							//Read bytes into buffer, and increase buffer position accordingly
							framePos += inStreamV.read(videoData, framePos, bytesToRead);
							
							//If we read an entire frame, process it into an Image
							if(framePos >= frameSize)
							{
								//Decompress image
								if(gQTFlag)
								{
									RawEncodedImage encodedImage = new RawEncodedImage(videoData);
									gSeq.decompressFrameS(encodedImage, 0);
									encodedImage.disposeQTObject();
									gGrafWorld.getPixMap().getPixelData().copyToArray(0, gPixelData, 0, gPixelData.length);
									gDrawingVideoFlag = true;
									Graphics g = getGraphics();
									g.drawImage(gImage, 0, 0, getSize().width, getSize().height, this);
									g.dispose();
								}
								
								//Use non-QuickTime for Java method to decode M-JPEG (not available for mpeg4)
								else
								{
									//Create Image from frame data
									gImage = gToolkit.createImage(videoData, 0, frameSize);
									if(gImage == null)
										throw new Exception("No image data received");
									mTracker.addImage(gImage, 0);
									mTracker.waitForID(0);
									gDrawingVideoFlag = true;
									
									//Draw image
									Graphics g = getGraphics();
									g.drawImage(gImage, 0, 0, getSize().width, getSize().height, this);
									g.dispose();
									mTracker.removeImage(gImage);
									
									//Free image resources
									gImage.flush();
								}
								
								//Reset frame info
								frameSize = 0;
								framePos = 0;
								connectedFlag = true;
							}
						}
					}
					
					//Read audio. Only read as much data as it is available
					if(ais != null)
					{
						int bytesAvailable = ais.available();
						if(bytesAvailable > 0)
						{
							if(bytesAvailable > audioData.length)
								bytesAvailable = audioData.length;
							bytesAvailable = ais.read(audioData, 0, bytesAvailable);
							if(bytesAvailable > 0)
								audioLine.write(audioData, 0, bytesAvailable);
						}
					}
					
					//Pause briefly between reads
					Thread.sleep(25);
				}
			}

			//Camera unavailable
			catch(Exception e)
			{
				gDrawingVideoFlag = false;
				gErrorString = "" + e.getMessage();
				paint(getGraphics());
				
				//Close the audio line; a retry opens a new one
				if(audioLine != null)
					audioLine.close();
				
				//Give up if never connected or destroyed; otherwise retry
				if(!connectedFlag || gRunner == null)
				{
					destroy();
					return;
				}
			}
		}
	}

	private void SetUpJPEGDecompression()
	{
		try
		{
			//Create image description struct for QuickTime decompression sequence
			//('jpeg' codec type)
			ImageDescription imageDesc = new ImageDescription(1785750887);
			imageDesc.setCType(1785750887);
			imageDesc.setWidth(gVideoWidth);
			imageDesc.setHeight(gVideoHeight);
			imageDesc.setDepth(gVideoDepth);
			imageDesc.setSpatialQuality(512);
			imageDesc.setTemporalQuality(512);
	        imageDesc.setClutID(-1);
	        imageDesc.setFrameCount(1);
	        imageDesc.setHRes(72.0F);
	        imageDesc.setVRes(72.0F);
	        imageDesc.setRevisionLevel(1);
	        imageDesc.setVendor(1634758764);
	        imageDesc.setVersion(2);
	        
	        //Used to specify the part of each decoded frame that we want to
	        //output. In this case, we want the whole thing
	        QDRect srcRect = imageDesc.getBounds();
	        
	        //Create new QuickTime decompression sequence
	        if(EndianOrder.isNativeLittleEndian())
	            gGrafWorld = new QDGraphics(1111970369, srcRect);
	        else
	            gGrafWorld = new QDGraphics(32, srcRect);
	        gSeq = new DSequence(imageDesc, gGrafWorld, srcRect, null, null, 0, 512, CodecComponent.bestSpeedCodec);
        	
			//Wrap decompressed pixel data in a BufferedImage
	        int rowBytes = gGrafWorld.getPixMap().getPixelData().getRowBytes();
	        int intsPerRow = rowBytes / 4;
	        int sizeInInts = intsPerRow * srcRect.getHeight();
	        gPixelData = new int[sizeInInts];
	        DataBuffer db = new DataBufferInt(gPixelData, sizeInInts);
	        ColorModel colorModel = new DirectColorModel(32, 0xFF0000, 0x00FF00, 0x0000FF);
	        int[] masks = new int[] {0xFF0000, 0x00FF00, 0x0000FF};
	        WritableRaster raster = Raster.createPackedRaster(db, srcRect.getWidth(), srcRect.getHeight(), intsPerRow, masks, null);
	        gImage = new BufferedImage(colorModel, raster, false, null);
		}
		catch(Exception e)
			{ }
	}
	
	private void SetUpMPEG4Decompression()
	{
		try
		{
        		byte[] esdsData = {0x00, 0x00, 0x00, 0x00, 0x03, 0x37, 0x00, 0x00, 0x1F, 0x04, 0x2F, 
        		0x20, 0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x05, 0x20, 
        		0x00, 0x00, 0x01, (byte)0xB0, (byte)0xF3, 0x00, 0x00, 0x01, (byte)0xB5, 0x0E, (byte)0xE0, 
        		0x40, (byte)0xC0, (byte)0xCF, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x20, 0x00, (byte)0x84, 
        		0x40, (byte)0xFA, 0x28, 0x60, 0x21, (byte)0xE0, (byte)0xA3, 0x1F, 0x06, 0x01, 0x02, 0x00, 0x00, 
        		0x00, 0x00};
 		
			//Create image description struct for QuickTime decompression sequence
			//('mp4v' codec type)
			ImageDescription imageDesc = new ImageDescription(1836070006);
			imageDesc.setCType(1836070006);
			imageDesc.setWidth(gVideoWidth);
			imageDesc.setHeight(gVideoHeight);
			imageDesc.setDepth(gVideoDepth);
			imageDesc.setSpatialQuality(512);
			imageDesc.setTemporalQuality(512);
	        imageDesc.setClutID(-1);
	        imageDesc.setFrameCount(1);
	        imageDesc.setHRes(72.0F);
	        imageDesc.setVRes(72.0F);
	        imageDesc.setRevisionLevel(1);
	        imageDesc.setVendor(1634758764);
	        imageDesc.setVersion(2);
			
			//Attach 'esds' extension
			QTHandle esdsHandle = new QTHandle(esdsData);
			imageDesc.addExtension(1702061171, esdsHandle);
	        
	        //Used to specify the part of each decoded frame that we want to
	        //output. In this case, we want the whole thing
	        QDRect srcRect = imageDesc.getBounds();

	        //Create new QuickTime decompression sequence
	        if(EndianOrder.isNativeLittleEndian())
	            gGrafWorld = new QDGraphics(1111970369, srcRect);
	        else
	            gGrafWorld = new QDGraphics(32, srcRect);
	        gSeq = new DSequence(imageDesc, gGrafWorld, srcRect, null, null, 0, 512, CodecComponent.bestSpeedCodec);
        	
			//Wrap decompressed pixel data in a BufferedImage
	        int rowBytes = gGrafWorld.getPixMap().getPixelData().getRowBytes();
	        int intsPerRow = rowBytes / 4;
	        int sizeInInts = intsPerRow * srcRect.getHeight();
	        gPixelData = new int[sizeInInts];
	        DataBuffer db = new DataBufferInt(gPixelData, sizeInInts);
	        ColorModel colorModel = new DirectColorModel(32, 0xFF0000, 0x00FF00, 0x0000FF);
	        int[] masks = new int[] {0xFF0000, 0x00FF00, 0x0000FF};
	        WritableRaster raster = Raster.createPackedRaster(db, srcRect.getWidth(), srcRect.getHeight(), intsPerRow, masks, null);
	        gImage = new BufferedImage(colorModel, raster, false, null);
		}
		catch(Exception e)
			{ }
	}

	public void paint(Graphics g)
	{
		if(g != null)
		{
			//If we are repainting because of an error or because the image hasn't
			// loaded yet, print the error message or "Loading image..." in a gray box
			if(!gDrawingVideoFlag)
			{
				//Clear background
				g.setColor(Color.lightGray);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.black);

				//Print either loading message or error message
				if(gErrorString != null)
					g.drawString(gErrorString, 10, 24);
				else
				{
					if(gImage == null)
						g.drawString("Loading image...", 10, 24);
				}
			}
		}
	}
}
