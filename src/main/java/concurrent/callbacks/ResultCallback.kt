/*
 * One-argument callback whose kind chooses among twelve actions on target: cancelling a future,
 * resuming a continuation, flagging cache I/O errors, releasing a semaphore, filling
 * serial-descriptor builders, formatting descriptor elements or expression entries, and closing
 * out a file store. The builder kinds expect a ClassSerialDescriptorBuilder as the argument and
 * return Unit, while the formatting kinds take an index or a map entry and return a String.
 */
package concurrent.callbacks

import actors.MessageQueue
import com.google.common.util.concurrent.ListenableFuture
import descriptors.DescriptorImpl
import diskcache.FileCache
import app.expression.Expression
import app.expression.ExpressionPrinter
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import polymorphic.OpenPolymorphicSerializer
import serializers.GeneratedDescriptor
import serializers.TripleValueSerializer
import storage.FileStore
import storage.StoreFailure
import sync.SemaphoreGuard

/** One-argument callback whose behaviour is selected by [kind] and applied to [target]. */
class ResultCallback(val target: Any?, val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    @OptIn(InternalSerializationApi::class)
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            // cancel(false) does not interrupt a task that is already running.
            0 -> {
                (target as ListenableFuture<*>).cancel(false)
                Unit
            }
            1 -> {
                (target as CancellableContinuation<Unit>).resume(Unit)
                Unit
            }
            2 -> {
                (target as FileCache).hasIoErrors = true
                Unit
            }
            3 -> {
                (target as SemaphoreGuard).release()
                Unit
            }
            // Polymorphic layout: a string type element and a contextual value element named after
            // the base class, with the serializer's annotations copied onto the descriptor.
            4 -> {
                val builder = value as ClassSerialDescriptorBuilder
                builder.element("type", String.serializer().descriptor)
                val serializer = target as OpenPolymorphicSerializer
                builder.element(
                    "value",
                    buildSerialDescriptor(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        SerialKind.CONTEXTUAL
                    )
                )
                builder.annotations = serializer.annotations
                Unit
            }
            5 -> {
                val builder = value as ClassSerialDescriptorBuilder
                val serializers = target as Array<KSerializer<*>>
                // distinct() drops repeated serializers; each element is named by its descriptor's
                // serialName, and the builder rejects a repeated element name.
                for (serializer in serializers.distinct()) {
                    val descriptor = serializer.descriptor
                    builder.element(descriptor.serialName, descriptor)
                }
                Unit
            }
            6 -> {
                val index = (value as Number).toInt()
                val descriptor = target as DescriptorImpl
                // Formats the element at index as name: serialName, e.g. an element id with an Int
                // descriptor gives id: kotlin.Int.
                descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName
            }
            7 -> {
                val builder = value as ClassSerialDescriptorBuilder
                builder.annotations = emptyList()
                Unit
            }
            8 -> {
                val index = (value as Number).toInt()
                val descriptor = target as GeneratedDescriptor
                descriptor.names[index] + ": " + descriptor.getElementDescriptor(index).serialName
            }
            9 -> {
                val builder = value as ClassSerialDescriptorBuilder
                val serializer = target as TripleValueSerializer
                builder.element("first", serializer.firstSerializer.descriptor)
                builder.element("second", serializer.secondSerializer.descriptor)
                builder.element("third", serializer.thirdSerializer.descriptor)
                Unit
            }
            10 -> {
                val entry = value as Map.Entry<*, *>
                // Yields a tab, the quoted key, a colon and the printed expression, e.g. key size
                // gives a tab, then "size" : followed by the printed expression.
                val key = entry.key as String
                val expression = entry.value as Expression
                "\t\"" + key + "\" : " + (target as ExpressionPrinter).print(expression)
            }
            else -> {
                // A non-null error is posted to the store's queue as a StoreFailure; in either
                // case the file's absolute path is then removed from activeFiles under its lock.
                val error = value as Throwable?
                if (error != null) {
                    val queue: MessageQueue = (target as FileStore).queue
                    queue.post(null, StoreFailure(error))
                }
                val store = target as FileStore
                synchronized(FileStore.activeFilesLock) {
                    FileStore.activeFiles.remove(store.file.absolutePath)
                }
                Unit
            }
        }
    }
}
