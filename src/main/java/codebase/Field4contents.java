package codebase;

/** One field bound to a Data4: its definition and its contents. */

class Field4contents {
  private static final byte[] BYTES  = new byte[ 0];
  private static final Double DOUBLE = Double.valueOf( 0);

  /** null for the record deletion flag. */
  Field4define definition;
  /** byte[] or Double, as getType() gives; null for a null field. */
  Object       contents;

  Field4contents( Field4define definition){
    this.definition = definition;
  }

  /** Returns an object of the contents type: Double for N and F fields, byte[] otherwise. */
  Object getType(){
    if( definition != null && ( definition.getType() == 'N' || definition.getType() == 'F'))
      return DOUBLE;
    return BYTES;
  }

  /** Gives the contents the blank value: spaces, no memo contents, a blank number. */
  void setBlank(){
    if( definition == null)
      contents = new byte[]{ (byte)' ' };
    else
    if( getType() == DOUBLE)
      contents = null;
    else{
      byte blank[] = new byte[ definition.getLength()];
      java.util.Arrays.fill( blank, (byte)' ');
      contents = blank;
    }
  }
}
