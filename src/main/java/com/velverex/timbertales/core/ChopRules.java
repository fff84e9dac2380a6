/*
 * Integer rules for tree chopping: how many cuts a felled trunk needs, which visible stage a cut
 * count shows, when large trunks get companion cuts, and when debris expires, counting 20 ticks
 * per second.
 */
package com.velverex.timbertales.core;

public final class ChopRules {
    private ChopRules() {
    }

    public static int requiredCuts(int connectedLogs, boolean largeTrunk, int minCutsRequired, int maxCutsRequired) {
        int normalizedLogs = Math.max(1, connectedLogs);
        // Half the connected logs, rounded up and capped at maxCutsRequired: 5 logs give 3 cuts.
        // minCutsRequired can only raise this, even above the max, and the result is never below 1.
        int structuralRequirement = Math.min((normalizedLogs + 1) / 2, maxCutsRequired);
        return Math.max(structuralRequirement, Math.max(1, minCutsRequired));
    }

    public static int visualStage(int registeredCuts, int requiredCuts, int visibleStages) {
        int normalizedRequired = Math.max(1, requiredCuts);
        // The top stage is reached one cut before the required count. With 5 required and 6
        // stages, 2 cuts give ceil(2 * 6 / 4) = 3.
        int finalPresentationHit = Math.max(1, normalizedRequired - 1);
        double stageProgress = (double) registeredCuts * visibleStages / finalPresentationHit;
        return Math.max(1, Math.min(visibleStages, (int) Math.ceil(stageProgress)));
    }

    public static boolean shouldShowCompanionCuts(boolean largeTrunk, int registeredCuts, int requiredCuts) {
        return largeTrunk && registeredCuts * 2 >= Math.max(1, requiredCuts);
    }

    public static boolean debrisExpired(long currentTick, long createdTick, int debrisLifetimeSeconds) {
        // Lifetimes under 10 seconds are raised to 10, so a lifetime of 30 expires 600 ticks after
        // creation.
        int seconds = Math.max(10, debrisLifetimeSeconds);
        return currentTick - createdTick >= seconds * 20L;
    }
}
