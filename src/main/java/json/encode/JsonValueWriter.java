/*
 * Writes Java values as JSON through Android's JsonWriter, choosing a form for each value by its
 * runtime type. Named fields go through writeObject or writeNamedValue, which write the name and
 * then hand the value to writeValue. writeValue recurses into arrays, collections and maps and
 * consults the two encoder tables, passing itself to encoders so they can write nested fields and
 * primitives back through it. The ignoreNulls flag decides whether a null field is written as null
 * or left out.
 */
package json.encode;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.json.EncodingException;
import app.json.FieldDescriptor;
import app.json.ObjectEncoder;
import app.json.PrimitiveWriter;
import app.json.ValueEncoder;
import app.json.ValueWriter;

public final class JsonValueWriter
    implements ValueWriter, PrimitiveWriter
{
    public final JsonWriter writer;
    public final boolean ignoreNulls;
    /**
     * Keyed by exact class; writeValue wraps whatever these encoders write in a JSON object.
     */
    public final Map objectEncoders;
    /**
     * Also keyed by exact class; these encoders write a single value themselves, with no object
     * around it.
     */
    public final Map valueEncoders;
    /**
     * Used for any object that no earlier rule in writeValue matched, inside its own JSON object.
     */
    public final ObjectEncoder fallbackEncoder;
    public final boolean active = true;

    /**
     * The maps and fallback are kept as given, not copied, so entries added to those same maps
     * later are seen by this writer.
     */
    public JsonValueWriter(Writer output, HashMap objectEncoderMap, HashMap valueEncoderMap, EncoderAdapter fallback, boolean ignoreNulls)
    {
        writer = new JsonWriter(output);
        objectEncoders = objectEncoderMap;
        valueEncoders = valueEncoderMap;
        fallbackEncoder = fallback;
        this.ignoreNulls = ignoreNulls;
    }

    @Override
    public final ValueWriter writeBoolean(FieldDescriptor field, boolean flag)
        throws IOException
    {
        String name = field.name;
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(flag);
        return this;
    }

    @Override
    public final ValueWriter writeDouble(FieldDescriptor field, double value)
            throws IOException
    {
        String name = field.name;
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final ValueWriter writeInt(FieldDescriptor field, int value)
            throws IOException
    {
        String name = field.name;
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final ValueWriter writeLong(FieldDescriptor field, long value)
            throws IOException
    {
        String name = field.name;
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final PrimitiveWriter writeBoolean(boolean flag)
            throws IOException
    {
        ensureActive();
        writer.value(flag);
        return this;
    }

    /**
     * With ignoreNulls a null value leaves out both the name and the value, so the field is
     * absent; otherwise the name is written followed by JSON null.
     */
    @Override
    public final ValueWriter writeObject(FieldDescriptor field, Object obj)
            throws IOException
    {
        String name = field.name;
        if(ignoreNulls)
        {
            if(obj != null)
            {
                ensureActive();
                writer.name(name);
                writeValue(obj);
            }
        } else
        {
            ensureActive();
            writer.name(name);
            if(obj == null)
                writer.nullValue();
            else
                writeValue(obj);
        }
        return this;
    }

    @Override
    public final PrimitiveWriter writeString(String value)
            throws IOException
    {
        ensureActive();
        writer.value(value);
        return this;
    }

    /**
     * Checks types in a fixed order and uses the first match, so earlier rules win: a Number
     * subclass, a Collection or a Map is never looked up in the encoder tables, and a registered
     * object encoder beats a value encoder for the same class. Lookups use getClass(), so a
     * subclass of a registered type falls through to the enum test and then the fallback.
     */
    public final JsonValueWriter writeValue(Object obj)
            throws IOException
    {
        if(obj == null)
        {
            writer.nullValue();
            return this;
        }
        if(obj instanceof Number)
        {
            writer.value((Number)obj);
            return this;
        }
        if(obj.getClass().isArray())
        {
            // Byte arrays become one Base64 string rather than an array of numbers; flag 2 is
            // Base64.NO_WRAP, so the string has no line breaks.
            if(obj instanceof byte[])
            {
                byte bytes[] = (byte[])obj;
                ensureActive();
                writer.value(Base64.encodeToString(bytes, 2));
                return this;
            }
            // Other arrays become JSON arrays in index order, e.g. new int[]{1, 2} is written as
            // [1,2]. Number[] and other object arrays recurse per element, so nested arrays and
            // null elements go through the same rules.
            writer.beginArray();
            int length;
            int index;
            if(obj instanceof int[])
            {
                int ints[] = (int[])obj;
                length = ints.length;
                for(index = 0; index < length; index++)
                {
                    int intValue = ints[index];
                    writer.value(intValue);
                }

            } else
            if(obj instanceof long[])
            {
                long longs[] = (long[])obj;
                length = longs.length;
                for(index = 0; index < length; index++)
                {
                    long longValue = longs[index];
                    ensureActive();
                    writer.value(longValue);
                }

            } else
            if(obj instanceof double[])
            {
                double doubles[] = (double[])obj;
                length = doubles.length;
                for(index = 0; index < length; index++)
                {
                    double doubleValue = doubles[index];
                    writer.value(doubleValue);
                }

            } else
            if(obj instanceof boolean[])
            {
                boolean flags[] = (boolean[])obj;
                length = flags.length;
                for(index = 0; index < length; index++)
                {
                    boolean flagValue = flags[index];
                    writer.value(flagValue);
                }

            } else
            if(obj instanceof Number[])
            {
                Number numbers[] = (Number[])obj;
                length = numbers.length;
                for(index = 0; index < length; index++)
                {
                    Number number = numbers[index];
                    writeValue(number);
                }

            } else
            {
                Object objects[] = (Object[])obj;
                length = objects.length;
                for(index = 0; index < length; index++)
                {
                    Object element = objects[index];
                    writeValue(element);
                }

            }
            writer.endArray();
            return this;
        }
        // Collections are written as arrays in their iterator's order.
        if(obj instanceof Collection)
        {
            Collection collection = (Collection)obj;
            writer.beginArray();
            for(Iterator iterator = collection.iterator(); iterator.hasNext();)
            {
                Object element = iterator.next();
                writeValue(element);
            }

            writer.endArray();
            return this;
        }
        // Maps become JSON objects whose member names are the keys; each entry goes through
        // writeNamedValue, so ignoreNulls applies to map values the same way as to fields.
        if(obj instanceof Map)
        {
            Map map = (Map)obj;
            writer.beginObject();
            Iterator entries = map.entrySet().iterator();
            do
            {
                if(!entries.hasNext())
                    break;
                java.util.Map.Entry entry = (java.util.Map.Entry)entries.next();
                Object key = entry.getKey();
                try
                {
                    String name = (String)key;
                    Object value = entry.getValue();
                    writeNamedValue(name, value);
                }
                catch(ClassCastException exception)
                {
                    throw new EncodingException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", new Object[] {
                        key, key.getClass()
                    }), exception);
                }
            } while(true);
            writer.endObject();
            return this;
        }
        // The object encoder writes only the members; the braces come from here.
        ObjectEncoder objectEncoder = (ObjectEncoder)objectEncoders.get(obj.getClass());
        if(objectEncoder != null)
        {
            writer.beginObject();
            objectEncoder.encode(obj, this);
            writer.endObject();
            return this;
        }
        ValueEncoder valueEncoder = (ValueEncoder)valueEncoders.get(obj.getClass());
        if(valueEncoder != null)
        {
            valueEncoder.encode(obj, this);
            return this;
        }
        // Enums without an encoder are written as the int from NumberedEnum.getValue() when they
        // implement it, otherwise as their constant name, e.g. a constant RED becomes "RED".
        if(obj instanceof Enum)
        {
            if(obj instanceof NumberedEnum)
            {
                int number = ((NumberedEnum)obj).getValue();
                ensureActive();
                writer.value(number);
                return this;
            }
            String name = ((Enum)obj).name();
            ensureActive();
            writer.value(name);
            return this;
        } else
        {
            // When the fallback is a kind-0 EncoderAdapter, this throws an EncodingException after
            // the opening brace has been written.
            writer.beginObject();
            fallbackEncoder.encode(obj, this);
            writer.endObject();
            return this;
        }
    }

    /**
     * Same null handling as writeObject, but the name is a plain string; map entries use it. For
     * the map {"a": null}, ignoreNulls false gives {"a":null} and true gives {}.
     */
    public final JsonValueWriter writeNamedValue(String name, Object obj)
        throws IOException
    {
        if(ignoreNulls)
        {
            if(obj != null)
            {
                ensureActive();
                writer.name(name);
                writeValue(obj);
            }
        } else
        {
            ensureActive();
            writer.name(name);
            if(obj == null)
                writer.nullValue();
            else
                writeValue(obj);
        }
        return this;
    }

    public final void ensureActive()
    {
        if(!active)
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        else
            return;
    }
}
