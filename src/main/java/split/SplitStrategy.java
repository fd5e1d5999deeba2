package split;

import com.google.common.base.p_2;

/** A strategy that splits text into parts. */
public interface SplitStrategy extends p_2 {
}
