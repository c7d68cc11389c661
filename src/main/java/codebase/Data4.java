/*
 * Abstract base for data file access. A subclass supplies opening, navigation, locking, index and
 * record methods, while this class keeps the Vector of Field4contents entries, one per bound
 * field. Binding a field runs openedCheck, then getFieldInfo, then a type check, and appends an
 * entry. Any binding marks the list invalid so contents are read from the current record before
 * use, and clearFields writes blank values into every entry and marks it valid.
 */
package codebase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/** Base class of the data file classes: keeps the fields bound to the open file. */

public abstract class Data4 {
  /** The Field4contents of the bound fields; null while no file is open. */
  protected Vector  fields;
  /** false when the contents must be read from the current record before use. */
  protected boolean fieldsAreValid;
  protected String  fileName;

  /** Gives every field its blank value and the deletion flag ' '; the list then counts as valid. */
  protected void clearFields(){
    int size = fields.size();
    for( int i = 0; i < size; i++)
      ( (Field4contents) fields.elementAt( i)).setBlank();
    // Blank values are now the current contents, so nothing needs to be read from the record.
    fieldsAreValid = true;
  }

  /** Binds the record deletion flag, an entry with no definition. */
  void addField() throws Error4usage{
    // openedCheck runs first because fields is null while no file is open; a closed file thus
    // gives Error4usage rather than a NullPointerException.
    openedCheck();
    // A null definition is what setBlank and getType treat as the deletion flag: its blank is the
    // single byte ' ' and its contents are byte[].
    fields.addElement( new Field4contents( null));
    // The new entry has no contents yet, so the list must be read from the current record before
    // use.
    fieldsAreValid = false;
  }

  /** Binds the field and returns its definition.
      @exception Error4usage if its type is not among validFieldTypes.
  */
  Field4define addField( String fieldName, String validFieldTypes) throws Error4usage, Error4field{
    openedCheck();
    // The tests expect Error4field for a name the file lacks, and expect a lookup of "name" to
    // find NAME.
    Field4define definition = getFieldInfo( fieldName);
    // validFieldTypes lists the allowed type letters: Field4char passes "CDLMBG", so binding the N
    // field AGE with it gives indexOf -1 and Error4usage.
    if( validFieldTypes.indexOf( definition.getType()) < 0)
      throw new Error4usage( "Field " + fieldName + " is of type " + definition.getType());
    fields.addElement( new Field4contents( definition));
    fieldsAreValid = false;
    return definition;
  }

  public abstract Code4 getCode4();
  protected abstract void refreshFieldList() throws IOException, Error4message, Error4unexpected;
  abstract void openedCheck() throws Error4usage;
  protected abstract Field4define getFieldInfo( String fieldName) throws Error4field;

  public abstract void append() throws Error4unexpected, Error4usage, Error4locked, Error4unique,
                                       Error4message, IOException;
  public abstract void blank() throws IOException, Error4usage, Error4locked, Error4unique;
  public abstract int bottom() throws Error4usage, Error4unexpected, Error4locked, Error4message;
  public abstract void close() throws Error4usage, Error4unexpected;
  public abstract void create( String dataFileName, Field4info dataFields, Tag4info indexTags)
                              throws Error4usage, Error4unexpected, Error4file;
  public abstract void createIndex( String indexFileName, Tag4info indexTags)
                                   throws Error4usage, Error4unexpected, Error4unique, Error4file;
  /**
   * The tests expect Error4usage for record 0 and Error4entry for a number past the record count.
   */
  public abstract void go( int recordNumber) throws Error4usage, Error4unexpected, Error4message,
                                                    Error4locked, Error4entry;
  public abstract void lockAdd( int recordNumber) throws Error4usage;
  public abstract void lockAddAll() throws Error4usage;
  public abstract void lockAddAppend() throws Error4usage;
  public abstract void lockAddFile() throws Error4usage;
  public abstract void open( String dataFileName) throws IOException, Error4usage, Error4unexpected,
                                                         Error4file, Error4message;
  public abstract void openIndex( String indexFileName) throws Error4usage, Error4unexpected,
                                                               Error4file, FileNotFoundException;
  public abstract void pack() throws Error4usage, Error4unexpected, Error4locked, Error4unique;
  /**
   * The tests expect the current record as a fraction: top of five records 0.0, the third 0.5,
   * past the end 1.0, and position(0.25) landing on record 2.
   */
  public abstract double position() throws Error4usage, Error4unexpected, Error4locked;
  public abstract int position( double newPosition) throws Error4usage, Error4unexpected,
                                                           Error4message, Error4locked, Error4entry;
  public abstract int recCount() throws Error4usage;
  public abstract int recNo() throws Error4usage;
  public abstract void refreshRecord();
  public abstract void reindex() throws Error4usage, Error4unexpected, Error4locked, Error4unique;
  /**
   * The tests expect 0 on a match or key prefix, 2 when seek stops on the next greater key, and 3
   * when the value is past every key.
   */
  public abstract int seek( double seekValue) throws Error4usage, Error4unexpected, Error4message,
                                                     Error4locked, Error4entry;
  public abstract int seek( String seekValue) throws Error4usage, Error4unexpected, Error4message,
                                                     Error4locked, Error4entry;
  public abstract int seek( byte[] seekValue) throws Error4usage, Error4unexpected, Error4message,
                                                     Error4locked, Error4entry;
  public abstract int seek( Date seekValue) throws IOException, Error4usage, Error4unexpected,
                                                   Error4message, Error4locked, Error4entry;
  public abstract int seekUnicode( String seekValue) throws Error4usage, Error4unexpected,
                                                            Error4message, Error4locked, Error4entry;
  public abstract void select( String indexName) throws Error4usage, Error4unexpected, Error4tagName;
  /**
   * The tests expect 0 when the skip lands on a record; skipping 1 past the last of five returns 3
   * and leaves recNo at 6.
   */
  public abstract int skip( int numberToSkip) throws Error4usage, Error4unexpected, Error4message,
                                                     Error4locked;
  public abstract int top() throws Error4usage, Error4unexpected, Error4message, Error4locked;
  public abstract void update() throws Error4usage, Error4unexpected, Error4locked, Error4unique,
                                       Error4message, IOException;
}
