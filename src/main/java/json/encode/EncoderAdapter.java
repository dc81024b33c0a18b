/*
 * Encodes objects by a numeric kind fixed at construction: kind 1 writes a Map.Entry as a key
 * field and a value field through the ValueWriter, and every other kind, including the 0 used for
 * EncoderConfig's fallback, fails with an EncodingException naming the object's class.
 */
package json.encode;

import java.io.IOException;
import java.util.Map;

import app.json.EncodingException;
import app.json.ObjectEncoder;
import app.json.ValueWriter;

public final class EncoderAdapter implements ObjectEncoder
{
    public final int kind;

    public EncoderAdapter(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final void encode(Object o, Object writer)
            throws IOException
    {
        switch(kind)
        {
            default:
                throw new EncodingException((new StringBuilder("Couldn't find encoder for type ")).append(o.getClass().getCanonicalName()).toString());
            case 0:
                throw new EncodingException((new StringBuilder("Couldn't find encoder for type ")).append(o.getClass().getCanonicalName()).toString());
            // Writes a map entry as its key and value fields
            case 1:
                // Both casts throw ClassCastException when kind 1 is given something other than a
                // Map.Entry and a ValueWriter.
                Map.Entry entry = (Map.Entry)o;
                ValueWriter valuewriter = (ValueWriter)writer;
                valuewriter.writeObject(app.encoding.EntryFields.KEY, entry.getKey());
                valuewriter.writeObject(app.encoding.EntryFields.VALUE, entry.getValue());
                break;
        }
    }
}
