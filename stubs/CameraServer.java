//Stand-in for the camera server that serves the applet's page and its cameras' streams.
//It serves, on the loopback address only: camera.jnlp, which starts the applet for camera 0
//in its host; the jars of the build's jar folder (where this class is loaded from); each
//camera's video at /++video; and the audio at /++audio. Usage:
//java -cp <jar folder>/* CameraServer [--https] [--user NAME:PASSWORD] [--audio FILE.wav] PORT SOURCE...
//Each SOURCE is a camera, numbered from 0: a folder of JPEG files (M-JPEG, frames in name
//order) or an MPEG-4 part 2 elementary stream (.m4v). Video and audio loop.
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLServerSocketFactory;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jcodec.codecs.mpeg4.MPEG4Decoder;
import org.jcodec.common.model.Size;

public class CameraServer
{
	boolean gHttps = false;
	String gAuthParam = null;
	byte[] gAudioData = null;
	int gPort;
	List<Camera> gCameras = new ArrayList<Camera>();
	File gJarFolder;

	//One camera's frames and the stream header fields
	static class Camera
	{
		List<byte[]> gFrames = new ArrayList<byte[]>();
		byte gStreamType;
		short gWidth;
		short gHeight;
	}

	public static void main(String[] args) throws Exception
	{
		new CameraServer(args).serve();
	}

	CameraServer(String[] args) throws Exception
	{
		int i = 0;
		for(; args[i].startsWith("--"); i++)
		{
			if(args[i].equals("--https"))
				gHttps = true;
			else if(args[i].equals("--user"))
				gAuthParam = Base64.getEncoder().encodeToString(args[++i].getBytes());
			else if(args[i].equals("--audio"))
			{
				//Turn the WAV (8 kHz mono 16-bit PCM) into µ-law
				AudioInputStream pcm = AudioSystem.getAudioInputStream(new File(args[++i]));
				gAudioData = AudioSystem.getAudioInputStream(AudioFormat.Encoding.ULAW, pcm).readAllBytes();
			}
		}
		gPort = Integer.parseInt(args[i++]);
		for(; i < args.length; i++)
			gCameras.add(ReadCamera(new File(args[i])));
		gJarFolder = new File(CameraServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
	}

	private static Camera ReadCamera(File source) throws Exception
	{
		Camera camera = new Camera();
		if(source.isDirectory())
		{
			//M-JPEG: one frame a file, size from the first
			File[] files = source.listFiles();
			Arrays.sort(files);
			for(File f : files)
				camera.gFrames.add(Files.readAllBytes(f.toPath()));
			BufferedImage first = ImageIO.read(files[0]);
			camera.gWidth = (short)first.getWidth();
			camera.gHeight = (short)first.getHeight();
			return camera;
		}

		//MPEG-4: split at each VOP start code, the headers staying in front of the first frame
		byte[] data = Files.readAllBytes(source.toPath());
		int start = 0;
		boolean vopSeen = false;
		for(int p = 0; p + 3 < data.length; p++)
		{
			if(data[p] == 0 && data[p + 1] == 0 && data[p + 2] == 1 && data[p + 3] == (byte)0xB6)
			{
				if(vopSeen)
				{
					camera.gFrames.add(Arrays.copyOfRange(data, start, p));
					start = p;
				}
				vopSeen = true;
			}
		}
		camera.gFrames.add(Arrays.copyOfRange(data, start, data.length));
		Size size = new MPEG4Decoder().getCodecMeta(ByteBuffer.wrap(data)).getSize();
		camera.gStreamType = 1;
		camera.gWidth = (short)size.getWidth();
		camera.gHeight = (short)size.getHeight();
		return camera;
	}

	void serve() throws Exception
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ServerSocket server;
		if(gHttps)
			server = SSLServerSocketFactory.getDefault().createServerSocket(gPort, 50, loopback);
		else
			server = new ServerSocket(gPort, 50, loopback);
		while(true)
		{
			Socket socket = server.accept();
			new Thread(() -> Answer(socket)).start();
		}
	}

