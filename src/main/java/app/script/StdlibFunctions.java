package app.script;

import app.reflect.ReflectFunction;

import starter.ActivityStarter;

import app.expression.FunctionValue;

import kotlin.Pair;

import app.flow.ProducerKt;
import app.flow.SuccessCodeFunction;
import app.flow.NotReadyCodeFunction;
import app.flow.SingleSourceInvoker;
import app.flow.PairSourceInvoker;
import app.flow.ProduceInInvoker;
import app.flow.ConflatedInvoker;
import app.flow.MappedInvoker;
import app.flow.PairedCollector;
import app.flow.SingleCollector;
import app.flow.ChannelCloser;
import app.flow.MaxCodeFunction;
import app.flow.ErrorCodeFunction;

import app.collections.CardCache;

import app.util.ArrayUtils;
import app.util.Iterable2;
import app.util.JsonUtils;

import app.convert.CallbackTask;

import app.dispatch5.PendingActions;

import app.text.StringFunctions;

import app.coroutines.AdCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.math.ops.DualArgMapContinuation;
import app.math.ops.MathFunctions;
import app.math.ops.ArcTanFunction;
import app.math.ops.SqrtFunction;
import app.math.ops.TanhFunction;
import app.math.ops.ArcTanhFunction;
import app.math.ops.ArcSinFunction;
import app.math.ops.SinhFunction;
import app.math.ops.SinFunction;
import app.math.ops.SingleArgMapContinuation;
import app.math.ops.CosFunction;
import app.math.ops.CoshFunction;
import app.math.ops.TanFunction;
import app.math.ops.ArcCosFunction;
import app.math.ops.ArcCoshFunction;
import app.math.ops.CotFunction;
import app.math.ops.SequenceFunctions;

/**
 * Assembles a name-to-value map of built-ins: math constants and functions, reflected trig and
 * sequence functions wrapped as FunctionValues, collection, string, set, conversion and JSON
 * helpers, plus a nested map of channel operations. createStdlib builds a new HashMap on each call
 * from these function objects, with the JSON pair taken from the one shared jsonCodec. The groups
 * are merged in a fixed order, so a group copied later wins any key it shares with an earlier one.
 */
public abstract class StdlibFunctions {
    /**
     * Created once, when the class loads, with the default JSON format; every createStdlib call
     * reuses its decoder and encoder rather than making new ones.
     */
    public static final PendingActions jsonCodec = new PendingActions(app.json.JsonFormat.DEFAULT);

