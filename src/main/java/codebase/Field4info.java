package codebase;

import java.util.Vector;

/** Holds the definitions of the fields of a data file to be created. */

public class Field4info {
  private Vector createFields = new Vector();

  /** Returns the vector containing the field definitions. */
  protected Vector getFields(){
    return createFields;
  }

  /** Appends the definition of a single field to this Field4info.
      @exception Error4usage if the field cannot be defined that way.
  */
  synchronized public void add( String name, char type, int length, int decimals, boolean nulls)
                           throws Error4usage{
    createFields.addElement( new Field4define( name, type, length, decimals, nulls));
  }
}
