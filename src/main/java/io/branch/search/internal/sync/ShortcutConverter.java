/*
 * Maps launcher activities and shortcut info to AppHome and ShortcutHome records. Each override
 * forwards to the AppInfoMapper default through AppInfoMapper.super and adds no behavior of its
 * own. Single-item mappings may return null, while list mappings return a non-null list.
 */
package io.branch.search.internal.sync;

import android.content.pm.LauncherActivityInfo;
import android.content.pm.ShortcutInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Each mapping uses the AppInfoMapper defaults, so the shared
 * default logic handles single items and lists alike.
 */
public final class ShortcutConverter implements AppInfoMapper {

    @Override @Nullable public AppHome mapActivity(@NonNull LauncherActivityInfo source) {
        return AppInfoMapper.super.mapActivity(source);
    }

    @Override @Nullable public ShortcutHome mapShortcut(@NonNull ShortcutInfo source) {
        return AppInfoMapper.super.mapShortcut(source);
    }

    @NonNull @Override public List<AppHome> mapActivities(@NonNull List<? extends LauncherActivityInfo> sources) {
        return AppInfoMapper.super.mapActivities(sources);
    }

    @NonNull @Override public List<ShortcutHome> mapShortcuts(@NonNull List<ShortcutInfo> sources) {
        return AppInfoMapper.super.mapShortcuts(sources);
    }
}
