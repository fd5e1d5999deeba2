package app.feed;

import app.cache.base.BannerEvent;
import collections.CollectionUtils;
import starter.ActivityStarter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel;
import com.mi.appfinder.ui.globalsearch.zeroPage.bean.NewsCardItem;

import java.util.List;

import miuix.miuixbasewidget.widget.FloatingActionButton;

/**
 * Page callback for the news card's channel pager. When a page is selected it passes the
 * channel id on, toggles the floating button and posts a follow-up action on the pager.
 */
public final class NewsCardPageListener extends ViewPager2.OnPageChangeCallback {

  public final NewsCardItem newsCard;
  public final ZeroPageListAdapter owner;
  public final FloatingActionButton fab;
  public final ViewPager2 pager;

  public NewsCardPageListener(
      NewsCardItem newsCard,
      ZeroPageListAdapter owner,
      FloatingActionButton fab,
      ViewPager2 pager
  ) {
    this.newsCard = newsCard;
    this.owner = owner;
    this.fab = fab;
    this.pager = pager;
  }

  @Override
  public final void onPageSelected(int position) {
    /* Resolve the channel for the tab that just became active. */
    List channels = newsCard.getChannels();
    Channel channel;
    String tabName;
    // A missing list or channel, or a channel without an id, yields an empty tab name.
    if (channels == null || (channel = (Channel) CollectionUtils.getOrNull(position, channels)) == null || (tabName = channel.getId()) == null) {
      tabName = "";
    }

    String previousSource = BannerEvent.lastValue;
    // The current channel is updated even when empty, before the early return below.
    ActivityStarter.setCurrentChannel(tabName);

    if (tabName.length() == 0) {
      return;
    }

    /* Show the button only when the list can't scroll further down. */
    RecyclerView recycler = owner.getRecyclerView();
    if (!recycler.canScrollVertically(1)) {
      fab.setVisibility(View.VISIBLE);
    } else {
      fab.setVisibility(View.GONE);
    }

    ViewPager2 vp = pager;
    // Posted, so the follow-up action runs later on the UI thread rather than inside this
    // callback.
    vp.post(new ActionDefaults(owner, vp, newsCard, 2));
  }
}
