/*
 * Builds the encoder lookup tables: objectEncoders for types written as JSON objects and
 * valueEncoders for types written as bare values. String, Boolean and Date are preset as value
 * types, and a kind-0 EncoderAdapter is the fallback.
 */
package json.encode;

import java.util.HashMap;

import app.json.ObjectEncoder;
import app.json.config.EncoderRegistry;

public final class EncoderConfig
    implements EncoderRegistry
{

    public static final EncoderAdapter defaultEncoder = new EncoderAdapter(0);
    public static final PrimitiveEncoder stringEncoder = new PrimitiveEncoder(0);
    public static final PrimitiveEncoder booleanEncoder = new PrimitiveEncoder(1);
    public static final DateEncoder dateEncoder = new DateEncoder();
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final EncoderAdapter fallbackEncoder;
    public boolean ignoreNullValues;

    public EncoderConfig()
    {
        objectEncoders = new HashMap();
        valueEncoders = new HashMap();
        fallbackEncoder = defaultEncoder;
        ignoreNullValues = false;
        valueEncoders.put(String.class, stringEncoder);
        objectEncoders.remove(String.class);
        valueEncoders.put(java.lang.Boolean.class, booleanEncoder);
        objectEncoders.remove(java.lang.Boolean.class);
        valueEncoders.put(java.util.Date.class, dateEncoder);
        objectEncoders.remove(java.util.Date.class);
    }

    /**
     * Moves the type into the object table and out of the value table, so a type never sits in
     * both, and returns this for chaining.
     */
    public final EncoderRegistry registerEncoder(Class type, ObjectEncoder encoder)
    {
        objectEncoders.put(type, encoder);
        valueEncoders.remove(type);
        return this;
    }

}
