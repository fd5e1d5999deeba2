/*
 * Builds one named table in the owner's buffer, with at most one SubTableBuilder open at a time.
 * Calling addSubTable or finish first closes the open sub-table and records its offset in
 * subTableOffsets. finish then writes the name string, the sub-table offset vector and, if
 * non-empty, childOffsets, adds the optional id-uid structs, and appends the table offset to the
 * owner's tables. After finish, the setters and addSubTable throw IllegalStateException.
 */
package news.flatbuffers;

import app.sort.BufferBuilder;
import app.util4.ExceptionUtils;

import java.util.ArrayList;

public final class ObjectBuilder extends BuilderBase {
    /**
     * The sub-table still being filled; null when none is open.
     */
    public SubTableBuilder currentSubTable;
    public final ArrayList<Integer> childOffsets;
    public final String name;
    public final FlatBufferBuilder owner;
    public final ArrayList<Integer> subTableOffsets;
    public Integer intField;
    public Long longField;
    public Integer secondIntField;
    public Long secondLongField;

    public ObjectBuilder(FlatBufferBuilder flatBufferBuilder, BufferBuilder bufferBuilder, String str) {
        super(bufferBuilder);
        this.subTableOffsets = new ArrayList();
        this.childOffsets = new ArrayList();
        this.owner = flatBufferBuilder;
        this.name = str;
    }

    public final void finish() {
        checkNotFinished();
        SubTableBuilder subTableBuilder = this.currentSubTable;
        if (subTableBuilder != null) {
            subTableBuilder.checkNotFinished();
            subTableBuilder.finished = true;
            // Closing the open sub-table here puts its offset into subTableOffsets before that
            // list is turned into a vector below.
            this.subTableOffsets.add(Integer.valueOf(subTableBuilder.write(subTableBuilder.builder)));
            this.currentSubTable = null;
        }
        ArrayList<Integer> arrayList = this.owner.tables;
        checkNotFinished();
        this.finished = true;
        BufferBuilder bufferBuilder = this.builder;
        // The string and vectors are created before startTable because createIntVector rejects
        // nested serialization, so they cannot be written while the table is open.
        int nameOffset = bufferBuilder.createString(this.name);
        int createIntVector = this.owner.createIntVector(this.subTableOffsets);
        // An empty childOffsets list is left out as offset 0, but the sub-table vector is always
        // written, even when it is empty.
        int createIntVector2 = this.childOffsets.isEmpty() ? 0 : this.owner.createIntVector(this.childOffsets);
        bufferBuilder.startTable(8);
        bufferBuilder.addOffset(1, nameOffset);
        bufferBuilder.addOffset(2, createIntVector);
        if (createIntVector2 != 0) {
            bufferBuilder.addOffset(4, createIntVector2);
        }
        Integer num = this.intField;
        // Slot 0 is added only when both values were set through setIntLongField.
        if (num != null && this.longField != null) {
            bufferBuilder.addStruct(0, ExceptionUtils.createIdUid(bufferBuilder, num.intValue(), this.longField.longValue()));
        }
        Integer num2 = this.secondIntField;
        if (num2 != null) {
            bufferBuilder.addStruct(3, ExceptionUtils.createIdUid(bufferBuilder, num2.intValue(), this.secondLongField.longValue()));
        }
        // The owner's tables list gains this table's offset, in the order the tables finish.
        arrayList.add(Integer.valueOf(bufferBuilder.endTable()));
    }

    /**
     * Stores the id and long for slot 0; calling it again before finish replaces both.
     */
    public final void setIntLongField(int i, long j) {
        checkNotFinished();
        this.intField = Integer.valueOf(i);
        this.longField = Long.valueOf(j);
    }

    public final void setSecondIntLongField(int i, long j) {
        checkNotFinished();
        this.secondIntField = Integer.valueOf(i);
        this.secondLongField = Long.valueOf(j);
    }

    /**
     * Returns a new sub-table for the caller to fill; its name string is written at once by the
     * constructor. Any previous sub-table is marked finished, so it can no longer change.
     */
    public final SubTableBuilder addSubTable(int i, String str) {
        checkNotFinished();
        SubTableBuilder subTableBuilder = this.currentSubTable;
        if (subTableBuilder != null) {
            subTableBuilder.checkNotFinished();
            subTableBuilder.finished = true;
            this.subTableOffsets.add(Integer.valueOf(subTableBuilder.write(subTableBuilder.builder)));
            this.currentSubTable = null;
        }
        SubTableBuilder subTableBuilder2 = new SubTableBuilder(this.builder, str, i);
        this.currentSubTable = subTableBuilder2;
        return subTableBuilder2;
    }
}
