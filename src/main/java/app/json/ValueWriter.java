/*
 * Contract for writing boolean, double, long, int or object values to a JsonWriter2; each method
 * returns a ValueWriter, so calls can be chained.
 */
package app.json;

import java.io.IOException;

/**
 * Interface for writing different types of values.
 */
public interface ValueWriter {
    
    ValueWriter writeBoolean(JsonWriter2 writer, boolean value) throws IOException;
    
    ValueWriter writeDouble(JsonWriter2 writer, double value) throws IOException;
    
    ValueWriter writeLong(JsonWriter2 writer, long value) throws IOException;
    
    ValueWriter writeInt(JsonWriter2 writer, int value) throws IOException;
    
    ValueWriter writeObject(JsonWriter2 writer, Object value) throws IOException;
}
