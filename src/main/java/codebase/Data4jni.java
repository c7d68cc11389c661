/*
 * Wraps one open data file whose native handle is held in DATA4, passing each database operation
 * to a private native method and turning the returned status code into a specific Error4 subclass
 * or an Error4unexpected. Field values are cached in the inherited fields vector of
 * Field4contents, and fieldsAreValid records whether that cache still matches the current record.
 * Navigation methods such as go, seek, skip, top, bottom and position clear or reset the cache, so
 * the next refreshFieldList reads values from native code. append and update write every cached
 * value back before committing. Most public methods call openedCheck first, so open or create must
 * succeed before them, and close zeroes the handle and drops the cache.
 */
package codebase;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/** Associated with a single open Data file. Database access is performed
    through native methods.
*/

public class Data4jni extends Data4{

  /**
   * Read for cb.getLastError() when a native status is not matched, and returned by getCode4.
   */
  private Code4jni cb;
  /**
   * Native handle of the open file; 0 means no file is open, which openedCheck and finalize test.
   * open and create set it and close resets it to 0.
   */
  private long DATA4;  

  /** lockAdd() constant: lock all records. */
  private static final int LOCKALL = -1; 

  /** lockAdd() constant: lock for appending records. */
  private static final int LOCKAPPEND = -2; 

  /** lockAdd() constant: lock the Data file. */ 
  private static final int LOCKFILE = -3;

  /** Default Constructor. */
  public Data4jni () {
    // No Code4jni is attached here, so cb stays null.
    super();
  }

  /** Constructs a Data4jni with the specified codeBase. */
  public Data4jni ( Code4jni codeBase) throws Error4usage {
    super();
    if (codeBase == null)
      throw new NullPointerException ("Code4jni is null");
    if (! (codeBase instanceof Code4jni))
      throw new Error4usage ("Data4jni must be initialized with a Code4jni type.");
    cb = codeBase;
  }

  /** Constructs a data4 with the specified codeBase and opens the specified data file.
      @param dataFileName data file name.
  */
  public Data4jni ( Code4jni codeBase, String dataFileName) throws IOException, Error4usage, Error4unexpected, Error4file, Error4message {
    // Runs before open so that cb is already set when open's error path reads cb.getLastError().
    this(codeBase);
    if (dataFileName == null)
      throw new NullPointerException ("dataFileName is null");
    open(dataFileName);
  }

  /** Ensure that DATA4 has been closed. */
  @Override
  protected synchronized void finalize() throws IOException, Error4usage, Error4unexpected {
    // Closes only a still-open handle, because close on a zero handle would throw Error4usage from
    // openedCheck.
    if ( DATA4 != 0)
      close();
  }

  @Override
  public Code4 getCode4() {
    return cb; 
  }

  @Override
  protected void refreshFieldList() throws IOException, Error4message, Error4unexpected{
    Field4contents field;
    Object        contentsType;

    // The Java type held by each cached field picks the read path: byte[] goes through
    // getByteArray and Double through getDouble.
    int size = fields.size();
    for( int i = 0; i < size; i++){
      field        = (Field4contents) fields.elementAt (i);
      contentsType = field.getType();

      if( contentsType instanceof byte[])
        getByteArray( field);
      else
      if( contentsType instanceof Double)
        getDouble( field);
      else
        throw new RuntimeException( "unrecognized field type \"" +
                                    field.definition.getName()   +
                                    "\"");
    }
    // Set only after every field was read, so later reads skip the native calls until navigation
    // clears the flag again.
    fieldsAreValid = true;
  }

  @Override
  final void openedCheck () throws Error4usage {
    // A zero handle means open or create never succeeded or close already ran.
    if ( DATA4 == 0 )
      throw new Error4usage ("Database not open");
  }

  //*********************** NATIVE Instance *********************************

  private native byte   fieldType    ( String fieldName);
  private native short  fieldNumber  ( String fieldName);
  private native int    fieldLength  ( String fieldName);
  private native int    fieldDecimals( String fieldName);

