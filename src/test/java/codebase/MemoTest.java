package codebase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MemoTest {
  @TempDir Path dir;

  static String text( char c, int length){
    return String.valueOf( c).repeat( length);
  }

  Data4jni notes( String... texts) throws Exception {
    Data4jni data = new Data4jni( new Code4jni());
    Field4info fields = new Field4info();
    fields.add( "ID", 'N', 3, 0, false);
    fields.add( "NOTE", 'M', 10, 0, false);
    data.create( dir.resolve( "notes").toString(), fields, null);
    Field4number id = new Field4number( data, "ID");
    Field4char note = new Field4char( data, "NOTE");
    for( int i = 0; i < texts.length; i++){
      data.blank();
      id.assign( i + 1);
      note.assign( texts[ i]);
      data.append();
    }
    return data;
  }

  @Test void memoHoldsLongContents() throws Exception {
    String longText = text( 'a', 5000) + "\u0000\u001a\r\n" + text( 'b', 300);
    Data4jni data = notes( longText, "", "short");
    data.close();
    data.open( dir.resolve( "notes").toString());
    Field4char note = new Field4char( data, "note");
    data.go( 1);
    assertEquals( longText, note.str());
    data.go( 2);
    assertEquals( "", note.str());
    data.go( 3);
    note.assign( "replaced");
    data.update();
    data.go( 1);
    data.go( 3);
    assertEquals( "replaced", note.str());
    assertEquals( 0, new Field4char( data, "NOTE").length());
  }

  @Test void memoCompressShrinksTheMemoFile() throws Exception {
    Data4jni data = notes( text( 'x', 2000), text( 'y', 1000), "z");
    Field4char note = new Field4char( data, "NOTE");
    Field4number id = new Field4number( data, "ID");
    for( int i = 0; i < 4; i++){
      data.go( 2);
      id.assign( 20 + i);
      data.update();
    }
    File memo = dir.resolve( "notes.fpt").toFile();
    long before = memo.length();
    data.memoCompress();
    assertTrue( memo.length() < before);
    data.go( 1);
    assertEquals( text( 'x', 2000), note.str());
    data.go( 2);
    assertEquals( text( 'y', 1000), note.str());
    data.go( 3);
    assertEquals( "z", note.str());
  }
}