    /**
     * Returns a new mutable map on each call, so a caller can add or remove entries without
     * changing the map returned by another call, although the function objects inside are shared.
     */
    public static HashMap createStdlib() {
        // PI and E are boxed to Double so they can sit in the map beside the function values. sqrt
        // is the only entry here that is built inline; the rest are shared fields of
        // MathFunctions.
        Map math = JsonUtils.mapOf(
                new Pair("PI", Double.valueOf(Math.PI)),
                new Pair("E", Double.valueOf(Math.E)),
                new Pair("log", MathFunctions.log),
                new Pair("ln", MathFunctions.ln),
                new Pair("log2", MathFunctions.log2),
                new Pair("log10", MathFunctions.log10),
                new Pair("min", MathFunctions.min),
                new Pair("max", MathFunctions.max),
                new Pair("pow", MathFunctions.pow),
                new Pair("sqrt", new FunctionValue(new SqrtFunction(2, null))),
                new Pair("floor", MathFunctions.floor),
                new Pair("ceil", MathFunctions.ceil),
                new Pair("round", MathFunctions.round),
                new Pair("abs", MathFunctions.abs)
        );

        // Each single-argument function is registered under its own name.
        Iterable trigFunctions = (Iterable) ArrayUtils.asList(new ReflectFunction[]{
                SinFunction.INSTANCE, ArcSinFunction.INSTANCE, SinhFunction.INSTANCE,
                CosFunction.INSTANCE, CoshFunction.INSTANCE,
                TanFunction.INSTANCE, ArcCosFunction.INSTANCE, ArcCoshFunction.INSTANCE,
                CotFunction.INSTANCE, ArcTanFunction.INSTANCE,
                TanhFunction.INSTANCE, ArcTanhFunction.INSTANCE,
        });
        // sizeOrDefault only sets the list's starting capacity, so a wrong estimate costs a
        // resize, not correctness. The twelve functions listed above yield twelve name/function
        // pairs.
        ArrayList singleArgEntries = new ArrayList(Iterable2.sizeOrDefault(trigFunctions, 10));
        for (ReflectFunction fn : (Iterable<ReflectFunction>) trigFunctions) {
            // The key is the reflected function's own getName result, so changing that name
            // changes the built-in's script name. Each function is wrapped in a
            // SingleArgMapContinuation before it becomes a FunctionValue.
            singleArgEntries.add(new Pair(
                    fn.getName(),
                    new FunctionValue(new SingleArgMapContinuation(null, fn))
            ));
        }
        // The single-argument entries extend the math map, and the combined map becomes the base
        // that the sequence entries extend in turn.
        Map trig = JsonUtils.plus(math, singleArgEntries);
        // Only one sequence function is listed, so the loop below adds a single entry, wrapped
        // with DualArgMapContinuation instead of the single-argument wrapper.
        Iterable seqFunctions = (Iterable) ActivityStarter.listOf(SequenceFunctions.INSTANCE);
        ArrayList dualArgEntries = new ArrayList(Iterable2.sizeOrDefault(seqFunctions, 10));
        for (ReflectFunction fn : (Iterable<ReflectFunction>) seqFunctions) {
            dualArgEntries.add(new Pair(
                    fn.getName(),
                    new FunctionValue(new DualArgMapContinuation(null, fn))
            ));
        }
        // seq now holds the math, trig and sequence entries, and it is the first group copied into
        // the result.
        Map seq = JsonUtils.plus(trig, dualArgEntries);

        // Every value here is a prebuilt field on CardCache, so all maps built by createStdlib
        // share the same objects.
        Map collections = JsonUtils.mapOf(
                new Pair("HashMap", CardCache.hashMap),
                new Pair("len", CardCache.len),
                new Pair("contains", CardCache.contains),
                new Pair("notContains", CardCache.notContains),
                new Pair("containsValue", CardCache.containsValue),
                new Pair("containsAll", CardCache.containsAll),
                new Pair("map", CardCache.map),
                new Pair("mapIndexed", CardCache.mapIndexed),
                new Pair("flatMap", CardCache.flatMap),
                new Pair("reduce", CardCache.reduce),
                new Pair("fold", CardCache.fold),
                new Pair("filter", CardCache.filter),
                new Pair("filterIndexed", CardCache.filterIndexed),
                new Pair("take", CardCache.take),
                new Pair("firstOrNull", CardCache.firstOrNull),
                new Pair("lastOrNull", CardCache.lastOrNull),
                new Pair("subList", CardCache.subList),
                new Pair("mapKeys", CardCache.mapKeys),
                new Pair("mapOf", CardCache.mapOf),
                new Pair("mapOfNotNull", CardCache.mapOfNotNull),
                new Pair("mapValues", CardCache.mapValues),
                new Pair("to", CardCache.to),
                new Pair("groupBy", CardCache.groupBy),
                new Pair("sortBy", CardCache.sortBy),
                new Pair("sortByFields", CardCache.sortByFields),
                new Pair("entries", CardCache.entries),
                new Pair("keys", CardCache.keys),
                new Pair("values", CardCache.values)
        );

        // Unlike the collection helpers, each channel operation is constructed anew on every call.
        // reduce and filter pass a ProducerKt operator as the first constructor argument, where
        // the others pass 2. The key names do not follow the wrapper class names, so check this
        // table, not the class, before changing an entry.
        Map channels = JsonUtils.mapOf(
                new Pair("first", new FunctionValue(new ProduceInInvoker(2, null))),
                new Pair("last", new FunctionValue(new ConflatedInvoker(2, null))),
                new Pair("map", new FunctionValue(new MappedInvoker(2, null))),
                new Pair("mapNotNull", new FunctionValue(new PairedCollector(2, null))),
                new Pair("reduce", new FunctionValue(new SingleSourceInvoker(ProducerKt.reduceOperator, null))),
                new Pair("filter", new FunctionValue(new PairSourceInvoker(ProducerKt.filterOperator, null))),
                new Pair("toList", new FunctionValue(new SingleCollector(2, null))),
                new Pair("close", new FunctionValue(new ChannelCloser(2, null))),
                new Pair("NewBufferedChannel", new FunctionValue(new NotReadyCodeFunction(2, null))),
                new Pair("NewUnlimitedChannel", new FunctionValue(new MaxCodeFunction(2, null))),
                new Pair("NewConflatedChannel", new FunctionValue(new ErrorCodeFunction(2, null))),
                new Pair("NewRendezvousChannel", new FunctionValue(new SuccessCodeFunction(2, null)))
        );

        // String helpers, all shared fields of StringFunctions; none of their keys repeat a
        // collections key.
        Map strings = JsonUtils.mapOf(
                new Pair("startsWith", StringFunctions.startsWith),
                new Pair("endsWith", StringFunctions.endsWith),
                new Pair("toUpper", StringFunctions.toUpper),
                new Pair("toLower", StringFunctions.toLower),
                new Pair("toCapitalized", StringFunctions.toCapitalized),
                new Pair("replace", StringFunctions.replace),
                new Pair("split", StringFunctions.split),
                new Pair("joinToString", StringFunctions.joinToString),
                new Pair("substring", StringFunctions.substring),
                new Pair("drop", StringFunctions.drop),
                new Pair("dropLast", StringFunctions.dropLast),
                new Pair("indexOf", StringFunctions.indexOf),
                new Pair("lastIndexOf", StringFunctions.lastIndexOf)
        );

        // Set helpers, all shared fields of AdCache.
        Map sets = JsonUtils.mapOf(
                new Pair("setOf", AdCache.setOf),
                new Pair("toSet", AdCache.toSet),
                new Pair("intersect", AdCache.intersect),
                new Pair("symmetricDiff", AdCache.symmetricDiff)
        );

        // Both casts throw ClassCastException if the codec's decoder or encoder is not a
        // FunctionValue, which would make every createStdlib call fail.
        Map json = JsonUtils.mapOf(
                new Pair("decodeJsonObject", (FunctionValue) jsonCodec.decoder),
                new Pair("encodeJsonObject", (FunctionValue) jsonCodec.encoder)
        );

        // Merge order matters: HashMap.putAll replaces existing values, so for any key held by two
        // groups, the group copied later wins.
        HashMap result = new HashMap();
        result.putAll(seq);
        result.putAll(collections);
        // The channel operations sit under the single key channels, so their map, reduce, filter
        // and toList do not clash with the top-level collection and conversion entries of the same
        // names.
        result.put("channels", channels);
        // The conversion and hashing helpers are copied in after the collections. None of these
        // keys repeats a collections key; toList exists only here at the top level.
        result.putAll(JsonUtils.mapOf(
                new Pair("toDouble", CallbackTask.toDouble),
                new Pair("toLong", CallbackTask.toLong),
                new Pair("toString", CallbackTask.toString),
                new Pair("toDoubleOrNull", CallbackTask.toDoubleOrNull),
                new Pair("toLongOrNull", CallbackTask.toLongOrNull),
                new Pair("toBoolean", CallbackTask.toBoolean),
                new Pair("toList", CallbackTask.toList),
                new Pair("hashOf", CallbackTask.hashOf),
                new Pair("sha256", CallbackTask.sha256),
                new Pair("md5", CallbackTask.md5)
        ));
        result.putAll(strings);
        result.putAll(sets);
        // The JSON entries go in last, so no earlier group can replace decodeJsonObject or
        // encodeJsonObject.
        result.putAll(json);
        return result;
    }
}