  @Override
  protected Field4define getFieldInfo( String fieldName) throws Error4field{
    char           type;
    Field4define definition;
    int            length;

    // A zero type character from native code means the name is not a field of this file.
    type = (char) fieldType( fieldName);
    if( type == 0)
      throw new Error4field( fieldName);

    // For 'B', 'G' and 'M' fields the length is fixed at 0 and not asked of the native layer;
    // every other type takes fieldLength.
    switch( type){
      case 'B':
      case 'G':
      case 'M': length = 0;                  break;
      default : length = fieldLength(fieldName);  break;
    }

    try {
      definition = new Field4define( fieldName,
                                     type,
                                     length,
                                     fieldDecimals( fieldName),
                                     false);
    } catch( Error4usage e){ // cannot happen
      // Field4define may throw Error4usage, but this method declares only Error4field, so the
      // checked exception is rethrown unchecked.
      throw new RuntimeException( e.toString());
    }
    // Stores the field's position in the file as the native layer reports it.
    definition.setNumber( fieldNumber( fieldName));
    return definition;
  }

  private native void   aliasJ( String newAlias);

  public synchronized void alias(String newAlias) throws Error4usage{
    openedCheck();
    aliasJ( newAlias);
  }

  private native String  aliasJ();

  public synchronized String alias() throws Error4usage{
    openedCheck();
    return aliasJ();
  }

  private native short   appendJ();
  private native short   appendStartJ( boolean blank);

  @Override
  public synchronized void append() 
                throws Error4unexpected, Error4usage, 
                       Error4locked, Error4unique, 
                       Error4message, IOException {
    Object         contentType;
    int            size;
    Field4contents field;
    short          appendCode;
    // The cache is read before appendStartJ, so the new record is filled from values taken from
    // the current record plus any caller changes.
    openedCheck();
    if( ! fieldsAreValid)
      refreshFieldList();

    // Starts a new record in native code; the loop below writes each cached value into it, and
    // appendJ commits it.
    appendStartJ( true);

    size = fields.size();
    for( int i = 0; i < size; i++){
      field = (Field4contents) fields.elementAt( i);
      if( field.getType() instanceof byte[])
        putByteArray( field); else
      if( field.getType() instanceof Double)
        putDouble   ( field); else
      throw new RuntimeException( "unrecognized field type \"" +
                                  field.definition.getName()   +
                                  "\"");
    }

    // Status -340 (Error4.UNIQUE) and 20 both become Error4unique.
    appendCode = appendJ();
    switch( appendCode){
      case Error4.UNIQUE:
      case 20:
        throw new Error4unique();

      // The cache already holds exactly what was written, so it stays valid.
      case 0:
        // fields are not invalidated.
        return;

      case Error4.LOCKED:
        throw new Error4locked();

      default:
        // Unmatched codes report cb.getLastError(), not appendCode itself.
        throw new Error4unexpected( cb.getLastError());
    }
  }

  @Override
  public synchronized void blank() throws IOException, Error4usage, Error4locked, Error4unique {
    openedCheck();
    // Only the Java-side cache is cleared; nothing reaches the file until append or update.
    clearFields();
  }

  private native short   bottomJ();

  @Override
  public synchronized int bottom() 
                              throws Error4usage, Error4unexpected, 
                                     Error4locked, Error4message {
    openedCheck();
    // Status 0 leaves the cache stale for the new record; status 3 clears the cache instead and is
    // returned to the caller as is.
    short resultCode =  bottomJ();
    switch( resultCode){
      case 0:
        fieldsAreValid = false;
        break;

      case Error4.LOCKED:
        throw new Error4locked();

      case 3:
        clearFields();
        break;

      default:
        // Unlike most methods here, the unmatched status itself is passed on, not
        // cb.getLastError().
        throw new Error4unexpected( resultCode);
      }
    return resultCode;
  }

  private native short   closeJ();

  @Override
  public synchronized void close()
                        throws Error4usage, Error4unexpected {
    openedCheck();
    // The handle and cache are dropped before the status is checked, so a failing close still
    // leaves this object closed.
    short status = closeJ();
    DATA4         = 0; 
    clearFields   ();
    fields        = null;
    fileName      = null;

    if( status != 0)
      throw new Error4unexpected( status);
  }

  private native long    createJ( String dataFileName, Field4define fieldArray[], Tag4define tagArray[]);

