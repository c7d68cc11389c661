/*
 * Two Data4jni instances open the same three-record file; locks taken through first are expected
 * to make writes through second throw Error4locked until first closes it.
 */
package codebase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockTest {
  @TempDir Path dir;
  String file;
  Data4jni first, second;
  Field4number value;

  @BeforeEach void twoOpens() throws Exception {
    file = dir.resolve( "counts.dbf").toString();
    Field4info fields = new Field4info();
    fields.add( "VALUE", 'N', 4, 0, false);
    first = new Data4jni( new Code4jni());
    first.create( file, fields, null);
    for( int i = 0; i < 3; i++)
      first.append();
    second = new Data4jni( new Code4jni(), file);
    value = new Field4number( second, "VALUE");
  }

  void update( int record) throws Exception {
    second.go( record);
    value.assign( record);
    second.update();
  }

  @Test void recordLock() throws Exception {
    // Locking record 2 blocks only that record; the update of record 1 still succeeds.
    first.lockAdd( 2);
    assertThrows( Error4locked.class, () -> update( 2));
    update( 1);
    first.close();
    update( 2);
    assertEquals( 2.0, value.value());
  }

  @Test void appendFileAndAllLocks() throws Exception {
    first.lockAddAppend();
    // The append lock blocks appends but not updates of existing records.
    assertThrows( Error4locked.class, () -> second.append());
    update( 3);
    first.close();
    first.open( file);
    first.lockAddFile();
    // The file lock blocks pack.
    assertThrows( Error4locked.class, () -> second.pack());
    first.close();
    first.open( file);
    first.lockAddAll();
    assertThrows( Error4locked.class, () -> update( 3));
    // lockAddAll blocks the update, yet the test expects the append through second to succeed and
    // first to count 4 records.
    second.append();
    assertEquals( 4, first.recCount());
  }

  @Test void recordNumberZero() throws Exception {
    // Record numbers start at 1, so locking record 0 is a usage error.
    assertThrows( Error4usage.class, () -> first.lockAdd( 0));
  }
}
