// Stand-in for the SD daemon (part): one connected SD client process. Each message on the wire is a
// 4-byte little-endian length, then the message.
package stubs.sd;

import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.util.NCRByteBuffer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class SDConnection implements Runnable
{
    private final SDDaemon daemon;
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    // The process address handed out by SD_ONLINE; null before it
    NCRSDAddress addr;

    SDConnection(SDDaemon daemon, Socket socket) throws IOException
    {
        this.daemon = daemon;
        this.socket = socket;
        socket.setTcpNoDelay(true);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    String peer()
    {
        return "127.0.0.1:" + socket.getPort();
    }

    void send(NCRByteBuffer msg)
    {
        send(msg.getBuffer(), msg.getUsedSize());
    }

    // Sends one whole message; a failed write closes the connection, and the reader then reports the leave
    synchronized void send(byte[] data, int n)
    {
        byte[] frame = new byte[4 + n];
        frame[0] = (byte) n;
        frame[1] = (byte) (n >> 8);
        frame[2] = (byte) (n >> 16);
        frame[3] = (byte) (n >> 24);
        System.arraycopy(data, 0, frame, 4, n);
        try
        {
            out.write(frame);
            out.flush();
        }
        catch (IOException e)
        {
            close();
        }
    }

    void close()
    {
        try { socket.close(); } catch (IOException e) { }
    }

    public void run()
    {
        DataInputStream din = new DataInputStream(in);
        try
        {
            while (true)
            {
                int n = Integer.reverseBytes(din.readInt());
                if (n < 0)
                    break;
                byte[] msg = new byte[n];
                din.readFully(msg);
                daemon.received(this, msg);
            }
        }
        catch (IOException e) { }
        close();
        daemon.leave(this);
    }
}