  @Override
  public synchronized void create( String dataFileName, Field4info dataFields, Tag4info indexTags)
                        throws Error4usage, Error4unexpected, Error4file {

    if( dataFileName == null)
      throw new NullPointerException( "dataFileName is null");
    if( dataFields == null)
      throw new NullPointerException( "dataFields is null");

    // The native call takes an array, so the Field4define entries are copied out of the vector in
    // order.
    int fieldCount = dataFields.getFields().size();
    Field4define fieldArray[] = new Field4define[ fieldCount]; // allocate

    for( int i = 0; i < fieldCount; i++)
      fieldArray[ i] = (Field4define) dataFields.getFields().elementAt( i);

    Tag4define tagArray[]; 
    // A null indexTags sends a null tag array, so the file is created without tags.
    if( indexTags == null)
      tagArray = null;
    else           
      tagArray = indexTags.getTagArray();

    long tempData = createJ( dataFileName, fieldArray, tagArray);

    // Success is judged from cb.getLastError(), not from the returned handle.
    switch( cb.getLastError()){
      case 0:
        break; // success

      case Error4.CREATE:
        throw new Error4file( "Error creating " + dataFileName);

      default:
        throw new Error4unexpected( cb.getLastError());
    }

    // assign defaults and members
    try{
      // Any file already open is closed only after the new one was created, and errors from that
      // close are ignored so the new handle is still kept.
      if( DATA4 != 0)
        close();
    }catch( Error4 e){}

    // The new handle gets an empty field list; fields are bound afterwards through addField.
    DATA4    = tempData;
    fields   = new Vector();
    fileName = new String( dataFileName);
    clearFields();
  }

  private native short   i4create( String indexFileName, Tag4define tagArray[]);

  @Override
  public synchronized void createIndex( String indexFileName, Tag4info indexTags)
                        throws Error4usage, Error4unexpected, Error4unique, 
                               Error4file {
    openedCheck();
    if( indexTags == null)
      throw new NullPointerException( "indexTags is null");

    // A null indexFileName is passed through; in the Error4.CREATE case below the message then
    // names the production index file.
    short  createStatus = i4create( indexFileName, indexTags.getTagArray());

    // fields are not invalidated.

    switch( createStatus){
    case Error4.UNIQUE:
      throw new Error4unique();

    case Error4.CREATE:
      if( indexFileName == null) 
        throw new Error4file( "Error creating production index file");
      else
        throw new Error4file( "Error creating "  + indexFileName);

    case 0:
      break; // success

    default:
      throw new Error4unexpected( cb.getLastError());
    }
  }

  private native short   goJ( int rec);

  @Override
  public synchronized void go( int recordNumber) 
                          throws Error4usage, Error4unexpected, 
                                 Error4message, Error4locked, Error4entry{
    openedCheck();
    // Record numbers start at 1; values below 1 are rejected before reaching native code.
    if( recordNumber < 1)
      throw new  Error4usage ("recordNumber is less than 1");
    // Cleared before the native call, so the cache is stale even when the move fails.
    fieldsAreValid = false;
    short goStatus = goJ( recordNumber);
    switch( goStatus){
    case Error4.ENTRY:
      throw new Error4entry();

    case Error4.LOCKED:
      throw new Error4locked();

    case 0:
      break; // success

    default:
      throw new Error4unexpected( cb.getLastError());
    }
  }

  private native short lockAddJ( int rec);

  @Override
  public synchronized void lockAdd( int recordNumber)
                               throws Error4usage {
    openedCheck();
    if( recordNumber < 1)
      throw new Error4usage( "recordNumber is less than 1.");
    // The native status is ignored, so a lock that cannot be queued raises nothing here.
    lockAddJ( recordNumber);
  }

  @Override
  public synchronized void lockAddAll() throws Error4usage{
    openedCheck();
    // The negative sentinels -1, -2 and -3 can never match a real record number, since lockAdd
    // rejects anything below 1.
    lockAddJ( LOCKALL);
  }

  @Override
  public synchronized void lockAddAppend() throws Error4usage{
    openedCheck();
    lockAddJ( LOCKAPPEND);
  }

  @Override
  public synchronized void lockAddFile() throws Error4usage{
    openedCheck();
    lockAddJ( LOCKFILE);
  }

  private native short   memoCompressJ();

  public synchronized void memoCompress()
                        throws Error4usage, Error4locked, Error4unexpected{
    openedCheck();
    // Status 0 succeeds and Error4.LOCKED (50) becomes Error4locked; everything else reports
    // cb.getLastError().
    short resultCode = memoCompressJ();
    switch( resultCode){
      case 0:
        break; // success

      case Error4.LOCKED:
        throw new Error4locked();

      default:
        throw new Error4unexpected( cb.getLastError());
    }
  }

  private native long   openJ( String dataFileName);