	private void Answer(Socket socket)
	{
		try(socket)
		{
			//Read the request line and the headers, to the end of the blank line: what is left
			//unread when the socket closes would reset the connection
			InputStream in = socket.getInputStream();
			StringBuilder text = new StringBuilder();
			int b;
			while(text.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0)
				text.append((char)b);
			String[] request = text.toString().split(" ");
			boolean authorized = gAuthParam == null || text.indexOf("\r\nAuthorization: Basic " + gAuthParam + "\r\n") >= 0;
			String path = request[1].split("\\?")[0];
			String query = request[1].contains("?") ? request[1].split("\\?")[1] : "";
			OutputStream out = socket.getOutputStream();
			boolean head = request[0].equals("HEAD");
			Camera camera = GetCamera(query);
			File jar = new File(gJarFolder, path.substring(1));

			if((path.equals("/++video") || path.equals("/++audio")) && !authorized)
				SendHeader(out, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"camera\"\r\n");
			else if(path.equals("/++video") && camera != null)
				SendVideo(out, camera, QueryValue(query, "req_fps"));
			else if(path.equals("/++audio") && camera != null && gAudioData != null)
			{
				//Status line and blank line stay under the 50 bytes that the applet skips
				SendHeader(out, "200 OK", "");
				for(int pos = 0; true; pos = pos + 800 < gAudioData.length ? pos + 800 : 0)
				{
					out.write(gAudioData, pos, Math.min(800, gAudioData.length - pos));
					Thread.sleep(100);
				}
			}
			else if(path.equals("/camera.jnlp"))
				SendFile(out, "application/x-java-jnlp-file", Jnlp().getBytes(StandardCharsets.UTF_8), head);
			else if(path.endsWith(".jar") && jar.isFile())
				SendFile(out, "application/java-archive", Files.readAllBytes(jar.toPath()), head);
			else
				SendHeader(out, "404 Not Found", "");
		}
		catch(Exception e)
		{
			//The viewer went away
		}
	}

	private Camera GetCamera(String query)
	{
		try
		{
			return gCameras.get(Integer.parseInt(QueryValue(query, "cameraNum")));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	private static String QueryValue(String query, String name)
	{
		for(String pair : query.split("&"))
		{
			if(pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		}
		return null;
	}

	private static void SendHeader(OutputStream out, String status, String headers) throws Exception
	{
		out.write(("HTTP/1.0 " + status + "\r\n" + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	private static void SendFile(OutputStream out, String type, byte[] data, boolean head) throws Exception
	{
		SendHeader(out, "200 OK", "Content-Type: " + type + "\r\nContent-Length: " + data.length + "\r\n");
		if(!head)
			out.write(data);
	}

	//Stream header, then each frame as its length and bytes, paced at the requested rate
	private static void SendVideo(OutputStream out, Camera camera, String fps) throws Exception
	{
		int framesPerSecond = 5;
		if(fps != null && fps.matches("[0-9]+") && Integer.parseInt(fps) > 0)
			framesPerSecond = Integer.parseInt(fps);
		SendHeader(out, "200 OK", "Content-Type: application/octet-stream\r\n");
		DataOutputStream data = new DataOutputStream(out);
		data.writeByte('*');
		data.writeShort(31409);
		data.writeByte(camera.gStreamType);
		data.writeByte(24);
		data.writeShort(camera.gWidth);
		data.writeShort(camera.gHeight);
		for(int i = 0; true; i = (i + 1) % camera.gFrames.size())
		{
			data.writeInt(camera.gFrames.get(i).length);
			data.write(camera.gFrames.get(i));
			data.flush();
			Thread.sleep(1000 / framesPerSecond);
		}
	}

	//Starts the applet for camera 0 in its host
	private String Jnlp()
	{
		Camera camera = gCameras.get(0);
		String jars = "";
		for(String name : gJarFolder.list())
		{
			if(name.endsWith(".jar"))
				jars += "<jar href=\"" + name + "\"" + (name.equals("CamViewerApplet.jar") ? " main=\"true\"" : "") + "/>\n";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<jnlp spec=\"1.0+\" codebase=\"" + (gHttps ? "https" : "http") + "://127.0.0.1:" + gPort + "/\">\n"
			+ "<information><title>Camera 0</title><vendor>Camera server stand-in</vendor></information>\n"
			+ "<resources>\n<j2se version=\"1.7+\"/>\n" + jars + "</resources>\n"
			+ "<applet-desc name=\"CamViewerApplet\" main-class=\"CamViewerApplet\" width=\"" + camera.gWidth + "\" height=\"" + camera.gHeight + "\">\n"
			+ "<param name=\"CameraNum\" value=\"0\"/>\n<param name=\"CameraName\" value=\"Camera 0\"/>\n"
			+ "<param name=\"Codec\" value=\"" + (camera.gStreamType == 1 ? "mpeg4" : "jpeg") + "\"/>\n<param name=\"FPS\" value=\"5\"/>\n"
			+ (gAudioData != null ? "<param name=\"Audioavailable\" value=\"yes\"/>\n" : "")
			+ "</applet-desc>\n</jnlp>\n";
	}
}
