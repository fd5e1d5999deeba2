/*
 * Runs as a two-argument suspend function that parses the first element of its list argument as
 * JSON. The result is a native map for text starting with '{', a native list for text starting
 * with '[', and null otherwise. create stores the list on a fresh instance, and invokeSuspend
 * reads it back from there.
 */
package search.result;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonObject;
import app.util5.CommonUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class ParseJsonFunction extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object input;
   public ParseJsonFunction(int arity, Continuation completion) {
      super(arity, completion);
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      ParseJsonFunction function = new ParseJsonFunction(2, completion);
      function.input = value;
      return function;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((ParseJsonFunction)this.create((List)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwOnFailure(result);
      // The list must have at least one element, since List.get(0) throws on an empty list. Later
      // elements are ignored.
      Object value = ((List)this.input).get(0);
      String text;
      if (value instanceof String) {
         text = (String)value;
      } else {
         // A non-string first element, including null, ends with a null result.
         text = null;
      }

      parsed: {
         if (text != null) {
            // Surrounding whitespace is removed first. For example, "  [1,2] " becomes "[1,2]" and
            // takes the array branch.
            text = StringsKt.trim((CharSequence) text).toString();
            if (text != null) {
               if (StringsKt.startsWith(text, "{", false)) {
                  // Json.decodeFromString throws on malformed input, and nothing here catches it,
                  // so the error reaches the caller.
                  value = Json.Default.decodeFromString(JsonObject.Companion.serializer(), text);
                  value = app.util3.CommonUtils.toNativeMap((JsonObject)value);
                  break parsed;
               }

               if (StringsKt.startsWith(text, "[", false)) {
                  value = Json.Default.decodeFromString(JsonArray.Companion.serializer(), text);
                  value = app.util3.CommonUtils.toNativeList((JsonArray)value);
                  break parsed;
               }
            }
         }

         // Reached for any text not starting with '{' or '['. For example, "42" and an empty
         // string both give null.
         value = null;
      }

      return value;
   }
}