  @Override
  public synchronized void open( 
                                String         dataFileName)
                        throws IOException, Error4usage, 
                               Error4unexpected, Error4file,
                               Error4message {

    if( dataFileName == null)
      throw new NullPointerException();

    // Open by native code method.
    long tempData = openJ( dataFileName);

    // A nonzero handle means success.
    if( tempData != 0)
      fieldsAreValid = false;
    else{
      // Integer division groups the open errors -60 through -69: for example -64 / 10 is -6, while
      // -59 / 10 is -5 and falls to Error4unexpected.
      if( cb.getLastError()/ 10 == -6)
        throw new Error4file( "Error opening " + dataFileName);
      throw new Error4unexpected( cb.getLastError());
    }

    // if another data file is open by this instance, close it
    if( DATA4 != 0)
      close();

    // assign defaults and members
    DATA4    = tempData;
    // A fresh, empty field list; fields bound to the previous file are not carried over.
    fields   = new Vector();
    fileName = new String( dataFileName);
  }

  private native short   openIndexJ( String indexFileName);

  @Override
  public synchronized void openIndex( String indexFileName)
                        throws Error4usage, Error4unexpected, Error4file,
                               FileNotFoundException {
    openedCheck();
    // Each open error code maps to its own message; Error4.OPENFIND (-64) becomes
    // FileNotFoundException instead of Error4file.
    switch( openIndexJ( indexFileName)){
    case 0:
      // fields are not invalidated
      break;

    case Error4.OPEN:
      throw new Error4file( "Error opening " + indexFileName);

    case Error4.OPENPER:
      throw new Error4file( "Permission error opening " + indexFileName);

    case Error4.OPENACC:
      throw new Error4file( "Access error opening " + indexFileName);

    case Error4.OPENINST:
      throw new Error4file( indexFileName + " is already open");

    case Error4.OPENFIND:
      throw new FileNotFoundException( indexFileName);

    default:
      throw new Error4unexpected( cb.getLastError());
    }
  }

  private native short   packJ();

  @Override
  public synchronized void pack() 
                           throws Error4usage, Error4unexpected, 
                                  Error4locked, Error4unique {
    openedCheck();
    // Status 0 succeeds, 50 is a lock and -340 a duplicate key; everything else reports
    // cb.getLastError().
    short resultCode = packJ();
    switch( resultCode){
    case 0: 
      break; // success

    case Error4.LOCKED:
      throw new Error4locked();

    case Error4.UNIQUE:
      throw new Error4unique();

    default:
      throw new Error4unexpected( cb.getLastError());
    }
  }

  private native double   positionJ();

  @Override
  public synchronized double position() 
                                        throws Error4usage, Error4unexpected, 
                                               Error4locked {
    // No openedCheck runs before this native call.
    double resultCode = positionJ();

    // A result from 0 up to but not including 2 is a position and is returned directly; anything
    // else is cut to short and treated as a status, so 50.0 becomes Error4locked.
    if(( resultCode < 0.0) || ( resultCode >= 2.0))
    switch( (short) resultCode){
      case 0:
        break; // success

      case Error4.LOCKED:
        throw new Error4locked();

      default:
        throw new Error4unexpected( (short) resultCode);
    }
    return resultCode;
  }

  private native int    positionJ( double newPosition);

  @Override
  public synchronized int position( double newPosition) 
                                        throws Error4usage, Error4unexpected,
                                               Error4message, Error4locked,
                                               Error4entry {
    openedCheck();
    // Status 3 clears the cache; both 0 and 3 are returned to the caller.
    int resultCode = positionJ( newPosition);
    switch( resultCode){
      case Error4.ENTRY:
        throw new Error4entry();

      case 0:
        break;

      case 3:
        clearFields();
        break;

      case Error4.LOCKED:
        throw new Error4locked();

      default:
        throw new Error4unexpected( (short) resultCode);
    }
    // Reached only for codes 0 and 3, after which field values must be read again.
    fieldsAreValid = false;
    return resultCode;
  }

  private native int    recCountJ();

  @Override
  public synchronized int recCount() throws Error4usage{
    openedCheck();
    return recCountJ();
  }

  private native int    recNoJ();

  @Override
  public synchronized int recNo() throws Error4usage{
    openedCheck();
    return recNoJ();
  }

  private native short  refreshRecordJ();

  @Override
  public void refreshRecord(){
    // Unlike the other operations this is not synchronized, runs no openedCheck and ignores the
    // native status.
    fieldsAreValid = false;
    refreshRecordJ();
  }

  private native short  reindexJ();

