/*
 * Reuses the fields store, head, buffer and size with a different meaning per constructor or use.
 * These are a lock and an ArrayDeque for takeLast and isEmpty2, a name-to-CreatorProperty map and
 * an ordered property array for findProperty, createContext and finishBuild, and a per-class
 * SoftPool and factory for acquire and release. In the chunked array-builder use, appendChunk
 * links each full array into a chain of TaskDispatcher nodes and returns a larger empty array.
 * buildArray, buildTypedArray and drainTo then join the chunks with the last, partly filled array
 * and call reset, which keeps the tail array for getBuffer or copyToBuffer to reuse.
 */
package app.finder.json;

import app.ads2.NativeFinderEntity;
import search.SearchEvent;
import search.SearchSource;
import app.dispatch5.TaskDispatcher;
import app.feed.AppViewHolder;
import app.feed.SuggestAdapter;
import pool.ObjectFactory;
import pool.PoolRegistry;
import pool.SoftPool;
import app.search.base.AdClickListener;
import app.search.config2.SearchPrefs;
import app.search.expression.TaggedHolder;
import app.tracking.SuggestionLoader;
import app.ui.util.ImeMessageHandler;
import app.util7.AppUtils;
import stats.ClickStats;
import ads_mobile_sdk.MessageBuilders;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JavaType;
import com.mi.appfinder.common.bean.FinderEntity;

import java.lang.ref.SoftReference;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import logging.Logger;

import build.BuildState;
import maps.ArrayMap;
import source.BufferSource;
import text.FileNamesKt;
import deser.ReadContext;
import deser.Instantiator;
import deser.CreatorProperty;
import cfg.BeanConfig;
import databind.PropertyName;
import databind.DeserFeature;
import objectid.ObjectIdReader;
import core.JsonParser;

/**
 * Shared holder that serves, depending on the constructor used, as a
 * creator property lookup, a chunked array builder, a soft-reference object
 * pool, a locked queue or an ad click listener.
 */
public class PropertyValueBufferLib implements AdClickListener {

    /**
     * The lock object in the queue use, the property map in the creator use, the SoftPool in the
     * pool use and the tail chunk in the builder use.
     */
    public Object store;
    public static Handler handler;
    public static HandlerThread handlerThread;
    /**
     * The property count in the creator use, the pool capacity in the pool use and, in the builder
     * use, the number of elements held in linked chunks, not counting the current partial array.
     */
    public int size;

    public Object head;
    public Object buffer;

    /**
     * Queue use: store is a private lock object that takeLast and isEmpty2 synchronize on, and
     * head is a deque pre-sized to the given capacity.
     */
    public PropertyValueBufferLib(final int size, final BufferSource buffer) {
        this.store = new Object();
        this.size = size;
        this.head = new ArrayDeque<Object>(size);
        this.buffer = buffer;
    }

    public PropertyValueBufferLib(ReadContext ctxt, Instantiator creator,
            CreatorProperty[] creatorProps,
            boolean hasUnwrapped, boolean strictNameMatch) {
        this.head = creator;
        // The lookup uses a small ArrayMap when unwrapped properties are present and a HashMap
        // otherwise.
        store = hasUnwrapped ?
            new ArrayMap(3) : new HashMap<String, CreatorProperty>();
        size = creatorProps.length;
        buffer = new CreatorProperty[size];

        // Alternate names come from the annotation introspector and are cached on the property, so
        // each property is looked up at most once; an empty result is cached as an empty list so
        // it is not looked up again.
        if (strictNameMatch) {
            final BeanConfig config = ctxt.config;
            for (final CreatorProperty prop : creatorProps) {
                if (!prop.isVirtual()) {
                    List<PropertyName> names = prop.cachedNames;
                    if (names == null) {
                        names = config.annotationIntrospector().findPropertyNames(prop.getType());
                        if (names == null) {
                            names = Collections.emptyList();
                        }
                        prop.cachedNames = names;
                    }
                    if (!names.isEmpty()) {
                        for (final PropertyName name : names) {
                            // Let's leave dups ok, no validation here
                            ((HashMap<String, CreatorProperty>) store).put(name.simpleName, prop);
                        }
                    }
                }
            }
        }
        // Runs after the alias pass, so a property's own simple name replaces any alias entry with
        // the same text; virtual properties keep their slot in the array but get no name entry.
        for (int i = 0, len = creatorProps.length; i < len; ++i) {
            final CreatorProperty prop = creatorProps[i];
            ((CreatorProperty[]) buffer)[i] = prop;
            if (!prop.isVirtual()) {
                ((HashMap<String, CreatorProperty>) store).put(prop.propName.simpleName, prop);
            }
        }
    }

