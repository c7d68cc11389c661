package codebase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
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
    port = Integer.parseInt( line.replaceAll( "\\D", ""));
  }

  @AfterAll static void stopServer(){
    server.destroy();
  }

  @Test void connectAndDisconnect() throws Exception {
    Code4jni cb = new Code4jni();
    cb.connect( "localhost", port, "ada", "secret");
    cb.disconnect();
    cb.connect( "localhost", port, "ada", "secret");
    cb.disconnect();
  }

  @Test void refusedOrUnreachable() throws Exception {
    Error4unexpected refused = assertThrows( Error4unexpected.class,
        () -> new Code4jni().connect( "localhost", port, "ada", "wrong"));
    assertEquals( -2, refused.getCode());
    int closed;
    try( ServerSocket free = new ServerSocket( 0)){
      closed = free.getLocalPort();
    }
    assertThrows( IOException.class, () -> new Code4jni().connect( "localhost", closed, "ada", "secret"));
  }
}