  @Override
  public synchronized void reindex()
                                 throws Error4usage, Error4unexpected, Error4locked, Error4unique {
    openedCheck();
    // Rebuilds the index tags; a duplicate key in a unique tag gives Error4unique.
    short resultCode = reindexJ();
    switch( resultCode){
    case 0:
      break;

    case Error4.LOCKED:
      throw new Error4locked();

    case Error4.UNIQUE:
      throw new Error4unique();

    default:
      throw new Error4unexpected( cb.getLastError());
    }
  }

  private native short seekJ( double seekValue);

  @Override
  public synchronized int seek( double seekValue) 
                               throws Error4usage, Error4unexpected, 
                                      Error4message, Error4locked,
                                      Error4entry {
    // No openedCheck runs before this native call.
    short resultCode = seekJ( seekValue);

    switch( resultCode){
    case 0:
      break;

    case Error4.ENTRY:
      throw new Error4entry();

    // Status 2 is accepted like 0 and returned to the caller.
    case 2:
      break;

    case Error4.LOCKED:
      throw new Error4locked();

    case 3:
      clearFields();
      break;

    default:
      throw new Error4unexpected( resultCode);
    }
    // Reached for codes 0, 2 and 3, so the cache is always stale or cleared after a seek that does
    // not throw.
    fieldsAreValid = false;
    return resultCode;
  }

  private native short seekJ( String seekValue);

  @Override
  public int seek( String seekValue)
                  throws Error4usage, Error4unexpected, 
                         Error4message, Error4locked, Error4entry {
    // The string becomes bytes in the platform default charset and goes through the byte[] path;
    // seekUnicode passes the String to native code instead.
    return seek( seekValue.getBytes() );
  }

  private native short seekJ( byte seekValue[]);

  @Override
  public synchronized int seek( byte[] seekValue)
                               throws Error4usage, Error4unexpected, 
                                      Error4message, Error4locked, Error4entry {
    openedCheck();
    if( seekValue == null)
      throw new NullPointerException();
    // Same status handling as seek(double): 0 and 2 pass, 3 clears the cache, -300 means no entry
    // and 50 a lock.
    short resultCode = seekJ( seekValue);

    switch( resultCode){
    case 0:
      break;

    case Error4.ENTRY:
      throw new Error4entry();

    case 2:
      break;

    case Error4.LOCKED:
      throw new Error4locked();

    case 3:
      clearFields();
      break;

    default:
      throw new Error4unexpected( resultCode);
    }
    fieldsAreValid = false;
    return resultCode;
  }

  @Override
  public int seek( Date seekValue) 
                  throws IOException, Error4usage, 
                         Error4unexpected, Error4message, 
                         Error4locked, Error4entry {
    if( seekValue == null)
      throw new NullPointerException();
    // The date is turned into a string by Code4jni.dateToString and then takes the String path.
    return seek( Code4jni.dateToString( seekValue));
  }

  private native short seekUnicodeJ(String seekValue);

  @Override
  public synchronized int seekUnicode( String seekValue) 
                          throws Error4usage, Error4unexpected,
                                 Error4message, Error4locked,
                                 Error4entry {
    openedCheck();
    if( seekValue == null)
      throw new NullPointerException();
    // The String reaches native code without byte conversion.
    short resultCode = seekUnicodeJ( seekValue);

    switch( resultCode){
    case 0:
      break;

    case Error4.ENTRY:
      throw new Error4entry();

    case 2:
      break;

    case Error4.LOCKED:
      throw new Error4locked();

    case 3:
      clearFields();
      break;

    default:
      throw new Error4unexpected( resultCode);
    }
    fieldsAreValid = false;
    return resultCode;
  }

  private native short selectJ( String indexName);

  @Override
  public synchronized void select( String indexName)
                    throws Error4usage, Error4unexpected, Error4tagName {
    openedCheck();
    // Chooses the tag that orders later navigation; a name the native layer does not know gives
    // Error4tagName.
    short resultCode = selectJ( indexName );

    switch( resultCode){
    case 0:
      break; // success

    case Error4.TAG_NAME:
      throw new Error4tagName();

    default:
      throw new Error4unexpected( cb.getLastError());
    }
  }

  private native short skipJ( int numberToSkip);

  @Override
  public synchronized int skip( int numberToSkip)
                               throws Error4usage, Error4unexpected, 
                                      Error4message, Error4locked {
    openedCheck();
    // Status 4 and 0 both pass; status 3 clears the cache, and each of them is returned.
    short resultCode = skipJ( numberToSkip);
    switch( resultCode){
    case 4:
      break;

    case 0:
      break;

    case Error4.LOCKED:
      throw new Error4locked();

    case 3:
      clearFields();
      break;

    default:
      throw new Error4unexpected( resultCode);
    }

    fieldsAreValid = false;
    return resultCode;
  }