    /**
     * Pool use: one object is created up front only to learn the pooled class. All instances for
     * that class share one SoftPool in the global registry, which grows to the largest size
     * requested, and the first object is pooled at once.
     */
    public PropertyValueBufferLib(final ObjectFactory manager, final int size) {
        this.buffer = new TaggedHolder(this, 3);
        // A size below 1 throws IllegalArgumentException before any object is created or
        // registered.
        if (size >= 1) {
            this.head = manager;
            this.size = size;
            final Object obj = manager.create();
            final Class<?> key = obj.getClass();

            final HashMap map = PoolRegistry.pools;
            synchronized (map) {
                SoftPool registry = (SoftPool) map.get(key);
                if (registry == null) {
                    registry = new SoftPool(size, key);
                    map.put(key, registry);
                } else {
                    registry.ensureCapacity(size);
                }

                this.store = registry;
            }
            this.release(obj);
        } else {
            this.size = ((TaggedHolder) this.buffer).hashCode();
            throw new IllegalArgumentException("manager cannot be null and size cannot less then 1");
        }
    }


    public static void incrementBucket(SparseIntArray histogram, long value) {
        if (histogram != null) {
            // Divides by one million rounding half up: 1,499,999 goes to bucket 1 and 1,500,000 to
            // bucket 2. Negative values are not counted, and a null histogram is ignored.
            int bucket = (int) ((value + 500000L) / 1000000);
            if (value >= 0L) {
                int counter = histogram.get(bucket);
                histogram.put(bucket, counter + 1);
            }
        }
    }

    /**
     * Each property that is not yet resolved gets a copy with its creator deserializer, so the
     * caller's array is left as it was; strict name matching is always off on this path.
     */
    public static PropertyValueBufferLib buildBuffer(ReadContext ctxt,
            Instantiator creator, CreatorProperty[] srcProps, boolean hasUnwrapped)
    {
        final int len = srcProps.length;
        CreatorProperty[] creatorProps = new CreatorProperty[len];
        for (int i = 0; i < len; ++i) {
            CreatorProperty prop = srcProps[i];
            if (!prop.isResolved()) {
                prop = prop.withValueDeserializer(ctxt.findCreatorDeserializer(prop.type, prop));
            }
            creatorProps[i] = prop;
        }
        return new PropertyValueBufferLib(ctxt, creator, creatorProps, hasUnwrapped, false);
    }

    /**
     * Copies each linked chunk in order, then the first size entries of the last array, and checks
     * that the total equals offset. For example, chunks of 12 and 24 plus 5 entries must give 41.
     */
    public void copyChunks(final Object list, final int offset,
            final Object[] array, final int size) {
        int destOffset = 0;
        for (TaskDispatcher chunk = (TaskDispatcher) this.head; chunk != null;
                chunk = (TaskDispatcher) chunk.next) {
            final Object elements = chunk.target;
            final int length = ((Object[]) elements).length;
            System.arraycopy(elements, 0, list, destOffset, length);
            destOffset += length;
        }
        System.arraycopy(array, 0, list, destOffset, size);
        destOffset += size;
        if (destOffset != offset) {
            throw new IllegalStateException(FileNamesKt.format(offset, destOffset,
                    "Should have gotten ", " entries, got "));
        } else {
            return;
        }
    }

    /**
     * Keeps the tail chunk's array as the reusable buffer, so its capacity is not lost, then drops
     * the chain and the count.
     */
    public void reset() {
        final TaskDispatcher chunk = (TaskDispatcher) this.store;
        if (chunk != null) {
            this.buffer = (Object[]) chunk.target;
        }
        this.store = null;
        this.head = null;
        this.size = 0;
    }

    /**
     * Takes references from the top of the pool down and clears each slot it checks; the first one
     * still holding a live object is returned. If none is found, the factory creates a new object.
     * After close() the store is null and this throws.
     */
    public Object acquire() {
        Object obj = null;
        final SoftPool pool = (SoftPool) this.store;
        if (pool != null) {

            synchronized (pool) {
                int index = pool.count;
                SoftReference[] refList = pool.refs;
                int count = index;
                while (count != 0) {
                    final int target = count - 1;
                    final SoftReference ref = refList[target];
                    if (ref != null) {
                        obj = ref.get();
                        refList[target] = null;
                        if (obj != null) {
                            pool.count = target;
                            break;
                        }
                    }
                    count = target;
                }
            }

            if (obj != null) {
                return obj;
            } else {
                ObjectFactory factory = (ObjectFactory) this.head;
                return factory.create();
            }
        } else {
            throw new IllegalStateException("Cannot acquire object after close()");
        }
    }

