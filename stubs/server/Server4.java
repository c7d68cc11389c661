/* Stand-in for the database network server that codebase.Socket4 connects to; it is not the real
   server. It listens on loopback, reads Socket4's connect message, pairs the second connection
   (which asks for the answer) with the first by the client's port, and answers there 0 when the
   message number, version, user name and password are right, or a code of its own: -1 for a wrong
   message number or version, -2 for a wrong user name or password. It serves until stopped.
   Run: java stubs/server/Server4.java PORT USER PASSWORD (PORT 0 takes a free one; it prints it). */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Server4 {
  /** The answer for each client port, completed when its connect message has been read. */
  static final ConcurrentHashMap<Short, CompletableFuture<Short>> answers = new ConcurrentHashMap<>();

  public static void main( String args[]) throws IOException {
    ServerSocket server = new ServerSocket( Integer.parseInt( args[ 0]), 50, InetAddress.getLoopbackAddress());
    System.out.println( "listening on port " + server.getLocalPort());
    while( true){
      Socket client = server.accept();
      new Thread( () -> serve( client, args[ 1], args[ 2])).start();
    }
  }

  static CompletableFuture<Short> answer( short port){
    return answers.computeIfAbsent( port, p -> new CompletableFuture<>());
  }

  /** Reads a string led by its length byte, one byte a character. */
  static String string( DataInputStream in) throws IOException {
    byte value[] = new byte[ in.readUnsignedByte()];
    in.readFully( value);
    return new String( value, "ISO-8859-1");
  }

  static void serve( Socket client, String user, String password){
    try( client; DataInputStream in = new DataInputStream( client.getInputStream())){
      int kind = in.readInt();
      short port;
      if( kind == 0){
        short message = in.readShort();
        port = in.readShort();
        short version = in.readShort();
        boolean known = string( in).equals( user) & string( in).equals( password);
        answer( port).complete( (short)( message != 21700 || version != 6501 ? -1 : known ? 0 : -2));
      }
      else if( kind == -1){
        port = in.readShort();
        short code = answer( port).get( 10, TimeUnit.SECONDS);
        answers.remove( port);
        new DataOutputStream( client.getOutputStream()).writeShort( code);
      }
      // Holds the connection until the client closes it.
      while( in.read() >= 0);
    } catch( Exception e){
      // The client went away.
    }
  }
}
