package com.DraleRo.OumKalthoum;

/**
 * The ad a network shows in a container (AdBase.show, showAd, bindContainer). No network in
 * this build has one to show.
 */
public final class AdContainer {
}