    /**
     * Links the full array as the new tail and adds its length to size. The next array doubles
     * below 16384 entries (12 becomes 24), grows by a quarter below 262144 (20000 becomes 25000)
     * and keeps the same length above that.
     */
    public Object[] appendChunk(final Object[] values) {
        final TaskDispatcher next = new TaskDispatcher(1, values, null);
        if ((TaskDispatcher) this.head == null) {
            this.store = next;
            this.head = next;
        } else {
            final TaskDispatcher tail = (TaskDispatcher) this.store;
            // The tail must be the last node; a tail that already has a successor means the chain
            // is broken, so this throws.
            if ((TaskDispatcher) tail.next != null) {
                throw new IllegalStateException();
            }
            tail.next = next;
            this.store = next;
        }
        int newLen = values.length;
        this.size += newLen;
        if (newLen < 16384) {
            newLen = newLen + newLen;
        } else if (newLen < 262144) {
            newLen = newLen + (newLen >> 2);
        }
        return new Object[newLen];
    }

    public Object finishBuild(final ReadContext ctxt,
            final BuildState replacement) {
        final Instantiator creator = (Instantiator) this.head;

        final Object bean;
        final int count = replacement.count;
        final Object[] buffer = replacement.values;
        final CreatorProperty[] props = (CreatorProperty[]) this.buffer;
        // Missing arguments are tracked in a BitSet when one exists, otherwise in the int
        // missingMask; when count is zero or less, no argument slot is filled here.
        final boolean present = !(count <= 0 || replacement.bits == null);
        if (present) {
            final BitSet bits = (BitSet) replacement.bits;
            int index = 0;
            final int size = buffer.length;
            int curr = index;
            do {
                // Every clear bit below the buffer length marks an argument not seen in the input,
                // and it gets the value that deserialize returns for that property.
                curr = bits.nextClearBit(curr);
                if (curr < size) {
                    index = curr + 1;
                    buffer[curr] = replacement.deserialize(props[curr]);
                    curr = index;
                } else {
                    break;
                }
            } while(true);
        } else if (count > 0) {
            // A 0 bit means missing: with mask 0b101 and three arguments, only index 1 is filled.
            int mask = replacement.missingMask;
            for (int i = 0, len = buffer.length; i < len; ++i, mask >>= 1) {
                if ((mask & 1) == 0) {
                    buffer[i] = replacement.deserialize(props[i]);
                }
            }
        }

        final ReadContext context = (ReadContext) replacement.context;
        // With this feature on, any argument still null after filling is reported as an input
        // mismatch that names the property and its index.
        if (context.isEnabled(DeserFeature.FAIL_ON_NULL_CREATOR_PROPERTIES)) {
            for (int i = 0, len = props.length; i < len; ++i) {
                if (buffer[i] == null) {
                    final CreatorProperty prop = props[i];
                    final JavaType type = prop.type;
                    context.reportInputMismatch(
                            "Null value for creator property '%s' (index %d); `DeserializationFeature.FAIL_ON_NULL_FOR_CREATOR_PARAMETERS` enabled",
                            new Object[] {prop.propName.simpleName, i});
                    throw null;
                }
            }
        }

        // The bean is created from the filled argument array; a null bean skips id binding and the
        // pending updates.
        bean = creator.createFromObjectWith(ctxt, buffer);
        if (bean != null) {
            final ObjectIdReader idReader = (ObjectIdReader) replacement.idRef;
            if (idReader != null) {
                final Object key = replacement.idValue;
                if (key != null) {
                    // The id is bound to the bean, and set on its id property when there is one
                    ctxt.resolveObjectId(key, idReader.generator).bindItem(bean);
                    if (idReader.idProperty != null) {
                        idReader.idProperty.set(bean, key);
                    }
                } else {
                    final String message = MessageBuilders.r("No Object Id found for an instance of ",
                            ClassNames.describe(bean), ", to assign to property '")
                            .append(idReader.propertyName).append("'").toString();
                    ctxt.reportPropertyMismatch(idReader.idProperty, message, new Object[0]);
                    throw null;
                }
            }

            // Pending updates form a linked list through holder, and each one is applied to the
            // new bean in list order.
            SuggestionLoader ref = (SuggestionLoader) replacement.pending;
            while (ref != null) {
                ref.apply(bean);
                ref = (SuggestionLoader) ref.holder;
            }
        }
        return bean;
    }

