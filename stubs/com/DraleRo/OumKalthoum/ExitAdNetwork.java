package com.DraleRo.OumKalthoum;

/**
 * Stand-in for an exit-ad network; its SDK is not in this build. It never fills:
 * AdBase's defaults (no ad shown, false or 0) are all it has.
 */
final class ExitAdNetwork extends AdBase {
}