  /**
   * Called directly as native code with no openedCheck in Java.
   */
  public synchronized native void tagRemove( String tagName)
         throws Error4tagName;

  private native short topJ();

  @Override
  public synchronized int top()
                             throws Error4usage, Error4unexpected, 
                                    Error4message, Error4locked{
    openedCheck();
    // Status 3 clears the cache and is returned like 0.
    short returnval = topJ();
    switch( returnval){
    case 0:
      break; // success

    case 3:
      clearFields();
      break;

    case Error4.LOCKED:
      throw new Error4locked();

    default:
      throw new Error4unexpected( returnval);
    }
    fieldsAreValid=false;
    return returnval;
  }

  // For update()
  private native short flushJ();

  @Override
  public synchronized void update()
                               throws Error4usage, Error4unexpected, Error4locked,
                                       Error4unique, Error4message,
                                       IOException {
    openedCheck();
    // Stale cache values are read first, so fields the caller did not set are written back with
    // their current values.
    if( ! fieldsAreValid)
      refreshFieldList();

    Field4contents field;
    int size = fields.size();
    for( int i = 0; i < size; i++){
      field = (Field4contents) fields.elementAt( i);
      if( field.getType() instanceof byte[])
        putByteArray( field); else
      if( field.getType() instanceof Double)
        putDouble   ( field); else
      throw new RuntimeException( "unrecognized field type \"" +
                                    field.definition.getName()   +
                                    "\"");
    }
    // No appendStart precedes this, so the values go into the current record; flushJ then writes
    // it out.
    short updateCode = flushJ();
    switch( updateCode){
      case Error4.UNIQUE:
        throw new Error4unique();

      case 0:
        return;

      case Error4.LOCKED:
        throw new Error4locked();

      default:
        throw new Error4unexpected( cb.getLastError());
    }
  }

  private native boolean f4null(   String fieldName);
  private native void    f4assignNull(   String fieldName);
  private native byte[]  f4binary( String fieldName);

  /**
   * Reads the record's deletion flag, which is held in the field list like a field.
   */
  private native boolean deleteJ(); // used for functions which behave as fields

  protected void getByteArray( Field4contents field){
    // the field contents are binary and of unknown significance to jni
    if( field.definition == null){ // record deletion flag
      // Deleted maps to '*' and not deleted to ' '.
      if( deleteJ())
        field.contents = new byte[]{(byte)'*' };
      else
        field.contents = new byte[]{(byte)' ' };
      return;
    }

    // Checked first so a null field is cached as null and not read as binary.
    if( f4null(  field.definition.getName()))
      field.contents = null;
    else
      field.contents = f4binary( field.definition.getName());
  }

  private native short f4assign( String field, byte[] value);
  private native short deleteJ(  boolean mark);

  protected void putByteArray( Field4contents field){
    // the field contents are binary and of unknown significance to jni
    if( field.definition==null){ // record deletion flag
      // Only the first byte counts: ' ' undeletes and any other value, such as '*', marks the
      // record deleted; an empty array throws ArrayIndexOutOfBoundsException.
      if( ((byte[])  field.contents)[ 0] == ' ')
        deleteJ( false);
      else
        deleteJ( true);
      return;
    }

    // Null contents store a null field value and skip f4assign.
    if( field.contents == null)
      f4assignNull( field.definition.getName());
    else
      f4assign(  field.definition.getName(), 
                 (byte[]) field.contents);
  }

  private native double f4double( String fieldName);

  protected void getDouble( Field4contents field){
    // A null field is cached as null and not as a Double.
    if( f4null( field.definition.getName()))
      field.contents = null;
    else
      field.contents = new Double( f4double( field.definition.getName()));
  }

  private native short f4assign( String fieldName, double value);

  protected void putDouble( Field4contents field){
    // Contents must be a Double or null; any other object fails the cast.
    if( field.contents == null)
      f4assignNull( field.definition.getName());
    else
      f4assign( field.definition.getName(),
                ((Double) field.contents).doubleValue());
  }

  private native boolean f4boolean( String fieldName);
  private native short   f4assign(  String fieldName, boolean value);
  private native String  f4str(        String fieldName);
  private native short   f4assign(  String fieldName, String value);
  private native String  f4strUnicode( String fieldName);
  private native short   f4assignUnicode( String fieldName, String value);
}
