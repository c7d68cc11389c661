package codebase;

import java.io.IOException;

/** A field whose contents are bytes: types C, D, L, M, B and G, or the record deletion flag. */

public class Field4char extends Field4 {
  /** Binds the named field of the data file. */
  public Field4char( Data4 data, String fieldName) throws IOException, Error4usage, Error4unexpected, Error4field, Error4message{
    super( data, fieldName, "CDLMBG");
  }

  /** Binds the record deletion flag, which reads "*" for a deleted record and " " otherwise. */
  public Field4char( Data4 data) throws IOException, Error4usage, Error4unexpected, Error4field, Error4message{
    super( data);
  }

  /** Returns the contents; null for a null field. */
  public String str() throws IOException, Error4message, Error4unexpected{
    byte value[] = (byte[]) current().contents;
    if( value == null)
      return null;
    return new String( value);
  }

  public void assign( String value) throws IOException, Error4message, Error4unexpected{
    current().contents = value.getBytes();
  }

  @Override
  public void setBlank() throws IOException, Error4unexpected, Error4message{
    current().setBlank();
  }
}
