package codebase;

import java.io.IOException;

/**
<font size=1>

<table cellspacing=3 cellpadding=3 border=0>
<tr><td><IMG SRC=codebase/ssm.gif></tr>
<tr><td> Field4 is the superclass of the field classes.
It binds a field to a data file.</tr>
</table>


<IMG SRC=codebase/ssm.gif>


</font>
*/
public abstract class Field4 {
  static final byte NULL_VALUE = 0x00;

  protected Data4 d4;
  protected Field4define definition;
  /** The contents of this field in the field list of d4. */
  Field4contents contents;

  /** Constructor which causes this Field4 to be added to the passed Data4 specific field list.
  *  @param data the Data file to which the field is bound.
  */
  protected Field4( Data4 data) throws IOException, Error4usage, Error4unexpected, Error4field, Error4message{
    // This constructor leaves definition null, which Data4jni reads as the record deletion flag;
    // the accessors below dereference definition and throw NullPointerException on such a field.
    d4 = data;
    d4.addField();
    contents = (Field4contents) d4.fields.lastElement();
  }

  /**
  *
  *  @param data the Data file to which the field is bound.
  *  @param fieldName the name of the field in the specified Data file.
  *  @param validFieldTypes the valid field types of the class instantiating this constructor.
  *
  */
  protected Field4( Data4 data, String fieldName, String validFieldTypes) throws IOException, Error4usage, Error4unexpected, Error4field, Error4message{
    // All three arguments are checked before any member is set.
    if( data == null || fieldName == null || validFieldTypes == null)
      throw new NullPointerException();
    d4                  = data;
    definition          = data.addField( fieldName, validFieldTypes);
    contents            = (Field4contents) d4.fields.lastElement();
  }

  /** Returns the contents, first read again from the current record when they are stale. */
  Field4contents current() throws IOException, Error4message, Error4unexpected{
    if( ! d4.fieldsAreValid)
      d4.refreshFieldList();
    return contents;
  }

  /** Sets the field to blank. */
  public abstract void setBlank() throws IOException, Error4unexpected, Error4message;


  /** Returns the number of decimal places in this field.
  *  @return <code>int</code> number of decimals.
  */
  public final int decimals(){
    return definition.getDecimals();
  }

  /** Returns the length of the field.
  *  @return the length of the field.
  */
  public final int length(){
    return definition.getLength();
  }

  /** Returns the field position.
  * @return <code>short</code> the position of this field in the data file.
  */
  protected final short number(){
    return definition.getNumber();
  }

  /** Returns the field name.
  *  @return <code>String</code> of the field name.
  */
  public final String name(){
    // Returns a new String, so callers never share the stored name object.
    return new String( definition.getName());
  }

  /** Returns a character that represents the field type.
  *  @return <code>char</code> of the field type character.
  */
  public  char   type(){
    return definition.getType();
  }
}
