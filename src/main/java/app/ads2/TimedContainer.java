/*
 * Pairs a FinderContainer with a long timestamp in two public mutable fields.
 */
package app.ads2;

import com.mi.appfinder.common.bean.FinderContainer;

public final class TimedContainer
{
    public long timestamp;
    public FinderContainer container;
}
