/*
 * Exercises index tags on Data4jni files. people() creates a file with the given Tag4info, binds
 * the four fields and appends records written as "name age ccyymmdd ok", and walk() lists names in
 * the selected order from top to the end. Tests cover ordering and selection, seek results, the
 * unique tag kinds, separate index files, filters, reindex, pack and tag removal.
 */
package codebase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IndexTest {
  @TempDir Path dir;
  String file;
  /**
   * Counts files created so far, so one test can create several without reusing a name.
   */
  int files;
  Data4jni data;
  Field4char name, born, ok;
  Field4number age;

  /** Creates people.dbf (NAME C8, AGE N4, BORN D, OK L) with the tags and appends the records,
      each "name age ccyymmdd ok". */
  void people( Tag4info tags, String... records) throws Exception {
    data = new Data4jni( new Code4jni());
    Field4info fields = new Field4info();
    fields.add( "NAME", 'C', 8, 0, false);
    fields.add( "AGE", 'N', 4, 0, false);
    fields.add( "BORN", 'D', 8, 0, false);
    fields.add( "OK", 'L', 1, 0, false);
    file = dir.resolve( "people" + files++).toString();
    data.create( file, fields, tags);
    bind();
    for( String record : records)
      append( record);
  }

  void bind() throws Exception {
    name = new Field4char( data, "NAME");
    age = new Field4number( data, "AGE");
    born = new Field4char( data, "BORN");
    ok = new Field4char( data, "OK");
  }

  void append( String record) throws Exception {
    // Splits on single spaces, so no value may contain a space.
    String v[] = record.split( " ");
    data.blank();
    name.assign( v[ 0]);
    age.assign( Double.parseDouble( v[ 1]));
    born.assign( v[ 2]);
    ok.assign( v[ 3]);
    data.append();
  }

  /** The names from top() to the end of the current order. */
  String walk() throws Exception {
    StringBuilder names = new StringBuilder();
    for( int rc = data.top(); rc == 0; rc = data.skip( 1))
      names.append( name.str().trim()).append( ' ');
    return names.toString().trim();
  }

  static Tag4info tag( String tagName, String expression, String filter, byte unique, boolean descending) throws Error4usage {
    Tag4info tags = new Tag4info();
    tags.add( tagName, expression, filter, unique, descending);
    return tags;
  }

  /**
   * In record-number order cleo is 1, ada 2, dan 3 and bob 4; tag orders are checked against this.
   */
  static final String[] FOUR = { "cleo 41 19850102 T", "ada 30 19960315 F", "dan 25 20010920 T", "bob 52 19741111 F" };

  @Test void tagsOrderTheRecords() throws Exception {
    Tag4info tags = tag( "BYNAME", "NAME", null, Tag4info.DUPLICATE, false);
    // An empty filter behaves like none: BYAGE still holds every record, descending so 52 comes
    // first.
    tags.add( "BYAGE", "AGE", "", Tag4info.DUPLICATE, true);
    people( tags, FOUR);
    data.select( "byname");
    assertEquals( "ada bob cleo dan", walk());
    assertEquals( 4, data.skip( -9));
    // Skipping back further than there are records stops on the first name in tag order.
    assertEquals( "ada", name.str().trim());
    data.select( "BYAGE");
    assertEquals( "bob cleo ada dan", walk());
    data.select( null);
    assertEquals( "cleo ada dan bob", walk());
    assertThrows( Error4tagName.class, () -> data.select( "NOPE"));
  }

  @Test void seek() throws Exception {
    Tag4info tags = tag( "BYNAME", "NAME", null, Tag4info.DUPLICATE, false);
    tags.add( "BYAGE", "AGE", null, Tag4info.DUPLICATE, false);
    tags.add( "BYBORN", "BORN", null, Tag4info.DUPLICATE, false);
    people( tags, FOUR);
    data.select( "BYNAME");
    assertEquals( 0, data.seek( "cleo"));
    assertEquals( 1, data.recNo());
    // A shorter value matches as a prefix: "bo" finds bob.
    assertEquals( 0, data.seek( "bo"));
    assertEquals( "bob", name.str().trim());
    // With no match seek returns 2 and stays on the next greater key, cleo; past every key it
    // returns 3.
    assertEquals( 2, data.seek( "carl"));
    assertEquals( "cleo", name.str().trim());
    assertEquals( 3, data.seek( "zed"));
    assertEquals( 0, data.seekUnicode( "dan"));
    assertEquals( 3, data.recNo());
    data.select( "BYAGE");
    assertEquals( 0, data.seek( 52.0));
    assertEquals( "bob", name.str().trim());
    // 31 lies between 30 and 41, so seek stops on 41, cleo.
    assertEquals( 2, data.seek( 31.0));
    assertEquals( "cleo", name.str().trim());
    data.select( "BYBORN");
    // Month 2 is March here, so the key sought is 19960315.
    assertEquals( 0, data.seek( new GregorianCalendar( 1996, 2, 15).getTime()));
    assertEquals( "ada", name.str().trim());
  }

  @Test void uniqueTags() throws Exception {
    people( tag( "C", "NAME", null, Tag4info.CANDIDATE, false), FOUR);
    // A CANDIDATE tag rejects a duplicate NAME on append and on update, and the record count stays
    // 4.
    assertThrows( Error4unique.class, () -> append( "ada 1 20000101 T"));
    assertEquals( 4, data.recCount());
    data.go( 4);
    name.assign( "dan");
    assertThrows( Error4unique.class, () -> data.update());
    data.close();

    people( tag( "U", "AGE", null, Tag4info.UNIQUE, false), FOUR);
    // UNIQUE rejects the duplicate AGE 30 the same way.
    assertThrows( Error4unique.class, () -> append( "eve 30 20000101 T"));
    assertEquals( 4, data.recCount());
    data.close();

    people( tag( "UC", "OK", null, Tag4info.UNIQUE_CONTINUE, false), FOUR);
    // UNIQUE_CONTINUE accepts the append, yet the tag keeps only the first record for each key:
    // ada for F, cleo for T.
    append( "eve 30 20000101 T");
    assertEquals( 5, data.recCount());
    data.select( "UC");
    assertEquals( "ada cleo", walk());
  }

  @Test void createAndOpenAnIndex() throws Exception {
    people( null, FOUR);
    data.createIndex( dir.resolve( "names").toString(), tag( "BYNAME", "NAME", null, Tag4info.DUPLICATE, false));
    data.close();
    data.open( file);
    bind();
    // The index made by createIndex is not open after reopening the data file until openIndex
    // names it.
    assertThrows( Error4tagName.class, () -> data.select( "BYNAME"));
    assertThrows( FileNotFoundException.class, () -> data.openIndex( dir.resolve( "other").toString()));
    data.openIndex( dir.resolve( "names").toString());
    // Opening the same index a second time fails with Error4file.
    assertThrows( Error4file.class, () -> data.openIndex( dir.resolve( "names").toString()));
    data.select( "BYNAME");
    assertEquals( 0, data.seek( "dan"));
    assertEquals( 3, data.recNo());
    append( "ada 9 20000101 T");
    // Two records now share the name ada, so building a CANDIDATE tag fails and tag C is left
    // unavailable.
    assertThrows( Error4unique.class, () -> data.createIndex( null, tag( "C", "NAME", null, Tag4info.CANDIDATE, false)));
    assertThrows( Error4tagName.class, () -> data.select( "C"));
  }

  @Test void filteredTag() throws Exception {
    people( tag( "OKNAME", "NAME", "OK", Tag4info.DUPLICATE, false), FOUR);
    data.select( "OKNAME");
    assertEquals( "cleo dan", walk());
    data.go( 2);
    ok.assign( "T");
    data.update();
    // The update that sets OK to T brings ada into the filtered tag.
    assertEquals( "ada cleo dan", walk());
  }

  @Test void reindexRemoveAndPack() throws Exception {
    people( tag( "BYNAME", "NAME", null, Tag4info.DUPLICATE, false), FOUR);
    // A second instance on the same file renames bob to abe.
    Data4jni other = new Data4jni( new Code4jni(), file);
    Field4char otherName = new Field4char( other, "NAME");
    other.go( 4);
    otherName.assign( "abe");
    other.update();
    other.close();
    // reindex rebuilds the tag from the records, so the walk reflects abe.
    data.reindex();
    data.select( "BYNAME");
    assertEquals( "abe ada cleo dan", walk());

    data.go( 2);
    new Field4char( data).assign( "*");
    data.update();
    data.pack();
    assertEquals( "abe cleo dan", walk());
    assertEquals( 0, data.seek( "dan"));
    // Pack removes ada, record 2, so dan moves from record 3 to 2.
    assertEquals( 2, data.recNo());

    data.tagRemove( "BYNAME");
    assertThrows( Error4tagName.class, () -> data.select( "BYNAME"));
    assertThrows( Error4tagName.class, () -> data.tagRemove( "BYNAME"));
    data.close();
    // Reopening shows the removal outlasts close and open.
    data.open( file);
    assertThrows( Error4tagName.class, () -> data.select( "BYNAME"));
  }
}
