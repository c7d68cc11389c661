package codebase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A Socket4 represents a server connection to a d4 database network server. The
 * read socket is used to retrieve data from the server. The write socket is
 * used to send data to the server. dataInStream and dataOutStream are the
 * input/output streams used to send data to and from the server.
 */
final class Socket4 {
	/**
	 * HALFJAVA - Used to determine whether this is a shortened version of the
	 * Java Edition.
	 */
	private final static boolean S4HALFJAVA = true;
	private Socket read;
	private Socket write;
	private DataInputStream dataInStream;
	private DataOutputStream dataOutStream;
	@SuppressWarnings("unused")
	private ServerSocket ss;
	
	/**
	 * Creates a Socket4 - a server connection to a d4 database server. This
	 * creates both a read socket for retrieving data from the server, and a
	 * write socket for sending data to the server. It then sends a
	 * u5connect--establish a connection to the server--message to the server,
	 * and waits to see if the server responds properly.
	 * 
	 * @param host the host name or IP address of the server to which to connect
	 * @param port the port to which to connect
	 * @param userName the user name to use if required
	 * @param password the password to use if required
	 * @exception UnknownHostException
	 * @exception IOException when a generic {@link IOException} occurs
	 * @exception Error4unexpected when the server answers with a non-zero code
	 */
	Socket4(String host, int port, String userName, String password)
			throws UnknownHostException, IOException, Error4unexpected {
		try {
			write = new Socket(host, port);
			write.setTcpNoDelay(true);
			dataOutStream = new DataOutputStream(write.getOutputStream());
			// Send an u5connect message to the server
			writeInt(0);
			writeShort((short) 21700);
			// send our port number 
			writeShort((short) write.getLocalPort());
			writeShort((short) 6501);
			writeByte((byte) userName.length());
			writeString(userName);
			writeByte((byte) password.length());
			writeString(password);
			read = new Socket(host, port);
			DataOutputStream tempOut = new DataOutputStream(read.getOutputStream());
			tempOut.writeInt(-1);
			tempOut.writeShort((short) write.getLocalPort());
			read.setTcpNoDelay(true);
			dataInStream = new DataInputStream(read.getInputStream());
			short rc = readShort();
			if (rc != 0)
				throw new Error4unexpected(rc);
		} catch (IOException | Error4unexpected e) {
			// Closes what was opened, as the caller has no object to close
			close();
			throw e;
		}
		return;
	}

	/**
	 * Closes the Socket4 connections (read and write) and the streams associated
	 * with the Socket4 (data input and output streams).
	 *
	 * @exception IOException when an I/O error occurs.
	 */
	@Override
	protected synchronized void finalize() throws IOException {
		close();
	}

	/**
	 * Closes the Socket4 connections (read and write) and the streams associated
	 * with the Socket4 (data input and output streams).
	 *
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized void close() throws IOException {
		if (dataOutStream != null) {
			dataOutStream.close();
			dataOutStream = null;
		}
		if (dataInStream != null) {
			dataInStream.close();
			dataInStream = null;
		}
		if (write != null) {
			write.close();
			write = null;
		}
		if (read != null) {
			read.close();
			read = null;
		}
		return;
	}

	/**
	 * Does nothing.
	 */
	void flush() {
	}

	/**
	 * Reads data from the server until the given array is filled.
	 *
	 * @param b the byte array receiving the data read from the server.
	 * @exception IOException when an I/O error occurs.
	 * @exception EOFException when the stream ends before the array is filled.
	 */
	synchronized void readBuffer(byte b[]) throws IOException, EOFException {
		dataInStream.readFully(b);
		return;
	}

	/**
	 * Writes the given bytes to the server.
	 *
	 * @param b the byte array to write.
	 * @exception IOException when an I/O error occurs.
	 * @exception EOFException
	 */
	synchronized void writeBuffer(byte b[]) throws IOException, EOFException {
		dataOutStream.write(b, 0, b.length);
		return;
	}

	/**
	 * Reads a single signed byte from the server.
	 *
	 * @return the signed byte.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized byte readByte() throws IOException {
		return dataInStream.readByte();
	}

	/**
	 * Writes a single signed byte to the server.
	 *
	 * @param b the signed byte to write.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized void writeByte(byte b) throws IOException {
		dataOutStream.writeByte(b);
		return;
	}

	/**
	 * Reads an eight-byte floating-point number, which has the same format
	 * as a Java double value, from the server.
	 *
	 * @return the double value.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized double readDouble() throws IOException {
		return dataInStream.readDouble();
	}

	/**
	 * Writes an eight-byte floating-point number, which has the same format
	 * as a Java double value, to the server.
	 *
	 * @param d the double value to write.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized void writeDouble(double d) throws IOException {
		dataOutStream.writeDouble(d);
		return;
	}

	/**
	 * Reads a signed four-byte integer from the server.
	 *
	 * @return the signed integer.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized int readInt() throws IOException {
		return dataInStream.readInt();
	}

	/**
	 * Writes a signed four-byte integer to the server.
	 *
	 * @param i the signed int to write.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized void writeInt(int i) throws IOException {
		dataOutStream.writeInt(i);
		return;
	}

	/**
	 * Reads a two-byte, signed short from the server.
	 *
	 * @return the two-byte, signed short.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized short readShort() throws IOException {
		return dataInStream.readShort();
	}

	/**
	 * Writes a two-byte, signed short to the server.
	 *
	 * @param s the signed short to write.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized void writeShort(short s) throws IOException {
		dataOutStream.writeShort(s);
		return;
	}

	/**
	 * Writes a byte string to the server. DataOutputStream writes the lowest byte
	 * from each string character.
	 *
	 * @param str the string to write.
	 * @exception IOException when an I/O error occurs.
	 */
	synchronized void writeString(String str) throws IOException {
		dataOutStream.writeBytes(str);
		return;
	
	}

	/**
	 * Writes a Java string to the server. DataOutputStream writes two bytes for
	 * each character.
	 * 
	 * @param str the string to write.
	 * @exception IOException
	 */
	synchronized void writeStringUnicode(String str) throws IOException {
		dataOutStream.writeChars(str);
		return;
	}

	/**
	 * Gets the host name of the local machine.
	 *
	 * @return the local host name.
	 * @exception IOException when an I/O error occurs.
	 */
	String getAddress() throws IOException {
		write.getInetAddress();
		return InetAddress.getLocalHost().getHostName();
	}
}
