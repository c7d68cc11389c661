/*
 * Runs Data4jni against files in a temporary directory. people() creates a file with NAME, AGE,
 * BORN and OK, appends one record per name with ages 20, 21 and so on, and returns it still open.
 * Each test then checks one area: reopening, field definitions, append and update, null fields,
 * navigation codes, deletion and pack, alias, and use after close.
 */
package codebase;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Data4jniTest {
  @TempDir Path dir;

  /** Creates people.dbf with NAME C10, AGE N5.1, BORN D, OK L and the given names. */
  Data4jni people( String... names) throws Exception {
    Data4jni data = new Data4jni( new Code4jni());
    Field4info fields = new Field4info();
    fields.add( "NAME", 'C', 10, 0, false);
    fields.add( "AGE", 'N', 5, 1, false);
    fields.add( "BORN", 'D', 8, 0, false);
    fields.add( "OK", 'L', 1, 0, false);
    // create is given no extension; the tests reopen the result as people.dbf.
    data.create( dir.resolve( "people").toString(), fields, null);
    Field4char name = new Field4char( data, "NAME");
    Field4number age = new Field4number( data, "AGE");
    for( int i = 0; i < names.length; i++){
      // blank() before assigning gives the fields not assigned here their blank values in the new
      // record.
      data.blank();
      name.assign( names[ i]);
      age.assign( 20 + i);
      data.append();
    }
    return data;
  }

  static String str( Data4 data, String field) throws Exception {
    // Binds a fresh field on each call, so it reads whatever record is current.
    return new Field4char( data, field).str().trim();
  }

  @Test void createCloseAndOpenAgain() throws Exception {
    Data4jni data = people( "Ada");
    data.close();
    String file = dir.resolve( "people.dbf").toString();
    // The closed file is still on disk, so creating people again in the same directory must fail
    // with Error4file.
    assertThrows( Error4file.class, () -> people());
    data.open( file);
    assertEquals( 1, data.recCount());
    assertEquals( "Ada", str( data, "name"));
    assertThrows( Error4file.class, () -> data.open( dir.resolve( "missing").toString()));
    // A failed open leaves the file already open in use.
    assertEquals( 1, data.recCount());
  }

  @Test void fieldsReportTheirDefinition() throws Exception {
    Data4jni data = people();
    Field4number age = new Field4number( data, "age");
    // The lookup finds AGE from "age", and name() is expected to return the name as passed.
    assertEquals( "age", age.name());
    assertEquals( 'N', age.type());
    assertEquals( 5, age.length());
    assertEquals( 1, age.decimals());
    assertEquals( 'D', new Field4char( data, "BORN").type());
    assertThrows( Error4field.class, () -> new Field4char( data, "NOPE"));
    assertThrows( Error4usage.class, () -> new Field4char( data, "AGE"));
    // Length 4 with 4 decimals breaks decimals < length in Field4define.
    assertThrows( Error4usage.class, () -> new Field4info().add( "X", 'N', 4, 4, false));
  }

  @Test void appendStoresRecords() throws Exception {
    Data4jni data = people( "Ada", "Brian");
    Field4char name = new Field4char( data, "NAME");
    Field4char ok = new Field4char( data, "OK");
    Field4char born = new Field4char( data, "BORN");
    data.blank();
    ok.assign( "T");
    // GregorianCalendar months start at 0, so 11 is December and the stored date is 19991231.
    born.assign( Code4jni.dateToString( new java.util.GregorianCalendar( 1999, 11, 31).getTime()));
    data.append();
    assertEquals( 3, data.recCount());
    data.go( 2);
    // Character fields read back padded with spaces to their length, 10 here.
    assertEquals( "Brian     ", name.str());
    assertEquals( 21.0, new Field4number( data, "AGE").value());
    data.go( 3);
    assertEquals( "19991231 T", born.str() + " " + ok.str());
    assertEquals( "          ", name.str());
    name.assign( "Bartholomew");
    data.update();
    data.go( 3);
    // The 11-character value is kept only to the field length of 10.
    assertEquals( "Bartholome", name.str());
  }

  @Test void nullFieldStaysNull() throws Exception {
    Data4jni data = new Data4jni( new Code4jni());
    Field4info fields = new Field4info();
    fields.add( "NOTE", 'C', 4, 0, true);
    fields.add( "ID", 'N', 2, 0, false);
    data.create( dir.resolve( "nulls").toString(), fields, null);
    Field4char note = new Field4char( data, "NOTE");
    Field4number id = new Field4number( data, "ID");
    data.blank();
    data.append();
    data.top();
    // blank() leaves a field defined with nulls at null, and updating another field does not
    // change that.
    assertNull( note.str());
    id.assign( 5);
    data.update();
    data.top();
    assertNull( note.str());
    assertEquals( 5.0, id.value());
  }

  @Test void navigate() throws Exception {
    Data4jni data = people( "A", "B", "C", "D", "E");
    Field4char name = new Field4char( data, "NAME");
    assertEquals( 0, data.top());
    assertEquals( 0.0, data.position());
    assertEquals( 0, data.skip( 2));
    assertEquals( "C", name.str().trim());
    // Record 3 of 5 lies halfway: (3 - 1) / (5 - 1) = 0.5.
    assertEquals( 0.5, data.position());
    // Skipping back past the top stops on record 1 and returns 4 instead of 0.
    assertEquals( 4, data.skip( -5));
    assertEquals( 1, data.recNo());
    assertEquals( 0, data.bottom());
    assertEquals( 5, data.recNo());
    // Skipping past the last record returns 3 and leaves recNo at recCount + 1.
    assertEquals( 3, data.skip( 1));
    assertEquals( 6, data.recNo());
    assertEquals( 1.0, data.position());
    assertEquals( 0, data.skip( -1));
    assertEquals( "E", name.str().trim());
    assertEquals( 0, data.position( 0.25));
    assertEquals( "B", name.str().trim());
    data.go( 4);
    assertEquals( "D", name.str().trim());
    assertThrows( Error4entry.class, () -> data.go( 6));
  }

  @Test void updateKeepsUntouchedFields() throws Exception {
    Data4jni data = people( "Ada", "Brian");
    Field4number age = new Field4number( data, "AGE");
    data.go( 1);
    age.assign( 42.5);
    data.update();
    data.close();
    data.open( dir.resolve( "people.dbf").toString());
    data.go( 1);
    assertEquals( "Ada", str( data, "NAME"));
    Field4number age2 = new Field4number( data, "AGE");
    assertEquals( 42.5, age2.value());
    age2.assign( 1);
    data.refreshRecord();
    // refreshRecord rereads the record, discarding the unsaved assign of 1.
    assertEquals( 42.5, age2.value());
  }

  @Test void deletionFlagAndPack() throws Exception {
    Data4jni data = people( "Ada", "Brian", "Cleo");
    Field4char deleted = new Field4char( data);
    data.go( 2);
    assertEquals( " ", deleted.str());
    deleted.assign( "*");
    data.update();
    data.go( 1);
    // Moving away and back rereads record 2, so the flag shown is the one update stored.
    data.go( 2);
    assertEquals( "*", deleted.str());
    data.pack();
    assertEquals( 2, data.recCount());
    data.go( 2);
    // Pack drops the deleted Brian, so Cleo becomes record 2.
    assertEquals( "Cleo", str( data, "NAME"));
  }

  @Test void alias() throws Exception {
    Data4jni data = people();
    assertEquals( "people", data.alias());
    data.alias( "folk");
    assertEquals( "folk", data.alias());
  }

  @Test void misuse() throws Exception {
    Data4jni data = people( "Ada");
    assertThrows( Error4usage.class, () -> data.go( 0));
    data.close();
    assertThrows( Error4usage.class, () -> data.top());
    assertThrows( Error4usage.class, () -> data.append());
    // Once closed, every call, closing again included, throws Error4usage.
    assertThrows( Error4usage.class, () -> data.close());
    assertThrows( Error4usage.class, () -> new Field4char( data, "NAME"));
  }
}
