/*
 * Converts a Branch search response into a MultiImageHolder that carries a result code, a message
 * and the converted FinderContainers. The code depends on two things: the request kind i (1, 4, 8,
 * or anything else), and the outcome, checked in this order: other failure, cancelled, null
 * results, nothing left after filtering, success. When the status detail is empty, the message is
 * looked up in ResultMessages.defaults by that code. Each kept container gets its numeric type
 * from getIntType.
 */
package app.branch;

import android.text.TextUtils;

import com.mi.appfinder.common.bean.FinderContainer;

import io.branch.search.internal.RequestResult;
import io.branch.search.ui.BranchContainer;
import io.branch.search.ui.BranchEntity;

import java.util.ArrayList;
import java.util.List;

import analytics.bridge.BestMatchClickHandler;

import message.ResultMessages;

import app.finder.json.MultiImageHolder;

public abstract class BranchResultMapper {

	/**
	 * Each outcome has four codes, one per kind. For example, a cancelled status gives 12 for i=4,
	 * while i=3 falls to the default and gives 8. The results list is only read once both status
	 * checks have passed, so a failed or cancelled request returns a null container list even if
	 * results are present.
	 */
	public static MultiImageHolder buildResult(int i, BestMatchClickHandler bestMatchClickHandler) {
		int error;
		String detail = bestMatchClickHandler.status.getDetail();
		if (bestMatchClickHandler.status.isOther()) {
			switch (i) {
				case 1: {
					error = 2;
					break;
				}
				case 4:
					error = 10;
					break;
				case 8:
					error = 15;
					break;
				default:
					error = 6;
					break;
			}
			if (TextUtils.isEmpty(detail)) {
				detail = ResultMessages.defaults.get(error);
			}
			return new MultiImageHolder(error, detail, null);
		} else if (bestMatchClickHandler.status.wasCancelled(null)) {
			switch (i) {
				case 1: {
					error = 4;
					break;
				}
				case 4:
					error = 12;
					break;
				case 8:
					error = 17;
					break;
				default:
					error = 8;
					break;
			}
			if (TextUtils.isEmpty(detail)) {
				detail = ResultMessages.defaults.get(error);
			}
			return new MultiImageHolder(error, detail, null);
		} else {
			List list = (List) bestMatchClickHandler.results;
			if (list == null) {
				switch (i) {
					case 1: {
						error = 3;
						break;
					}
					case 4:
						error = 11;
						break;
					case 8:
						error = 16;
						break;
					default:
						error = 7;
						break;
				}
				if (TextUtils.isEmpty(detail)) {
					detail = ResultMessages.defaults.get(error);
				}
				return new MultiImageHolder(error, detail, null);
			} else {
				ArrayList arrayList = new ArrayList();
				for (BranchContainer branchContainer : (List<BranchContainer>) list) {
					List content = branchContainer.getContent();
					FinderContainer finderContainer = null;
					if (!content.isEmpty()) {
						ArrayList arrayList2 = new ArrayList();
						String containerType = branchContainer.getContainerType();
						// In shortcut_search and suggested_links containers only Shortcut entities
						// are kept; every other container type keeps all its entities.
						boolean z = "shortcut_search".equals(containerType) || "suggested_links".equals(containerType);
						for (BranchEntity branchEntity : (List<BranchEntity>) content) {
							if ((z && (branchEntity instanceof BranchEntity.Shortcut)) || !z) {
								arrayList2.add(BranchFinderEntity.fromBranchEntity(branchEntity));
							}
						}
						// A container with empty content, or one whose entities were all filtered
						// out, is dropped. If every container is dropped, the empty-result codes
						// 20/22/23/21 follow.
						if (!arrayList2.isEmpty()) {
							CharSequence header = branchContainer.getHeader();
							finderContainer = new FinderContainer(java.util.Objects.toString(header, null), getIntType(containerType), arrayList2);
						}
					}
					if (finderContainer != null) {
						arrayList.add(finderContainer);
					}
				}
				if (arrayList.isEmpty()) {
					switch (i) {
						case 1:
							error = 20;
							break;
						case 4:
							error = 22;
							break;
						case 8:
							error = 23;
							break;
						default:
							error = 21;
							break;
					}
				} else {
					switch (i) {
						case 1: {
							error = 1;
							break;
						}
						case 4:
							error = 9;
							break;
						case 8:
							error = 14;
							break;
						default:
							error = 5;
							break;
					}
				}
				if (TextUtils.isEmpty(detail)) {
					detail = ResultMessages.defaults.get(error);
				}
				return new MultiImageHolder(error, detail, arrayList);
			}
		}
	}

	// Maps a Branch container type to the FinderContainer type code.
	private static int getIntType(String containerType) {
		// Any type not listed gets 11. A null type throws NullPointerException, because this is a
		// switch on a String.
		switch (containerType) {
			case "suggested_links":
				return 12;
			case "search_more":
				return 26;
			case "related_apps":
				return 25;
			case "shortcut_search":
				return 22;
			case "hero_ad":
				return 23;
			case "app_search":
				return 21;
			case "app_store_search":
				return 24;
			default:
				return 11;
		}
	}
}