    /**
     * Appends every element of each linked chunk, then the first bufSize entries of buffer, then
     * resets so the builder can be reused.
     */
    public void drainTo(final Object[] buffer, final int bufSize, final ArrayList res) {
        for (TaskDispatcher curr = (TaskDispatcher) this.head; curr != null;
                curr = (TaskDispatcher) curr.next) {
            final Object[] myBuffer = (Object[]) curr.target;
            for (int i = 0, len = myBuffer.length; i < len; ++i) {
                res.add(myBuffer[i]);
            }
        }
        for (int i = 0, len = bufSize; i < len; ++i) {
            res.add(buffer[i]);
        }
        reset();
    }

    public Object[] buildArray(final int len, final Object[] lastChunk) {
        // The result length is the linked-chunk count plus len; copyChunks checks that exactly
        // that many entries were copied.
        final Object[] result = new Object[size + len];
        copyChunks(result, size + len, lastChunk, len);
        reset();
        return result;
    }

    public Object[] buildTypedArray(final Object[] lastChunk, final int len,
            final Class<?> type) {
        final int total = size + len;
        // Array.newInstance gives an array whose element type is the given class, so the copy into
        // it fails with ArrayStoreException on an element of another type.
        Object[] result = (Object[]) Array.newInstance(type, total);
        copyChunks(result, total, lastChunk, len);
        reset();
        return result;
    }

    public Object takeLast() {
        // Synchronizes on the lock object; on an empty deque removeLast throws
        // NoSuchElementException.
        synchronized (this.store) {
            return ((ArrayDeque<Object>) this.head).removeLast();
        }
    }

    public void release(final Object obj) {
        final SoftPool pool = (SoftPool) this.store;
        if (pool != null) {
            // For factory kind 0 the pooled StringBuilder is emptied first, so a later acquire
            // gets it with no leftover text.
            switch (((ObjectFactory) this.head).kind) {
                case 0:
                    ((StringBuilder) obj).setLength(0);
                    break;
                default:
                    break;
            }


            synchronized (pool) {
                int index = pool.count;
                final SoftReference[] refList = pool.refs;
                // Below capacity the object is pushed on top; when full, it takes the first slot
                // whose reference is null or cleared, and if every slot is live the object is not
                // kept.
                if (index < pool.max) {
                    refList[index] = new SoftReference(obj);
                    ++index;
                    pool.count = index;
                } else {
                    int i = 0;
                    do {
                        if (i >= index) {
                            break;
                        }
                        if (refList[i] != null
                                && refList[i].get() != null) {
                            ++i;
                            continue;
                        }
                        refList[i] = new SoftReference(obj);
                        break;
                    } while(true);
                }
            }

            ((ObjectFactory) this.head).getClass();
        } else {
            throw new IllegalStateException("Cannot release object after close()");
        }
    }

    /**
     * Returns null for a name that is neither a property's own simple name nor, under strict
     * matching, one of its alternate names.
     */
    public CreatorProperty findProperty(String name) {
        return (CreatorProperty) ((HashMap<String, CreatorProperty>) this.store).get(name);
    }

    public boolean isEmpty2() {
        synchronized (this.store) {
            return ((ArrayDeque<Object>) this.head).isEmpty();
        }
    }

    public Object[] getBuffer() {
        // Resets first, so the returned array is the last tail chunk when there was one, or a new
        // 12-slot array if nothing was kept.
        this.reset();
        Object[] buffer = (Object[]) this.buffer;
        if (buffer == null) {
            this.buffer = buffer = new Object[12];
        }
        return buffer;
    }

    public Object[] copyToBuffer(final int w, final Object[] list) {
        reset();
        Object[] buffer = (Object[]) this.buffer;
        // A kept array is reused when it holds at least w entries; otherwise a new one of max(12,
        // w) is made, for example 12 for w 5 and 40 for w 40.
        if (buffer == null || buffer.length < w) {
            this.buffer = new Object[Math.max(12, w)];
        }
        System.arraycopy(list, 0, (Object[]) this.buffer, 0, w);
        return (Object[]) this.buffer;
    }

    public BuildState createContext(final JsonParser jp, final ReadContext ctxt,
            final ObjectIdReader rec) {
        // The state is sized by the creator property count, so its value array lines up index for
        // index with the property array that finishBuild reads.
        return new BuildState(jp, ctxt, this.size, rec);
    }

}
