import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.net.ssl.SSLSocket;

//Reads an SSL socket on a thread of its own into a pipe, so that available() tells how much
//has arrived: the socket's own stream tells nothing until it is read
public class PumpedInputStream extends PipedInputStream
{
	public PumpedInputStream(SSLSocket socket) throws IOException
	{
		super(1024 * 256);

		//Handshake here, so that its errors reach the caller
		socket.startHandshake();
		final InputStream in = socket.getInputStream();
		final PipedOutputStream out = new PipedOutputStream(this);
		Thread pump = new Thread()
		{
			public void run()
			{
				//Closing the pipe's end tells the reader that the stream ended
				try(out)
					{ in.transferTo(out); }
				catch(IOException e)
					{ }
			}
		};
		pump.setDaemon(true);
		pump.start();
	}
}
