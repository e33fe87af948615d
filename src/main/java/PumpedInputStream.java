import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

//Reads a stream on a thread of its own into a pipe, so that available() tells how much
//has arrived: an SSL socket's own stream tells nothing until it is read
public class PumpedInputStream extends PipedInputStream
{
	public PumpedInputStream(final InputStream in) throws IOException
	{
		super(1024 * 256);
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
