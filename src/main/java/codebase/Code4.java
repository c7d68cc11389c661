package codebase;

import java.io.IOException;

/** Base class of the CodeBase session classes. */

public abstract class Code4 {
  /** The connection to the database server; null while not connected. */
  private Socket4 socket;

  /** Connects to the database server at host and port.
      @exception IOException when nothing answers there.
      @exception Error4unexpected with the server's code when it refuses the connection.
  */
  public synchronized void connect( String host, int port, String userName, String password)
                           throws IOException, Error4unexpected{
    socket = new Socket4( host, port, userName, password);
  }

  /** Closes the connection to the database server. */
  public synchronized void disconnect() throws IOException{
    if( socket != null)
      socket.close();
    socket = null;
  }
}
