import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

//Reads a socket on a thread of its own into a pipe, so that available() tells how much has
//arrived (an SSL socket's own stream tells nothing until it is read) and, once all of it is
//read, that the connection was lost
public class PumpedInputStream extends PipedInputStream
{
	volatile boolean gEndedFlag = false;

	public PumpedInputStream(Socket socket) throws IOException
	{
		super(1024 * 256);

		//Handshake here, so that its errors reach the caller
		if(socket instanceof SSLSocket)
			((SSLSocket)socket).startHandshake();
		final InputStream in = socket.getInputStream();
		final PipedOutputStream out = new PipedOutputStream(this);
		Thread pump = new Thread()
		{
			public void run()
			{
				//Flushing wakes a waiting reader; closing the pipe's end tells it that the stream ended
				try(out)
				{
					byte[] buffer = new byte[8192];
					for(int count = in.read(buffer); count >= 0; count = in.read(buffer))
					{
						out.write(buffer, 0, count);
						out.flush();
					}
				}
				catch(IOException e)
					{ }
				gEndedFlag = true;
			}
		};
		pump.setDaemon(true);
		pump.start();
	}

	public synchronized int available() throws IOException
	{
		int count = super.available();
		if(count == 0 && gEndedFlag)
			throw new EOFException("Connection lost");
		return count;
	}
}
