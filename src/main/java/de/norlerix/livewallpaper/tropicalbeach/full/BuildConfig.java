package de.norlerix.livewallpaper.tropicalbeach.full;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
