package codebase;

import java.io.IOException;

/** A numeric field: types N and F. */

public class Field4number extends Field4 {
  /** Binds the named field of the data file. */
  public Field4number( Data4 data, String fieldName) throws IOException, Error4usage, Error4unexpected, Error4field, Error4message{
    super( data, fieldName, "NF");
  }

  /** Returns the value; null for a null or blanked field. */
  public Double value() throws IOException, Error4message, Error4unexpected{
    return (Double) current().contents;
  }

  public void assign( double value) throws IOException, Error4message, Error4unexpected{
    current().contents = Double.valueOf( value);
  }

  @Override
  public void setBlank() throws IOException, Error4unexpected, Error4message{
    current().setBlank();
  }
}
