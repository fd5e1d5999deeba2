/*
 * Runs as a two-argument suspend function that merges every Map found in its list argument into
 * one LinkedHashMap. Items that are not maps are ignored. create stores the list on a fresh
 * instance, and invokeSuspend reads it back from there.
 */
package search.result;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.util5.CommonUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MergeMapsFunction extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * The argument list captured by create. invokeSuspend casts it to List, so it must be non-null.
    */
   public Object inputs;
   public MergeMapsFunction(int arity, Continuation completion) {
      super(arity, completion);
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      MergeMapsFunction function = new MergeMapsFunction(2, completion);
      function.inputs = value;
      return function;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((MergeMapsFunction)this.create((List)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwOnFailure(result);
      Object inputs = this.inputs;
      LinkedHashMap merged;
      // Only a completely empty list yields null. A non-empty list that holds no maps still yields
      // an empty map.
      if (((List)inputs).isEmpty()) {
         return null;
      } else {
         merged = new LinkedHashMap();
         Iterable inputIterable = (Iterable)inputs;
         Collection maps = (Collection)(new ArrayList());
         Iterator iterator = inputIterable.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof Map) {
               maps.add(item);
            }
         }

         iterator = ((List)maps).iterator();

         while(iterator.hasNext()) {
            merged.putAll((Map)iterator.next());
         }

         return merged;
      }
   }
}
