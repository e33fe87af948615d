/*
 * Runs CamViewerApplet end to end against servers on free loopback ports: CameraServer on a daemon
 * thread for real streams, or Serve for one fixed reply. InitApplet and StartApplet give the
 * applet an AppletStub whose code base names that port and show it in a small window. Each test
 * then polls applet fields such as gPixelData, gErrorString and gDrawingVideoFlag with WaitFor,
 * which fails with the applet's last error on timeout. Tests that open several applets call Close
 * between them, and @After closes the last one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.After;
import org.junit.Test;

//Runs the applet as its host does, in a window with the page's parameters and the camera
//server's code base, against the camera server stand-in
public class CamViewerAppletTest
{
	Frame gFrame;
	CamViewerApplet gApplet;
	/**
	 * Counts the connections that Serve accepts. It is reset on each Serve call and is volatile so
	 * that the test thread sees the accept thread's updates.
	 */
	volatile int gConnections;

	@Test
	public void mjpegFramesDecodeThroughQuickTime() throws Exception
	{
		// JpegFolder makes 0.jpg red and 1.jpg blue, and the server loops over them, so the centre
		// pixel must go from red to blue: later frames are decoded, not just the first.
		StartApplet("http", StartServer("PORT " + JpegFolder(Color.RED, Color.BLUE)), "CameraNum", "0");
		WaitFor(() -> gApplet.gPixelData != null && Near(Centre(), Color.RED), 5000);
		WaitFor(() -> Near(Centre(), Color.BLUE), 5000);
	}

	@Test
	public void mjpegFramesDrawThroughToolkitWithoutQuickTime() throws Exception
	{
		InitApplet("http", StartServer("PORT " + JpegFolder(Color.GREEN)), "CameraNum", "0");
		// The flag is cleared between init() and start(), so start() takes the path without
		// QuickTime, and the check reads the screen with Robot instead of the pixel array.
		gApplet.gQTFlag = false;
		gApplet.start();
		Robot robot = new Robot();
		Point p = gApplet.getLocationOnScreen();
		// (32, 24) is the centre of a 64x48 frame drawn from the applet's top-left corner.
		WaitFor(() -> gApplet.gDrawingVideoFlag && Near(robot.getPixelColor(p.x + 32, p.y + 24).getRGB(), Color.GREEN), 5000);
	}

	@Test
	public void mpeg4FramesDecode() throws Exception
	{
		// Codec mpeg4 overrides the stub's default of jpeg; the file is expected to show red at
		// its centre, then blue.
		StartApplet("http", StartServer("PORT src/test/resources/redblue.m4v"), "CameraNum", "0", "Codec", "mpeg4");
		WaitFor(() -> gApplet.gPixelData != null && Near(Centre(), Color.RED), 5000);
		WaitFor(() -> Near(Centre(), Color.BLUE), 5000);
	}

	@Test
	public void audioPlaysTheCameraToneUntilDestroyed() throws Exception
	{
		//One second of a 1000 Hz tone, 8 kHz mono 16-bit
		byte[] pcm = new byte[16000];
		// With 8000 samples a second and a period of 8 samples, the tone is 1000 Hz. The 0.3 phase
		// keeps every sample off zero, because angle multiples of π/4 plus 0.3 never hit a zero of
		// sin. Low byte first matches the little-endian AudioFormat below.
		for(int i = 0; i < 8000; i++)
		{
			short sample = (short)(8000 * Math.sin(2 * Math.PI * i / 8 + 0.3));
			pcm[2 * i] = (byte)sample;
			pcm[2 * i + 1] = (byte)(sample >> 8);
		}
		File wav = File.createTempFile("tone", ".wav");
		// The length is counted in frames, so 8000 frames of 2 bytes each use all 16000 bytes.
		AudioInputStream tone = new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false), 8000);
		AudioSystem.write(tone, AudioFileFormat.Type.WAVE, wav);
		// Deleted first, so that its length reflects only this run.
		File played = new File("target/played.raw");
		played.delete();
		StartApplet("http", StartServer("--audio " + wav + " PORT " + JpegFolder(Color.RED)), "CameraNum", "0", "Audioavailable", "yes");
		// 8000 bytes are 4000 samples of 16 bits, half a second at 8 kHz.
		WaitFor(() -> played.length() >= 8000, 10000);

		//Half a second of 16-bit little-endian PCM that changes sign 2000 times a second
		byte[] data = Files.readAllBytes(played.toPath());
		int crossings = 0;
		// Starting at 3 compares the high, sign-carrying byte of sample 1 with that of sample 0.
		// Stepping by 2 visits each later high byte, 3999 comparisons in all.
		for(int i = 3; i < 8000; i += 2)
		{
			if((data[i] < 0) != (data[i - 2] < 0))
				crossings++;
		}
		// The 20 of slack allows for the µ-law round trip and for where playback began.
		assertEquals(1000, crossings, 20);

		//Closing: the video and audio connections, the QuickTime session, the thread and the audio line
		Socket video = gApplet.gSocketV;
		Socket audio = gApplet.gSocketA;
		Thread runner = gApplet.gRunner;
		gApplet.destroy();
		assertTrue(video.isClosed() && audio.isClosed());
		assertFalse(gApplet.gQTFlag);
		WaitFor(() -> !runner.isAlive(), 1000);
		// Every mixer in this JVM must have no source line left open.
		for(Mixer.Info mixer : AudioSystem.getMixerInfo())
			assertEquals(0, AudioSystem.getMixer(mixer).getSourceLines().length);
	}

	@Test
	public void passwordIsAskedForAndAWrongOneRefused() throws Exception
	{
		//Authrequired: asked before the first request
		int port = StartServer("--user admin:secret PORT " + JpegFolder(Color.RED));
		StartApplet("http", port, "CameraNum", "0", "Authrequired", "yes");
		AnswerDialog("admin", "secret");
		WaitFor(() -> gApplet.gDrawingVideoFlag, 5000);
		Close();

		//A 401 asks; a second 401 ends it
		StartApplet("http", port, "CameraNum", "0");
		AnswerDialog("admin", "wrong");
		WaitFor(() -> "Incorrect username or password".equals(gApplet.gErrorString), 5000);
	}

	@Test
	public void videoFlowsOverTlsToTheCheckedHostOnly() throws Exception
	{
		//A key for 127.0.0.1 alone, also trusted by the applet
		File keyStore = new File("target/camera.p12");
		keyStore.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "camera",
			"-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
			"-keystore", keyStore.getPath(), "-storepass", "camerapass").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The same PKCS12 file serves as the server's key store and the applet's trust store.
		// These are JVM-wide system properties, so both sides, running in this JVM, see them.
		for(String store : new String[] {"keyStore", "trustStore"})
		{
			System.setProperty("javax.net.ssl." + store, keyStore.getPath());
			System.setProperty("javax.net.ssl." + store + "Password", "camerapass");
		}
		int port = StartServer("--https --user admin:secret PORT " + JpegFolder(Color.RED));
		// The same Base64 of name:password that CameraServer builds from --user, so no dialog is
		// needed.
		String auth = Base64.getEncoder().encodeToString("admin:secret".getBytes());
		StartApplet("https", port, "CameraNum", "0", "Auth", auth);
		WaitFor(() -> gApplet.gSSLSocketV != null && gApplet.gPixelData != null && Near(Centre(), Color.RED), 10000);
		Close();

		//The same server under a name that its certificate lacks
		InitApplet("https", port, "CameraNum", "0", "Auth", auth);
		// Replaced after init() and before start(), so the applet connects by a name the
		// certificate lacks and its error must mention it.
		gApplet.gMainURL = new URL("https://localhost:" + port + "/");
		gApplet.start();
		WaitFor(() -> gApplet.gErrorString != null && gApplet.gErrorString.contains("localhost"), 10000);
	}

	@Test
	public void errorsAreShownAndFailuresOnceConnectedLeadToANewConnection() throws Exception
	{
		//Never connected: the error, and the applet gives up
		int port = StartServer("PORT " + JpegFolder(Color.RED, null));
		StartApplet("http", port, "CameraNum", "9");
		WaitFor(() -> "File not found".equals(gApplet.gErrorString) && gApplet.gRunner == null, 5000);
		Close();
		// Binding port 0 and closing it gives a port on which nothing listens, so the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		StartApplet("http", closed.getLocalPort(), "CameraNum", "0");
		WaitFor(() -> gApplet.gErrorString != null && gApplet.gErrorString.startsWith("Connection refused"), 5000);
		Close();

		//A stream with another signature
		StartApplet("http", Serve("HTTP/1.0 200 OK\r\n\r\n*\u0012\u0034".getBytes()), "CameraNum", "0");
		WaitFor(() -> "Unknown video stream type".equals(gApplet.gErrorString), 5000);
		Close();

		//A frame that can't be decoded after a good one: shown, then a new connection 10 s later
		StartApplet("http", port, "CameraNum", "0", "FPS", "1");
		WaitFor(() -> gApplet.gErrorString != null && gApplet.gErrorString.startsWith("Unable to decode"), 5000);
		Socket failed = gApplet.gSocketV;
		WaitFor(() -> gApplet.gErrorString == null, 12000);
		WaitFor(() -> gApplet.gDrawingVideoFlag, 2000);
		assertTrue(failed.isClosed());
		Close();

		//A connection lost after a good frame: shown, then a new connection 10 s later
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(stream);
		data.writeBytes("HTTP/1.0 200 OK\r\n\r\n*");
		// Same bytes as SendVideo's header: writeShort(24) gives 0x00 0x18, matching writeByte(0)
		// for the JPEG stream type followed by writeByte(24). Then come width 64, height 48 and
		// one frame.
		data.writeShort(31409);
		data.writeShort(24);
		data.writeShort(64);
		data.writeShort(48);
		byte[] frame = Files.readAllBytes(new File(JpegFolder(Color.RED), "0.jpg").toPath());
		data.writeInt(frame.length);
		data.write(frame);
		StartApplet("http", Serve(stream.toByteArray()), "CameraNum", "0");
		WaitFor(() -> "Connection lost".equals(gApplet.gErrorString), 5000);
		// A second connection to Serve shows that the applet reconnected.
		WaitFor(() -> gConnections == 2, 12000);
	}

	@After
	public void Close()
	{
		gApplet.destroy();
		gFrame.dispose();
	}

	//The applet in a window, after init() and start()
	void StartApplet(String protocol, int port, String... params) throws Exception
	{
		InitApplet(protocol, port, params);
		gApplet.start();
	}

	void InitApplet(String protocol, int port, String... params) throws Exception
	{
		// Serves as both code base and document base; the protocol chooses plain HTTP or TLS.
		URL codeBase = new URL(protocol + "://127.0.0.1:" + port + "/");
		gApplet = new CamViewerApplet();
		gApplet.setStub(new AppletStub()
		{
			public boolean isActive()
				{ return true; }

			public URL getDocumentBase()
				{ return codeBase; }

			public URL getCodeBase()
				{ return codeBase; }

			public String getParameter(String name)
			{
				for(int i = 0; i < params.length; i += 2)
				{
					if(params[i].equals(name))
						return params[i + 1];
				}
				// Parameters come in name, value pairs. Missing names give null, except for the
				// Codec default of jpeg and the FPS default of 10.
				return name.equals("Codec") ? "jpeg" : name.equals("FPS") ? "10" : null;
			}

			// Any applet call to getAppletContext() gets null here.
			public AppletContext getAppletContext()
				{ return null; }

			public void appletResize(int width, int height)
				{ }
		});
		gFrame = new Frame("Camera");
		gFrame.add(gApplet);
		// The 128x96 window is larger than the 64x48 frames.
		gFrame.setBounds(0, 0, 128, 96);
		gFrame.setVisible(true);
		gApplet.init();
	}

	//The camera stand-in on a free port, PORT in its arguments
	int StartServer(String args) throws Exception
	{
		// Binding port 0 and closing it again picks a free port for CameraServer, whose argument
		// PORT is replaced by it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Thread server = new Thread(() ->
		{
			try
				{ CameraServer.main(args.replace("PORT", "" + port).split(" ")); }
			catch(Exception e)
				{ e.printStackTrace(); }
		});
		server.setDaemon(true);
		server.start();
		// Polls until a connection succeeds, so the applet never starts before the server listens.
		// Each probe closes without a request, and CameraServer drops it.
		WaitFor(() ->
		{
			try(Socket s = new Socket("127.0.0.1", port))
				{ return true; }
			catch(IOException e)
				{ return false; }
		}, 5000);
		return port;
	}

	//A server that answers each connection with the bytes, then ends its stream
	int Serve(byte[] response) throws IOException
	{
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		gConnections = 0;
		Thread thread = new Thread(() ->
		{
			try
			{
				while(true)
				{
					Socket s = server.accept();
					// Only this accept thread writes the counter, one connection at a time.
					gConnections++;
					s.getOutputStream().write(response);
					// Ends the client's stream while the socket stays open, so the applet reads
					// end of stream after the bytes.
					s.shutdownOutput();
				}
			}
			catch(IOException e)
				{ }
		});
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	//A folder of 64x48 JPEG frames of the colours; null stands for a frame that is no JPEG
	static String JpegFolder(Color... colors) throws Exception
	{
		File folder = Files.createTempDirectory("camera").toFile();
		for(int i = 0; i < colors.length; i++)
		{
			// CameraServer sorts names as strings, so order holds only up to ten frames: 10.jpg
			// sorts before 2.jpg.
			File frame = new File(folder, i + ".jpg");
			if(colors[i] == null)
			{
				Files.write(frame.toPath(), "no JPEG".getBytes());
				continue;
			}
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(colors[i]);
			g.fillRect(0, 0, 64, 48);
			// JPEG is lossy, so Near allows slack.
			ImageIO.write(image, "jpg", frame);
		}
		return folder.getPath();
	}

	//Fills in the applet's password dialog and presses OK
	void AnswerDialog(String username, String password) throws Exception
	{
		List<Component> parts = new ArrayList<Component>();
		WaitFor(() ->
		{
			for(Window w : Window.getWindows())
			{
				if(w instanceof Dialog && w.isShowing())
					AddComponents(w, parts);
			}
			return !parts.isEmpty();
		}, 5000);
		// Runs on the event thread, since it changes AWT components.
		EventQueue.invokeAndWait(() ->
		{
			// The first TextField is taken as the user name and the second as the password, in
			// component-tree order.
			TextField[] fields = parts.stream().filter(c -> c instanceof TextField).toArray(TextField[]::new);
			fields[0].setText(username);
			fields[1].setText(password);
			for(Component c : parts)
			{
				if(c instanceof Button && ((Button)c).getLabel().equals("OK"))
					c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "OK"));
			}
		});
	}

	static void AddComponents(Container container, List<Component> parts)
	{
		// Depth-first, each container before its children.
		for(Component c : container.getComponents())
		{
			parts.add(c);
			if(c instanceof Container)
				AddComponents((Container)c, parts);
		}
	}

	//The decoded colour at the centre of the frame
	int Centre()
	{
		// Row-major index. For 64x48: 48 / 2 * 64 + 64 / 2 = 24 * 64 + 32 = 1568.
		return gApplet.gPixelData[gApplet.gVideoHeight / 2 * gApplet.gVideoWidth + gApplet.gVideoWidth / 2];
	}

	static boolean Near(int rgb, Color color)
	{
		// Each 0xRRGGBB channel must lie within 39 of the expected colour.
		return Math.abs((rgb >> 16 & 255) - color.getRed()) < 40 && Math.abs((rgb >> 8 & 255) - color.getGreen()) < 40
			&& Math.abs((rgb & 255) - color.getBlue()) < 40;
	}

	void WaitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// Checks every 50 ms. An exception from the condition propagates at once, and the
		// assertion fails only once the deadline passes.
		while(!condition.call())
		{
			assertTrue("Timed out, error: " + (gApplet == null ? null : gApplet.gErrorString), System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
