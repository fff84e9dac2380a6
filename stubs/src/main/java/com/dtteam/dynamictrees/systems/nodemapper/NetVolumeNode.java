/* Stand-in for Dynamic Trees' NetVolumeNode: only its Volume, the wood of felled branches in voxels, one cell per branch block of a family. */
package com.dtteam.dynamictrees.systems.nodemapper;

import java.util.Arrays;

public class NetVolumeNode {
    public static class Volume {
        private double[] volumes = new double[0];

        public void addVolume(int volume, int index) {
            if (index >= volumes.length) {
                volumes = Arrays.copyOf(volumes, index + 1);
            }
            volumes[index] += volume;
        }

        public void multiplyVolume(double factor) {
            for (int index = 0; index < volumes.length; index++) {
                volumes[index] *= factor;
            }
        }

        public int size() {
            return volumes.length;
        }

        public double get(int index) {
            return volumes[index];
        }
    }
}
