/*
 * Creates a data file with a 10-character NAME and a 3-digit AGE field, appends Ada, Brian and
 * Cleo with ages 30, 31 and 32, then prints each record in file order.
 */
import codebase.*;

/** Creates people.dbf, appends three records and reads them back. */
public class Example {
  public static void main( String args[]) throws Exception {
    Code4jni cb = new Code4jni();
    Data4jni data = new Data4jni( cb);
    Field4info fields = new Field4info();
    fields.add( "NAME", 'C', 10, 0, false);
    fields.add( "AGE", 'N', 3, 0, false);
    data.create( "people", fields, null);

    Field4char name = new Field4char( data, "NAME");
    Field4number age = new Field4number( data, "AGE");
    String names[] = { "Ada", "Brian", "Cleo" };
    for( int i = 0; i < names.length; i++){
      data.blank();
      name.assign( names[ i]);
      age.assign( 30 + i);
      data.append();
    }

    // top() and skip(1) return 0 while on a record, so the loop ends once skipping passes the last
    // one.
    for( int rc = data.top(); rc == 0; rc = data.skip( 1))
      System.out.println( data.recNo() + " " + name.str().trim() + " " + age.value().intValue());
    data.close();
  }
}
