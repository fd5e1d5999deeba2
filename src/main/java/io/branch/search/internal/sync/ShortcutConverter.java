package io.branch.search.internal.sync;

import android.content.pm.LauncherActivityInfo;
import android.content.pm.ShortcutInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Each mapping delegates to AppInfoMapper.Defaults and passes this converter in, so the shared
 * default logic handles single items and lists alike.
 */
public final class ShortcutConverter implements AppInfoMapper {

    @Override @Nullable public AppHome mapActivity(@NonNull LauncherActivityInfo source) {
        return AppInfoMapper.Defaults.mapActivity(this, source);
    }

    @Override @Nullable public LoadTask mapShortcut(@NonNull ShortcutInfo source) {
        return AppInfoMapper.Defaults.mapShortcut(this, source);
    }

    @NonNull @Override public List<AppHome> mapActivities(@NonNull List<LauncherActivityInfo> sources) {
        return AppInfoMapper.Defaults.mapActivities(this, sources);
    }

    @NonNull @Override public List<LoadTask> mapShortcuts(@NonNull List<ShortcutInfo> sources) {
        return AppInfoMapper.Defaults.mapShortcuts(this, sources);
    }
}
