/*
 * Collects the fields of one nested table and writes them in write(), which ObjectBuilder calls
 * when it closes the sub-table. The constructor writes the name string into the buffer right away.
 * Each optional field is added only when it is non-zero, so a zero value looks the same in the
 * output as an unset one.
 */
package news.flatbuffers;

import app.sort.BufferBuilder;
import app.util4.ExceptionUtils;

public final class SubTableBuilder extends BuilderBase {
    public final int extraOffset;
    public int intField;
    public long longField;
    public final int kind;
    public final int nameOffset;
    public final int typeOffset;
    public int secondIntField;
    public long secondLongField;
    public int valueFlag;

    public SubTableBuilder(BufferBuilder bufferBuilder, String str, int i) {
        super(bufferBuilder);
        this.nameOffset = bufferBuilder.createString(str);
        // Both offsets are fixed at 0, so write() never adds slots 5 or 6 for this builder.
        this.typeOffset = 0;
        this.extraOffset = 0;
        this.kind = i;
    }

    public final int write(BufferBuilder bufferBuilder) {
        // Called once per builder, by ObjectBuilder, after it marks this builder finished.
        bufferBuilder.startTable(12);
        bufferBuilder.addOffset(1, this.nameOffset);
        int i = this.typeOffset;
        if (i != 0) {
            bufferBuilder.addOffset(5, i);
        }
        int i2 = this.extraOffset;
        if (i2 != 0) {
            bufferBuilder.addOffset(6, i2);
        }
        // the kind is written as a short, and only when non-zero unless defaults are forced
        short s = (short) this.kind;
        if (bufferBuilder.forceDefaults || s != 0) {
            bufferBuilder.addShort(s);
            // The short is pushed first, and slot(2) then records it as field 2.
            bufferBuilder.slot(2);
        }
        int i3 = this.intField;
        // Slot 0 is written only when intField is non-zero; for example, id 0 with longField 7 is
        // dropped.
        if (i3 != 0) {
            bufferBuilder.addStruct(0, ExceptionUtils.createIdUid(bufferBuilder, i3, this.longField));
        }
        int i4 = this.secondIntField;
        if (i4 != 0) {
            bufferBuilder.addStruct(4, ExceptionUtils.createIdUid(bufferBuilder, i4, this.secondLongField));
        }
        int i5 = this.valueFlag;
        if (i5 != 0) {
            // A valueFlag of 0 is never written, so readers see the default.
            bufferBuilder.addInt(3, i5);
        }
        return bufferBuilder.endTable();
    }

    /**
     * Sets field 3; it must be called before the owning ObjectBuilder closes this sub-table.
     */
    public final void setValueFlag(int i) {
        checkNotFinished();
        this.valueFlag = i;
    }

    public final void setIntLongField(int i, long j) {
        checkNotFinished();
        this.intField = i;
        this.longField = j;
    }
}
