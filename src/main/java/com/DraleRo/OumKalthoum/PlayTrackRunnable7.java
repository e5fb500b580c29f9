package com.DraleRo.OumKalthoum;

final class PlayTrackRunnable7 implements Runnable {
    final Audio94037 activity;
    final AudioItem item;
    final TrackMetadata metadata;

    PlayTrackRunnable7(Audio94037 audio94037, AudioItem audioItem, TrackMetadata trackMetadata) {
        activity = audio94037;
        item = audioItem;
        metadata = trackMetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio94037.access$3200(activity, item, metadata);
        Audio94037.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio94037.access$4100(activity, item.getUrl());
    }

}
