/*
 * Checks Code4 connection handling against a stub server started once for the class with user ada
 * and password secret, and against listeners on which the test itself plays the server.
 */
package codebase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class Code4Test {
  static Process server;
  static int port;

  @BeforeAll static void startServer() throws Exception {
    String java = Path.of( System.getProperty( "java.home"), "bin", "java").toString();
    server = new ProcessBuilder( java, "stubs/server/Server4.java", "0", "ada", "secret").start();
    String line = new BufferedReader( new InputStreamReader( server.getInputStream())).readLine();
    // The server prints its port on its first output line; dropping every non-digit turns a line
    // such as "port 40123" into 40123.
    port = Integer.parseInt( line.replaceAll( "\\D", ""));
  }

  @AfterAll static void stopServer(){
    server.destroy();
  }

  @Test void connectAndDisconnect() throws Exception {
    Code4jni cb = new Code4jni();
    cb.connect( "localhost", port, "ada", "secret");
    cb.disconnect();
    // Connecting again after disconnect shows the session can be reused.
    cb.connect( "localhost", port, "ada", "secret");
    cb.disconnect();
  }

  @Test void refusedOrUnreachable() throws Exception {
    Error4unexpected refused = assertThrows( Error4unexpected.class,
        () -> new Code4jni().connect( "localhost", port, "ada", "wrong"));
    // A wrong password must surface as Error4unexpected carrying the server's code -2.
    assertEquals( -2, refused.getCode());
    int closed;
    // Binding port 0 and closing at once yields a port with no listener, so connect must throw
    // IOException.
    try( ServerSocket free = new ServerSocket( 0)){
      closed = free.getLocalPort();
    }
    assertThrows( IOException.class, () -> new Code4jni().connect( "localhost", closed, "ada", "secret"));
  }

  @Test void refusedConnectionIsClosed() throws Exception {
    try( ServerSocket listener = new ServerSocket( 0, 50, InetAddress.getLoopbackAddress())){
      CompletableFuture<Void> client = CompletableFuture.runAsync( () -> assertThrows( Error4unexpected.class,
          () -> new Code4jni().connect( "localhost", listener.getLocalPort(), "ada", "secret")));
      // The client is expected to open two connections; only the second is answered, with the
      // refusal code -2.
      try( Socket first = listener.accept(); Socket second = listener.accept()){
        new DataInputStream( second.getInputStream()).readFully( new byte[ 6]);
        new DataOutputStream( second.getOutputStream()).writeShort( -2);
        client.get( 10, TimeUnit.SECONDS);
        // Reading to end of stream passes only if the client closed both sockets after the
        // refusal; otherwise the 5-second timeout throws.
        for( Socket connection : new Socket[]{ first, second}){
          connection.setSoTimeout( 5000);
          while( connection.getInputStream().read() >= 0);
        }
      }
    }
  }
}
