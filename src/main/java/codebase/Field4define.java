package codebase;

/** Contains the information about a field. */

final class Field4define {
  private String  name;
  private char    type;
  private int     length;
  private int     decimals;
  private boolean nulls;
  private short   number;

  /**
   * @exception Error4usage if the name is empty or too large, the type unknown, or the length or
   *            decimals do not fit the type.
   * @exception NullPointerException if the name is null.
   */
  Field4define( String name, char type, int length, int decimals, boolean nulls) throws Error4usage{
    if( name == null)
      throw new NullPointerException();
    if( name.length() == 0 || name.length() > 10)
      throw new Error4usage( "fieldName must have 1 to 10 characters");
    boolean valid;
    switch( type){
      case 'C': valid = length >= 1 && length <= 254;                                 break;
      case 'N':
      case 'F': valid = length >= 1 && length <= 20 && decimals >= 0 && decimals < length; break;
      case 'D': valid = length == 8;                                                  break;
      case 'L': valid = length == 1;                                                  break;
      case 'M':
      case 'B':
      case 'G': valid = true;                                                         break;
      default : valid = false;                                                        break;
    }
    if( ! valid)
      throw new Error4usage( "Invalid definition of field " + name);
    this.name     = new String( name);
    this.type     = type;
    this.length   = length;
    this.decimals = decimals;
    this.nulls    = nulls;
  }

  String getName(){     return name; }
  char   getType(){     return type; }
  int    getLength(){   return length; }
  int    getDecimals(){ return decimals; }
  short  getNumber(){   return number; }

  void setNumber( short number){
    this.number = number;
  }
}
