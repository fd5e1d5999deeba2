package app.script;

import app.reflect.ReflectFunction;

import app.activity.ActivityStarter;

import app.expression.FunctionValue;

import app.coroutine2.Pair2;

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

public abstract class StdlibFunctions {
    /**
     * Shared by every map this class builds; its decoder and encoder are cast to FunctionValue
     * below, so any other type throws ClassCastException.
     */
    public static final PendingActions jsonCodec = new PendingActions(app.json.JsonFormat.DEFAULT);

    /**
     * Builds a fresh map on each call. Entries are added with putAll in a fixed order, so a later
     * key replaces an earlier one with the same name.
     */
    public static HashMap createStdlib() {
        // PI and E are plain Double values, not functions, so scripts read them without calling
        // them.
        Map math = JsonUtils.mapOf(
                new Pair2("PI", Double.valueOf(Math.PI)),
                new Pair2("E", Double.valueOf(Math.E)),
                new Pair2("log", MathFunctions.log),
                new Pair2("ln", MathFunctions.ln),
                new Pair2("log2", MathFunctions.log2),
                new Pair2("log10", MathFunctions.log10),
                new Pair2("min", MathFunctions.min),
                new Pair2("max", MathFunctions.max),
                new Pair2("pow", MathFunctions.pow),
                new Pair2("sqrt", new FunctionValue(new SqrtFunction(2, null))),
                new Pair2("floor", MathFunctions.floor),
                new Pair2("ceil", MathFunctions.ceil),
                new Pair2("round", MathFunctions.round),
                new Pair2("abs", MathFunctions.abs)
        );

        // Each single-argument function is registered under its own name.
        Iterable trigFunctions = (Iterable) ArrayUtils.asList(new ReflectFunction[]{
                SinFunction.INSTANCE, ArcSinFunction.INSTANCE, SinhFunction.INSTANCE,
                CosFunction.INSTANCE, CoshFunction.INSTANCE,
                TanFunction.INSTANCE, ArcCosFunction.INSTANCE, ArcCoshFunction.INSTANCE,
                CotFunction.INSTANCE, ArcTanFunction.INSTANCE,
                TanhFunction.INSTANCE, ArcTanhFunction.INSTANCE,
        });
        // The size is only the list's starting capacity; the list still grows if more functions
        // are added.
        ArrayList singleArgEntries = new ArrayList(Iterable2.sizeOrDefault(trigFunctions, 10));
        for (ReflectFunction fn : (Iterable<ReflectFunction>) trigFunctions) {
            // The key is the function's own getName(), so renaming the function also renames the
            // script entry.
            singleArgEntries.add(new Pair2(
                    fn.getName(),
                    new FunctionValue(new SingleArgMapContinuation(null, fn))
            ));
        }
        // Each step adds to the previous map, so seq ends up holding the math constants, math
        // functions and both groups of wrapped functions.
        Map trig = JsonUtils.plus(math, singleArgEntries);
        Iterable seqFunctions = (Iterable) ActivityStarter.listOf(SequenceFunctions.INSTANCE);
        // Same pattern as above, but each function is wrapped in DualArgMapContinuation instead.
        ArrayList dualArgEntries = new ArrayList(Iterable2.sizeOrDefault(seqFunctions, 10));
        for (ReflectFunction fn : (Iterable<ReflectFunction>) seqFunctions) {
            dualArgEntries.add(new Pair2(
                    fn.getName(),
                    new FunctionValue(new DualArgMapContinuation(null, fn))
            ));
        }
        Map seq = JsonUtils.plus(trig, dualArgEntries);

        Map collections = JsonUtils.mapOf(
                new Pair2("HashMap", CardCache.hashMap),
                new Pair2("len", CardCache.len),
                new Pair2("contains", CardCache.contains),
                new Pair2("notContains", CardCache.notContains),
                new Pair2("containsValue", CardCache.containsValue),
                new Pair2("containsAll", CardCache.containsAll),
                new Pair2("map", CardCache.map),
                new Pair2("mapIndexed", CardCache.mapIndexed),
                new Pair2("flatMap", CardCache.flatMap),
                new Pair2("reduce", CardCache.reduce),
                new Pair2("fold", CardCache.fold),
                new Pair2("filter", CardCache.filter),
                new Pair2("filterIndexed", CardCache.filterIndexed),
                new Pair2("take", CardCache.take),
                new Pair2("firstOrNull", CardCache.firstOrNull),
                new Pair2("lastOrNull", CardCache.lastOrNull),
                new Pair2("subList", CardCache.subList),
                new Pair2("mapKeys", CardCache.mapKeys),
                new Pair2("mapOf", CardCache.mapOf),
                new Pair2("mapOfNotNull", CardCache.mapOfNotNull),
                new Pair2("mapValues", CardCache.mapValues),
                new Pair2("to", CardCache.to),
                new Pair2("groupBy", CardCache.groupBy),
                new Pair2("sortBy", CardCache.sortBy),
                new Pair2("sortByFields", CardCache.sortByFields),
                new Pair2("entries", CardCache.entries),
                new Pair2("keys", CardCache.keys),
                new Pair2("values", CardCache.values)
        );

        // Several of these names also exist in collections (map, reduce, filter). They stay
        // separate because this map is stored under the single "channels" key.
        Map channels = JsonUtils.mapOf(
                new Pair2("first", new FunctionValue(new ProduceInInvoker(2, null))),
                new Pair2("last", new FunctionValue(new ConflatedInvoker(2, null))),
                new Pair2("map", new FunctionValue(new MappedInvoker(2, null))),
                new Pair2("mapNotNull", new FunctionValue(new PairedCollector(2, null))),
                new Pair2("reduce", new FunctionValue(new SingleSourceInvoker(ProducerKt.reduceOperator, null))),
                new Pair2("filter", new FunctionValue(new PairSourceInvoker(ProducerKt.filterOperator, null))),
                new Pair2("toList", new FunctionValue(new SingleCollector(2, null))),
                new Pair2("close", new FunctionValue(new ChannelCloser(2, null))),
                new Pair2("NewBufferedChannel", new FunctionValue(new NotReadyCodeFunction(2, null))),
                new Pair2("NewUnlimitedChannel", new FunctionValue(new MaxCodeFunction(2, null))),
                new Pair2("NewConflatedChannel", new FunctionValue(new ErrorCodeFunction(2, null))),
                new Pair2("NewRendezvousChannel", new FunctionValue(new SuccessCodeFunction(2, null)))
        );

        Map strings = JsonUtils.mapOf(
                new Pair2("startsWith", StringFunctions.startsWith),
                new Pair2("endsWith", StringFunctions.endsWith),
                new Pair2("toUpper", StringFunctions.toUpper),
                new Pair2("toLower", StringFunctions.toLower),
                new Pair2("toCapitalized", StringFunctions.toCapitalized),
                new Pair2("replace", StringFunctions.replace),
                new Pair2("split", StringFunctions.split),
                new Pair2("joinToString", StringFunctions.joinToString),
                new Pair2("substring", StringFunctions.substring),
                new Pair2("drop", StringFunctions.drop),
                new Pair2("dropLast", StringFunctions.dropLast),
                new Pair2("indexOf", StringFunctions.indexOf),
                new Pair2("lastIndexOf", StringFunctions.lastIndexOf)
        );

        Map sets = JsonUtils.mapOf(
                new Pair2("setOf", AdCache.setOf),
                new Pair2("toSet", AdCache.toSet),
                new Pair2("intersect", AdCache.intersect),
                new Pair2("symmetricDiff", AdCache.symmetricDiff)
        );

        // Both casts run when createStdlib is called, so a codec of the wrong type fails here
        // rather than when a script calls it.
        Map json = JsonUtils.mapOf(
                new Pair2("decodeJsonObject", (FunctionValue) jsonCodec.decoder),
                new Pair2("encodeJsonObject", (FunctionValue) jsonCodec.encoder)
        );

        HashMap result = new HashMap();
        result.putAll(seq);
        result.putAll(collections);
        // Nesting keeps map, reduce, filter and toList from replacing the collection functions of
        // the same names at the top level.
        result.put("channels", channels);
        // This toList is the top-level one; the channel toList is reached only through "channels".
        result.putAll(JsonUtils.mapOf(
                new Pair2("toDouble", CallbackTask.toDouble),
                new Pair2("toLong", CallbackTask.toLong),
                new Pair2("toString", CallbackTask.toString),
                new Pair2("toDoubleOrNull", CallbackTask.toDoubleOrNull),
                new Pair2("toLongOrNull", CallbackTask.toLongOrNull),
                new Pair2("toBoolean", CallbackTask.toBoolean),
                new Pair2("toList", CallbackTask.toList),
                new Pair2("hashOf", CallbackTask.hashOf),
                new Pair2("sha256", CallbackTask.sha256),
                new Pair2("md5", CallbackTask.md5)
        ));
        // Strings, sets and json go in last, so any shared key would take their entry.
        result.putAll(strings);
        result.putAll(sets);
        result.putAll(json);
        return result;
    }
}
