package split;

import com.google.common.base.SplitterStrategy;

/** A strategy that splits text into parts. */
public interface SplitStrategy extends SplitterStrategy {
}
