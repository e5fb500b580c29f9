package com.DraleRo.OumKalthoum;

/**
 * Stand-in for a "more apps" ad network; its SDK is not in this build. It never fills:
 * AdBase's defaults (no ad shown, false or 0) are all it has.
 */
final class MoreAppsNetwork extends AdBase {
}
