/*
 * Ranks resolved activities by how recently and how often their packages appear in a history list.
 * Each entry's weight is reset to 0, then summed from decayed history weights. Finally the list is
 * sorted in place by its elements' natural order.
 */
package com.DraleRo.OumKalthoum;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreUpdater implements ListsResultCallback {
    final PlaylistModel parent;
    private final Map scores;

    private PackageScoreUpdater(PlaylistModel playlist) {
        this.parent = playlist;
        this.scores = new HashMap();
    }

    PackageScoreUpdater(PlaylistModel playlist, byte b) {
        this(playlist);
    }

    @Override // com.DraleRo.OumKalthoum.ListsResultCallback
    public final void onListsReady(List resolveInfoList, List historyList) {
        float multiplier = 1.0f;
        Map ledger = this.scores;
        ledger.clear();
        int resolveInfoSize = resolveInfoList.size();
        for (int i = 0; i < resolveInfoSize; i++) {
            WeightedResolveInfo entry = (WeightedResolveInfo) resolveInfoList.get(i);
            entry.weight = 0.0f;
            // Entries are keyed by package name, so when several share a package only the last one
            // receives weight and the others stay at 0.
            ledger.put(entry.resolveInfo.activityInfo.packageName, entry);
        }
        // Newest history records weigh most; each older one counts 5% less
        int i2 = historyList.size() - 1;
        while (i2 >= 0) {
            ActivityTimeWeight record = (ActivityTimeWeight) historyList.get(i2);
            WeightedResolveInfo target = (WeightedResolveInfo) ledger.get(record.activity.getPackageName());
            // History records for unknown packages are skipped without decaying the multiplier.
            // Example: three records of weight 1 for one package add 1 + 0.95 + 0.9025 = 2.8525.
            if (target != null) {
                target.weight += record.weight * multiplier;
                multiplier *= 0.95f;
            }
            i2--;
        }
        Collections.sort(resolveInfoList);
    }
}
